package com.example.bycloudrestaurant.dev.kspos_40;

/**
 * KSPOS 40 的打印机与钱箱也在设置中的串口上，和 rictos 的串口打印机相同。
 */
public class KSPOS_PrintData extends com.example.bycloudrestaurant.dev.rictos.PrintData {
}
