/*
 * Holds one practice chosen for a sold dish; SalePracticeDB inserts every field except id.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 菜品的做法
 */
public class SalePracticeBean {
    public int id;
    public int masterid;
    public int detailid;
    public int productid;
    public String memoname;
    public double price;
    public int itype;

    public int getProductid() {
        return productid;
    }

    public String getMemoname() {
        return memoname;
    }

    public double getPrice() {
        return price;
    }
}
