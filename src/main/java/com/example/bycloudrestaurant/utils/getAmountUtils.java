/*
 * Sums present amounts and rounds once at the end, so 0.1+0.2, held as 0.30000000000000004,
 * returns 0.3; a null list gives 0.0.
 */
package com.example.bycloudrestaurant.utils;

import com.example.bycloudrestaurant.bean.BillOrder;

import java.util.List;

public class getAmountUtils {

    /**
     * 所有点单的赠送金额之和，两位小数
     */
    public static double getPresentAmt(List<BillOrder> billOrders) {
        double amt = 0;
        if (billOrders != null) {
            for (BillOrder order : billOrders) {
                amt += order.getPresentAmount();
            }
        }
        return GetNorNum.getNormalAmount(amt, 2);
    }
}
