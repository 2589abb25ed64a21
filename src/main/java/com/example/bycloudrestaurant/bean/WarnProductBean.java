/*
 * Holds one warning rule for a dish: product, spec, warning quantity and sold quantity.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 预警菜品
 */
public class WarnProductBean {
    public int id;
    public int sid;
    public int spid;
    public int productid;
    public int specid;
    public double warnqty;
    public double saleqty;
    public int updateid;
    public String updatetime;
}
