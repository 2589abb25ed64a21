/*
 * Holds one handover record: when it was made and by which cashier.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 交班记录
 */
public class HandworkBean {
    public String createtime;
    public String cashier;

    public String getCreatetime() {
        return createtime;
    }

    public String getCashier() {
        return cashier;
    }
}
