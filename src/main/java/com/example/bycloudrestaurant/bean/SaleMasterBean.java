/*
 * Holds the master row of a table's bill. SaleDB.updateIntoSQLServer writes every field except id
 * into t_sale_master and uses id to pick the row, so id must be set before an update.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 销售主单（桌台账单）
 */
public class SaleMasterBean {
    public int id;
    public int tableid;
    public String tableno;
    public String billno;
    public double amt;
    public double dscamt;
    public double decamt;
    public double presentamt;
    public double rramt;
    public int hangdishflag;

    public int getId() {
        return id;
    }

    public int getTableid() {
        return tableid;
    }

    public String getBillno() {
        return billno;
    }

    public void setHangdishflag(int hangdishflag) {
        this.hangdishflag = hangdishflag;
    }
}
