/*
 * Holds one kitchen print record: bill, master and detail ids, product, quantity, machine and the
 * suit and position flags, with no methods.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 厨房打印记录
 */
public class PrintLogBean {
    public int sid;
    public int spid;
    public String billno;
    public int masterid;
    public int detailid;
    public double qty;
    public String machno;
    public int productid;
    public int suitFlag;
    public int mainSuitFlag;
    public int positionFlag;
    public String productname;
    public int boitePrintFlag;
    public int isSuit;
    public int prodchgflag;
    public String createtime;
}
