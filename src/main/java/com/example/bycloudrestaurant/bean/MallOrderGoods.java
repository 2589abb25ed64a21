/*
 * Holds one line of a mall order: name, unit price, quantity and line total.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 移动商城订单中的商品
 */
public class MallOrderGoods {
    public String goodsname;
    public double price;
    public double goodsnum;
    public double totalprice;
}
