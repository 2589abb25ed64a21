package com.example.bycloudrestaurant.utils;

/**
 * 连接PC打印服务
 */
public class ConnectPCPrintUtil {
    /**
     * SocketUtil 以此 what 发回的消息带整个桌台对象，其他 what 只带桌台编号
     */
    public static final int TAG_WHAT = 100;
}
