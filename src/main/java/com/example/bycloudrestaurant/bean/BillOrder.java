/*
 * Describes one ordered dish: the GoodsBean it refers to, its quantities, flags and amounts, its
 * practices and, for a package dish, the dishes inside it. Fields are public and only some have
 * getters.
 */
package com.example.bycloudrestaurant.bean;

import java.util.ArrayList;

/**
 * 点单中的一道菜
 */
public class BillOrder {
    public int id;
    public GoodsBean goods;
    public double num;
    public double subqty;
    public double totalprice;
    public int sqlflag;
    public int hangdishflag;
    public int calldishflag;
    public int callprnflag;
    public int hangprnflag;
    public int hurryflag;
    public int presentflag;
    public double presentAmount;
    public double discountNum;
    public double disAmount;
    public double addAmount;
    public double otherAmount;
    public int promproductid;
    public int promspecid;
    public int promflag;
    public int specpriceflag;
    public String prombatchno;
    public double promusedqty;
    public String createtime;
    public String retirereason;
    /**
     * Both lists start empty rather than null, so callers can add to them or loop over them
     * without a null check; the getters return these same lists, so changes made through them
     * change this order.
     */
    public ArrayList<SalePracticeBean> salePracList = new ArrayList<>();
    public ArrayList<PackageDishDetailBean> suitDetailList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public int getPresentflag() {
        return presentflag;
    }

    public double getPresentAmount() {
        return presentAmount;
    }

    public double getDiscountNum() {
        return discountNum;
    }

    public double getDisAmount() {
        return disAmount;
    }

    public double getAddAmount() {
        return addAmount;
    }

    public double getOtherAmount() {
        return otherAmount;
    }

    public ArrayList<SalePracticeBean> getSalePracList() {
        return salePracList;
    }

    public ArrayList<PackageDishDetailBean> getSuitDetailList() {
        return suitDetailList;
    }
}
