/*
 * Uses its own logcat tag, and null messages print as "null".
 */
package com.example.bycloudrestaurant.utils;

import android.util.Log;

/**
 * 打印小票内容的日志
 */
public class TLog {
    private static final String TAG = "TLog";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
