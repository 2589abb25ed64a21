/*
 * Describes one dish inside a package: its product, spec, package id, name, quantity and amounts.
 * Only the ids, the name and qty have getters.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 套餐中的菜品
 */
public class PackageDishDetailBean {
    public int id;
    public int productid;
    public int specid;
    public int suitid;
    public String name;
    public double qty;
    public double priceadd;
    public double amt;
    public double addamt;
    public double rramt;
    public int locNetDetId;

    public int getProductid() {
        return productid;
    }

    public int getSpecid() {
        return specid;
    }

    public int getSuitid() {
        return suitid;
    }

    public String getName() {
        return name;
    }

    public double getQty() {
        return qty;
    }
}
