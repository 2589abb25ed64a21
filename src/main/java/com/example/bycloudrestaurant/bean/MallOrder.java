/*
 * Describes a mobile mall order: its number, buyer, contact, address, total and goods.
 */
package com.example.bycloudrestaurant.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动商城订单
 */
public class MallOrder {
    public String orderno;
    public String username;
    public String contact;
    public String address;
    public double orderamount;
    /**
     * Starts as an empty list, not null, and getGoodsList returns this same list, so adding to it
     * changes the order.
     */
    public List<MallOrderGoods> goodsList = new ArrayList<>();

    public String getOrderno() {
        return orderno;
    }

    public String getUsername() {
        return username;
    }

    public String getContact() {
        return contact;
    }

    public String getAddress() {
        return address;
    }

    public double getOrderamount() {
        return orderamount;
    }

    public List<MallOrderGoods> getGoodsList() {
        return goodsList;
    }
}
