/*
 * Reuses the LePos signed form request and XML reply parsing unchanged and swaps only the gateway
 * address, which send reads from BOYOU_API_URL on every request.
 */
package com.example.bycloudrestaurant.sqb;

import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

/**
 * 博友支付：与乐刷相同的付款码支付与查询接口，网关地址在设置 BOYOU_API_URL 中。
 */
public class BoYouPay extends LePos {

    public BoYouPay(String merchantId, String key, String notifyUrl, String clientIp) {
        super(merchantId, key, notifyUrl, clientIp);
    }

    @Override
    protected String getGatewayUrl() {
        return SharedPreferencesUtil.getString("BOYOU_API_URL", "");
    }
}
