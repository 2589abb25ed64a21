/*
 * Describes a dish category, with a comparator that orders categories by sort.
 */
package com.example.bycloudrestaurant.bean;

import java.util.Comparator;

/**
 * 菜品类别
 */
public class CategoryBean {
    public int id;
    public int spid;
    public int pid;
    public String code;
    public String name;
    public int status;
    public int appupdateflag;
    public String updatetime;
    public int sort;

    /**
     * 按 sort 从小到大
     */
    public static class CategoryComparator implements Comparator<CategoryBean> {
        /**
         * Integer.compare avoids the overflow that a.sort - b.sort could give for far-apart
         * values; equal sort values compare as 0.
         */
        @Override
        public int compare(CategoryBean a, CategoryBean b) {
            return Integer.compare(a.sort, b.sort);
        }
    }
}
