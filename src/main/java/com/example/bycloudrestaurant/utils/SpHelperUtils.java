/*
 * Saves a table number prefixed directly by today's yyyyMMdd date, with no separator.
 */
package com.example.bycloudrestaurant.utils;

/**
 * sharepreference帮助类
 */
public class SpHelperUtils {

    public static void saveCurrAutoTableNo(int tableNo) {
        String today = DateUtils.getTimeStamp("yyyyMMdd");
        SharedPreferencesUtil.putString("TABLE_NO_CURRENT_NUM", today + tableNo);
    }

}
