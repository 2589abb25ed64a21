/*
 * Describes one dish as public fields with read-only getters; price1 has none. When GoodsDB loads
 * a dish it fills only id, name, unitname, typeid and pointflag, so every other field keeps its
 * default of 0 or null.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 菜品
 */
public class GoodsBean {
    public int id;
    public String name;
    public String unitname;
    public int typeid;
    public int specid;
    public double price1;
    public double sourprice;
    public int pointflag;
    public int suitflag;
    public int curflag;
    public int editnumflag;
    public int dscflag;
    public int printflag;
    public int locNetItemId;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnitname() {
        return unitname;
    }

    public int getTypeid() {
        return typeid;
    }

    public int getSpecid() {
        return specid;
    }

    public double getSourprice() {
        return sourprice;
    }

    public int getPointflag() {
        return pointflag;
    }

    public int getSuitflag() {
        return suitflag;
    }

    public int getCurflag() {
        return curflag;
    }

    public int getEditnumflag() {
        return editnumflag;
    }

    public int getDscflag() {
        return dscflag;
    }

    public int getPrintflag() {
        return printflag;
    }
}
