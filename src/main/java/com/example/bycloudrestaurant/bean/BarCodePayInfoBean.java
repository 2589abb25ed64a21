/*
 * Holds one scan-to-pay record as public fields with no methods; the amounts are doubles and the
 * numbers and pay ways are strings.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 扫码支付记录
 */
public class BarCodePayInfoBean {
    public int id;
    public int sid;
    public int spid;
    public int masterid;
    public int biztype;
    public int tableid;
    public String uniontableno;
    public int uniontableid;
    public String sn;
    public String clientsn;
    public String tradeno;
    public String payway;
    public String subpayway;
    public double totalamount;
    public double netamount;
}
