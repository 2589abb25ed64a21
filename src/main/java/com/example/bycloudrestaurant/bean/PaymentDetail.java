/*
 * Holds one settlement line: product, name, price, count and total.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 结算明细中的一行
 */
public class PaymentDetail {
    public int productid;
    public String goodsname;
    public double price;
    public double count;
    public double total;
}
