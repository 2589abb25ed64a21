/*
 * Describes a member type; MemberTypeDB fills all three fields.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 会员类别
 */
public class MemberTypeBean {
    public int id;
    public int spid;
    public String name;

    public String getName() {
        return name;
    }
}
