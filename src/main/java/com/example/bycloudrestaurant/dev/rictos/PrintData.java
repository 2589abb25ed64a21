/*
 * Keeps one static output stream on a serial port and writes ESC/POS bytes to it. init must run
 * first, because printData and the drawer pulse return false while no port is open. init and
 * printData are synchronized on the class, so a reopen never swaps the stream during a write. init
 * also closes any old stream before it opens the new one.
 */
package com.example.bycloudrestaurant.dev.rictos;

import com.example.bycloudrestaurant.dev.PrintDev;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

/**
 * 串口打印机：把 ESC/POS 字节写到设置中的串口（SYS_COM_PRINT_PORT，波特率 SYS_COM_PRINT_BAUDRATE）。
 */
public class PrintData {
    private static OutputStream port;

    public static void init() throws IOException {
        init(PrintDev.getPrintPort(), PrintDev.getPrintbaudrate());
    }

    public static synchronized void init(String portPath, String baudrate) throws IOException {
        close();
        LogUtils.i("打开打印串口：" + portPath + " ,波特率：" + baudrate);
        port = new FileOutputStream(portPath);
    }

    /**
     * Called only from init, which holds the class lock; a close error is logged and port is
     * cleared anyway.
     */
    private static void close() {
        if (port != null) {
            try {
                port.close();
            } catch (IOException e) {
                LogUtils.e("关闭打印串口失败: " + e.getMessage());
            }
            port = null;
        }
    }

    /**
     * false when the port is not open or the write fails.
     */
    public static synchronized boolean printData(List<byte[]> lst) {
        if (port == null) {
            return false;
        }
        try {
            // The arrays go out in list order with one flush; an IOException partway through
            // returns false after the earlier arrays were already written.
            for (byte[] data : lst) {
                port.write(data);
            }
            port.flush();
            return true;
        } catch (IOException e) {
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("串口打印失败：", e.getMessage());
            return false;
        }
    }

    /**
     * ESC p 0：钱箱接口 2 脚输出脉冲
     */
    public static boolean openKickOutCashDrawer() {
        return printData(Collections.singletonList(new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xfa}));
    }
}
