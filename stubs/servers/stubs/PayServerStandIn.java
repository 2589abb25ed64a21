/*
 * Serves imitation 收钱吧, 乐刷 and 博友 payment endpoints on 127.0.0.1. Each request's MD5 signature and
 * terminal or merchant id are checked against the values given to the constructor. A pay request
 * succeeds only for an 18-digit auth code. Paid order numbers go into one in-memory map that
 * queries read, with 乐刷 and 博友 order numbers prefixed by their path so they stay apart.
 */
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the three payment interfaces' servers, on 127.0.0.1, for one terminal (or merchant)
 * and its key: 收钱吧 at /upay/v2/pay and /upay/v2/query (JSON, Authorization "sn md5(body+key)"),
 * and the 乐刷 and 博友 gateways at /lepos and /boyou (form with an MD5 sign, XML answers). It checks
 * the signature, takes a payment for a well-formed auth code (18 digits), declines any other with a
 * message, remembers what was paid by order no (each server its own) and answers queries from that.
 */
public class PayServerStandIn {
    private final HttpServer server;
    private final String terminalSn;
    private final String terminalKey;
    private final Map<String, String> paid = new ConcurrentHashMap<>();
    /**
     * Trade numbers come from a counter and paid orders live only in memory, so both start over
     * with each run, and a query after a restart gets "order not found".
     */
    private final AtomicLong tradeNo = new AtomicLong(7894259244061958L);

    public PayServerStandIn(int port, String terminalSn, String terminalKey) throws IOException {
        this.terminalSn = terminalSn;
        this.terminalKey = terminalKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/upay/v2/", this::shouqianba);
        server.createContext("/lepos", this::leshua);
        server.createContext("/boyou", this::leshua);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static boolean wellFormed(String authCode) {
        return authCode != null && authCode.matches("\\d{18}");
    }

    private String pay(String orderNo) {
        String trade = String.valueOf(tradeNo.incrementAndGet());
        paid.put(orderNo, trade);
        return trade;
    }

    private void shouqianba(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        JSONObject request = JSON.parseObject(body);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!(terminalSn + " " + md5(body + terminalKey)).equals(auth) || !terminalSn.equals(request.getString("terminal_sn"))) {
            answer.put("result_code", "400");
            answer.put("error_code", "ILLEGAL_SIGN");
            answer.put("error_message", "签名错误");
            reply(exchange, answer.toJSONString(), "application/json");
            return;
        }
        answer.put("result_code", "200");
        JSONObject biz = new JSONObject();
        answer.put("biz_response", biz);
        String clientSn = request.getString("client_sn");
        JSONObject data = new JSONObject();
        // Unlike the real services, which charge the payer's wallet, a code pays here whenever it
        // is 18 digits, with no check of the amount.
        if (exchange.getRequestURI().getPath().endsWith("/pay") && wellFormed(request.getString("dynamic_id"))) {
            String trade = pay(clientSn);
            biz.put("result_code", "PAY_SUCCESS");
            data.put("sn", "sn" + trade);
            data.put("trade_no", trade);
            data.put("total_amount", request.getString("total_amount"));
        } else if (exchange.getRequestURI().getPath().endsWith("/pay")) {
            biz.put("result_code", "PAY_FAIL");
            biz.put("error_code", "INVALID_BARCODE");
            biz.put("error_message", "付款码无效");
        } else if (paid.containsKey(clientSn)) {
            biz.put("result_code", "SUCCESS");
            data.put("order_status", "PAID");
            data.put("trade_no", paid.get(clientSn));
        } else {
            biz.put("result_code", "FAIL");
            biz.put("error_code", "ORDER_NOT_EXISTS");
            biz.put("error_message", "订单不存在");
        }
        if (!data.isEmpty()) {
            data.put("client_sn", clientSn);
            biz.put("data", data);
        }
        reply(exchange, answer.toJSONString(), "application/json");
    }

    private void leshua(HttpExchange exchange) throws IOException {
        Map<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String sign = params.remove("sign");
        StringBuilder signText = new StringBuilder();
        params.forEach((k, v) -> signText.append(k).append('=').append(v).append('&'));
        Map<String, String> answer = new TreeMap<>();
        if (!md5(signText + "key=" + terminalKey).toUpperCase().equals(sign) || !terminalSn.equals(params.get("merchant_id"))) {
            answer.put("resp_code", "1");
            answer.put("resp_msg", "签名错误");
        } else {
            answer.put("resp_code", "0");
            String orderNo = exchange.getHttpContext().getPath() + ":" + params.get("third_order_id");
            if ("upload_authcode".equals(params.get("service")) && wellFormed(params.get("auth_code"))) {
                answer.put("result_code", "0");
                answer.put("leshua_order_id", pay(orderNo));
            } else if ("upload_authcode".equals(params.get("service"))) {
                answer.put("result_code", "2");
                answer.put("error_msg", "付款码无效");
            } else if (paid.containsKey(orderNo)) {
                answer.put("result_code", "0");
                answer.put("status", "2");
                answer.put("leshua_order_id", paid.get(orderNo));
            } else {
                answer.put("result_code", "1");
                answer.put("error_msg", "订单不存在");
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><leshua>");
        answer.forEach((k, v) -> xml.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
        reply(exchange, xml.append("</leshua>").toString(), "text/xml");
    }

    private static void reply(HttpExchange exchange, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        PayServerStandIn server = new PayServerStandIn(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Payment servers stand-in at " + server.getUrl() + " for terminal " + args[1]);
        Thread.currentThread().join();
    }
}
