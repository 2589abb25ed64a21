package com.example.bycloudrestaurant.utils;

/**
 * 打印点单流程工具类
 */
public class ExecutePrintSaleFlowUtils {
}
