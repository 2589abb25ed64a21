/*
 * Builds the JSON body for a card payment or an order query, signs it and posts it through post,
 * the HTTP helper that LePos also uses along with md5. pay turns network failures into an error
 * JSON string, while query lets IOException propagate and reduces the reply to a trade number or
 * an empty string. The base address is fixed when the object is built, so a later change to
 * SQB_API_URL reaches only new instances. SharedPreferencesUtil must be initialised first, since
 * the constructor and query both read settings.
 */
package com.example.bycloudrestaurant.sqb;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;
import com.example.bycloudrestaurant.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 收钱吧接口：刷卡支付（pay）和订单查询（query）。请求体为 JSON，Authorization 头为
 * "终端号 MD5(请求体+终端密钥)"。接口地址为构造时给的地址，设置 SQB_API_URL 可另指。
 */
public class HttpProxy {
    private final String apiDomain;

    public HttpProxy(String apiDomain) {
        String url = SharedPreferencesUtil.getString("SQB_API_URL", "");
        // A missing or whitespace-only SQB_API_URL setting falls back to the constructor argument.
        this.apiDomain = StringUtils.isBlank(url) ? apiDomain : url;
    }

    /**
     * 支付，返回接口的 JSON 应答；网络出错时返回带 error_message 的 JSON
     */
    public String pay(String terminalSn, String clientSn, String totalAmount, String payway, String dynamicId,
                      String subject, String operator, String terminalKey) {
        JSONObject params = new JSONObject();
        params.put("terminal_sn", terminalSn);
        params.put("client_sn", clientSn);
        params.put("total_amount", totalAmount);
        params.put("payway", payway);
        params.put("dynamic_id", dynamicId);
        params.put("subject", subject);
        params.put("operator", operator);
        // Only IOException is caught here; other exceptions still reach the caller. The returned
        // object has result_code ERROR and the exception message.
        try {
            return signedPost("/upay/v2/pay", params, terminalSn, terminalKey);
        } catch (IOException e) {
            LogUtils.e("收钱吧支付请求失败: " + e.getMessage());
            JSONObject error = new JSONObject();
            error.put("result_code", "ERROR");
            error.put("error_message", e.getMessage());
            return error.toJSONString();
        }
    }

    /**
     * 按商户订单号查询，已支付时返回交易号，否则返回 ""
     */
    public String query(String clientSn) throws IOException {
        // Unlike pay, the terminal number and key come from the TERMINALSN and TERMINALKEY
        // settings rather than from arguments.
        String terminalSn = SharedPreferencesUtil.getString("TERMINALSN", "");
        JSONObject params = new JSONObject();
        params.put("terminal_sn", terminalSn);
        params.put("client_sn", clientSn);
        String result = signedPost("/upay/v2/query", params, terminalSn, SharedPreferencesUtil.getString("TERMINALKEY", ""));
        // A reply without biz_response or data, or with any order_status other than PAID, yields
        // an empty string.
        JSONObject biz = JSON.parseObject(result).getJSONObject("biz_response");
        JSONObject data = biz == null ? null : biz.getJSONObject("data");
        if (data != null && "PAID".equals(data.getString("order_status"))) {
            return data.getString("trade_no");
        }
        return "";
    }

    private String signedPost(String path, JSONObject params, String terminalSn, String terminalKey) throws IOException {
        // The body string is built once and used both for the signature and as the sent bytes, so
        // the signed text is exactly what is posted.
        String body = params.toJSONString();
        // Header example: terminal T1 and body B give "T1 " followed by the 32-character lowercase
        // hex MD5 of B with the key appended.
        return post(apiDomain + path, "application/json", body, terminalSn + " " + md5(body + terminalKey));
    }

    /**
     * Sends the body as UTF-8 and returns the reply decoded as UTF-8; a null authorization, which
     * LePos passes, sends no Authorization header.
     */
    static String post(String url, String contentType, String body, String authorization) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read up to 60 s; a timeout surfaces as an
        // IOException.
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(60 * 1000);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
        if (authorization != null) {
            conn.setRequestProperty("Authorization", authorization);
        }
        // The output stream is closed before getResponseCode, which then completes the request and
        // reads the status.
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        int code = conn.getResponseCode();
        // Status 400 and above reads the error stream, so an error body comes back as text rather
        // than being thrown; only a missing stream becomes an IOException.
        try (InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            // Reads in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toString("utf-8");
        } finally {
            // disconnect runs whether reading succeeds or fails.
            conn.disconnect();
        }
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes, always 32 characters.
     */
    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes each byte 0..255, so byte -1 becomes 255 and prints as "ff"; %02x
                // pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
