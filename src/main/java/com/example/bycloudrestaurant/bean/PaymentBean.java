/*
 * Holds one payment by name; payamt is a String, so it must be parsed before summing.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 一笔收款
 */
public class PaymentBean {
    public String payname;
    public String payamt;

    public String getPayname() {
        return payname;
    }

    public String getPayamt() {
        return payamt;
    }
}
