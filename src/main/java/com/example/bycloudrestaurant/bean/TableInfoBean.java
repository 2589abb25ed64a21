/*
 * Describes a table: id, code and name, with a getter only for code.
 */
package com.example.bycloudrestaurant.bean;

/**
 * 桌台
 */
public class TableInfoBean {
    public int id;
    public String code;
    public String name;

    public String getCode() {
        return code;
    }
}
