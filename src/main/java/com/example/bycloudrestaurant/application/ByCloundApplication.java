/*
 * Holds the one Application object in a static field and reads the cashier, operator id, machine
 * number, store name and machine type back from the shared settings. onCreate must run before any
 * getter, because it sets the instance and initializes the SharedPreferencesUtil that every getter
 * reads; unset keys give "".
 */
package com.example.bycloudrestaurant.application;

import android.app.Application;

import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

/**
 * The app's Application: makes the settings ready and answers who is working on which machine
 * from them.
 */
public class ByCloundApplication extends Application {
    private static ByCloundApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        SharedPreferencesUtil.init(this);
    }

    public static ByCloundApplication getInstance() {
        return instance;
    }

    /**
     * 收银员名称
     */
    public String getCashier() {
        return SharedPreferencesUtil.getString("CASHIER", "");
    }

    /**
     * 收银员id
     */
    public String getOperid() {
        return SharedPreferencesUtil.getString("OPERID", "");
    }

    /**
     * 机器号
     */
    public String getMachNo() {
        return SharedPreferencesUtil.getString("MACHNO", "");
    }

    public String getStoreName() {
        return SharedPreferencesUtil.getString("STORENAME", "");
    }

    /**
     * 机器类型，决定打印机、钱箱和客显的驱动；未设置时为 0
     */
    public static int getMachType() {
        // An unset type gives 0; a stored value that is not a decimal integer makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(SharedPreferencesUtil.getString("MACHTYPE", "0"));
    }
}
