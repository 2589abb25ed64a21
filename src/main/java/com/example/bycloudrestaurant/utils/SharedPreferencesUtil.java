/*
 * Gives static access to one private preferences file; init must run before getString or
 * putString, since both dereference the stored instance.
 */
package com.example.bycloudrestaurant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, one SharedPreferences file, made ready by the application's onCreate.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "bycloud_config";
    private static SharedPreferences sp;

    public static void init(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        sp.edit().putString(key, value).commit();
    }
}
