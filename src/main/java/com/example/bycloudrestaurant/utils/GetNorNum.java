/*
 * BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds HALF_UP to 2.68
 * rather than 2.67.
 */
package com.example.bycloudrestaurant.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class GetNorNum {

    /**
     * 金额四舍五入到 scale 位小数
     */
    public static double getNormalAmount(double amount, int scale) {
        return BigDecimal.valueOf(amount).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }
}
