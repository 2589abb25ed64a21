/*
 * Opens the customer display port, sends the initialize-and-clear bytes and closes the port again.
 */
package com.example.bycloudrestaurant.dev.rictos;

import com.example.bycloudrestaurant.dev.PrintDev;
import com.example.bycloudrestaurant.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 串口客显（SYS_COM_DISPLAY_PORT，波特率 SYS_COM_DISPLAY_BAUDRATE）
 */
public class CustomDisplay {

    /**
     * 打开客显串口，初始化并清屏（ESC @，CLR）
     */
    public static void init() throws IOException {
        LogUtils.i("打开客显串口：" + PrintDev.getDisplayPort() + " ,波特率：" + PrintDev.getDisplaybaudrate());
        // try-with-resources closes the port after the write, even when the write fails, so each
        // init opens it anew and leaves nothing open.
        try (OutputStream port = new FileOutputStream(PrintDev.getDisplayPort())) {
            port.write(new byte[]{0x1b, 0x40, 0x0c});
        }
    }
}
