package com.example.bycloudrestaurant.dev.kspos_40;

/**
 * KSPOS 40 的客显在设置中的串口上，和 rictos 的客显相同。
 */
public class KSPOS_CustomDisplay extends com.example.bycloudrestaurant.dev.rictos.CustomDisplay {
}
