/*
 * Holds one statistics line as public fields; only the name, quantity and amount have getters.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 统计项：本地明细 id、类别或菜品的名称、数量与金额
 */
public class ItemBean {
    public int item_id;
    public int productid;
    public String item_name;
    public double item_number;
    public double item_total;

    public String getItem_name() {
        return item_name;
    }

    public double getItem_number() {
        return item_number;
    }

    public double getItem_total() {
        return item_total;
    }
}
