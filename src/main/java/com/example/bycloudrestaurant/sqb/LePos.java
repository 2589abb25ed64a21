/*
 * Each public call builds a parameter map, and send adds the merchant id and a fresh nonce. It
 * then signs the non-blank parameters in key order, posts them as a form through HttpProxy.post
 * and flattens the XML reply into a map. payAuthCode returns that map as is, while payCheckStatus
 * reduces it to an order id or an empty string. getGatewayUrl is read on each send, and BoYouPay
 * overrides it to target another address. SharedPreferencesUtil must be initialised before any
 * send.
 */
package com.example.bycloudrestaurant.sqb;

import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;
import com.example.bycloudrestaurant.utils.StringUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 乐刷聚合支付：付款码支付（upload_authcode）和订单查询（query_status）。参数以表单提交，
 * sign 为按参数名排序的非空参数 "k=v&..&key=密钥" 的 MD5 大写；应答为 XML。网关地址在设置 LEPOS_API_URL 中。
 */
public class LePos {
    private final String merchantId;
    private final String key;
    private final String notifyUrl;
    private final String clientIp;

    public LePos(String merchantId, String key, String notifyUrl, String clientIp) {
        this.merchantId = merchantId;
        this.key = key;
        this.notifyUrl = notifyUrl;
        this.clientIp = clientIp;
    }

    /**
     * Read on every send, so a changed LEPOS_API_URL applies to the next request; subclasses
     * override only this to change the address.
     */
    protected String getGatewayUrl() {
        return SharedPreferencesUtil.getString("LEPOS_API_URL", "");
    }

    /**
     * 付款码支付，amount 以分为单位。返回应答的各项：resp_code、result_code、leshua_order_id、error_msg、resp_msg 等
     */
    public Map<String, String> payAuthCode(String payType, String orderid, String amount, String authCode) throws Exception {
        // A TreeMap keeps keys in name order, and the signature depends on that order; an
        // unordered map would sign the pairs in arbitrary order.
        Map<String, String> params = new TreeMap<>();
        params.put("service", "upload_authcode");
        params.put("pay_way", payType);
        params.put("third_order_id", orderid);
        params.put("amount", amount);
        params.put("auth_code", authCode);
        // send leaves a blank client_ip or notify_url out of both the signature and the body.
        params.put("client_ip", clientIp);
        params.put("notify_url", notifyUrl);
        return send(params);
    }

    /**
     * 查询订单，状态为 status（"2" 为支付成功）时返回乐刷订单号，否则返回 ""
     */
    public String payCheckStatus(String orderid, String status) throws Exception {
        Map<String, String> params = new TreeMap<>();
        params.put("service", "query_status");
        params.put("third_order_id", orderid);
        Map<String, String> result = send(params);
        // All three checks must hold: resp_code 0, result_code 0 and status equal to the argument,
        // which must not be null. A match returns whatever leshua_order_id holds.
        if ("0".equals(result.get("resp_code")) && "0".equals(result.get("result_code"))
                && status.equals(result.get("status"))) {
            return result.get("leshua_order_id");
        }
        return "";
    }

    private Map<String, String> send(Map<String, String> params) throws Exception {
        // Adds to the caller's map; because the map is a TreeMap, the new keys fall into sorted
        // position before signing.
        params.put("merchant_id", merchantId);
        // A UUID without hyphens gives a 32-character hex nonce, new for each request.
        params.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        StringBuilder signText = new StringBuilder();
        StringBuilder body = new StringBuilder();
        // Example with key K: params {a=1, b=""} give sign text "a=1&key=K", because the blank b
        // is skipped in both the signature and the body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (StringUtils.isNotBlank(entry.getValue())) {
                // The signature uses raw values and the body uses URL-encoded ones, so "a b" is
                // signed as is but sent as "a+b".
                signText.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "utf-8")).append('&');
            }
        }
        // sign is appended last and is not itself signed; the hex digest is uppercased.
        body.append("sign=").append(HttpProxy.md5(signText + "key=" + key).toUpperCase());
        String xml = HttpProxy.post(getGatewayUrl(), "application/x-www-form-urlencoded", body.toString(), null);
        return parseXml(xml);
    }

    /**
     * Only direct element children of the root become entries, keyed by tag name with their full
     * text. Whitespace text nodes are skipped, nested elements collapse into their text, and a
     * repeated tag keeps the last value. A root holding resp_code 0 and status 2 gives
     * {resp_code=0, status=2}.
     */
    private static Map<String, String> parseXml(String xml) throws Exception {
        Map<String, String> result = new HashMap<>();
        NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)))
                .getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                result.put(node.getNodeName(), node.getTextContent());
            }
        }
        return result;
    }
}
