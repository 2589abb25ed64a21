/*
 * Formats amounts as plain decimal strings through BigDecimal.
 */
package com.example.bycloudrestaurant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    /**
     * 保留两位小数，四舍五入："3.5" 得 "3.50"
     */
    public static String getFormat2(double value) {
        return getFormat2(BigDecimal.valueOf(value));
    }

    public static String getFormat2(BigDecimal value) {
        // toPlainString never uses exponent form.
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 去掉末尾的 0："2.0" 得 "2"，"1.50" 得 "1.5"
     */
    public static String getFormatPlainString(double value) {
        // stripTrailingZeros alone turns 100.0 into 1E+2; toPlainString prints it as "100".
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
