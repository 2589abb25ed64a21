/*
 * A null map, a missing key or a null value gives defValue; otherwise toString is used, so Integer
 * 5 gives "5".
 */
package com.example.bycloudrestaurant.utils;

import java.util.Map;

public class MapUtils {

    public static String getMapStr(Map<String, Object> map, String key, String defValue) {
        Object value = map == null ? null : map.get(key);
        return value == null ? defValue : value.toString();
    }
}
