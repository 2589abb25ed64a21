/*
 * Pay methods for HttpProxy.pay, each holding the fixed code string that getValue returns.
 */
package com.example.bycloudrestaurant.enu;

/**
 * 支付方式，值即支付接口的 payway
 */
public enum PayMethod {
    支付宝("1"), 微信("3");

    private final String value;

    PayMethod(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
