/*
 * Describes a member card: number and name, type id, sex, mobile, birthday and four money amounts.
 * Every field is public with a getter and no setter, so values are written straight to the fields.
 * The matching MemberTypeBean can be read through MemberTypeDB.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 会员
 */
public class MemberInfoBean {
    public String cardno;
    public String cardname;
    public int typeid;
    public String sex;
    public String mobile;
    public String birthday;
    public double rechargeamt;
    public double appamt;
    public double nowmoney;
    public double nowzf;

    public String getCardno() {
        return cardno;
    }

    public String getCardname() {
        return cardname;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public double getRechargeamt() {
        return rechargeamt;
    }

    public double getAppamt() {
        return appamt;
    }

    public double getNowmoney() {
        return nowmoney;
    }

    public double getNowzf() {
        return nowzf;
    }
}
