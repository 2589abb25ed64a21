/*
 * Pay types for the LePos and BoYouPay gateways, each holding the fixed code string that getValue
 * returns.
 */
package com.example.bycloudrestaurant.enu;

/**
 * 乐刷、博友接口的支付类型
 */
public enum LePayType {
    支付宝("ZFBZF"), 微信("WXZF");

    private final String value;

    LePayType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
