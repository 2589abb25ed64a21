/*
 * Prints on the Posin machine by reopening the rictos serial port before each job and writing
 * through it. If the port fails to open, the error is logged and false is returned.
 */
package com.example.bycloudrestaurant.dev.posin;

import android.content.Context;

import com.example.bycloudrestaurant.utils.LogUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Posin 机器的内置打印机和钱箱，接在设置中的打印串口上。
 */
public class PrintData {

    public static boolean printData(Context context, List<byte[]> lst) {
        try {
            // init closes the previous stream before it opens a new one, so each job uses a fresh
            // stream.
            com.example.bycloudrestaurant.dev.rictos.PrintData.init();
        } catch (IOException e) {
            LogUtils.e("打开打印串口失败: " + e.getMessage());
            return false;
        }
        return com.example.bycloudrestaurant.dev.rictos.PrintData.printData(lst);
    }

    /**
     * pin 为钱箱接口的脚位：2 脚（ESC p 0）或 5 脚（ESC p 1）
     */
    public static boolean openKickOutCashDrawer(int pin) {
        // Only pin 5 selects m = 1; any other value, for example 2 or 3, gives 0.
        byte m = (byte) (pin == 5 ? 1 : 0);
        return printData(null, Collections.singletonList(new byte[]{0x1b, 0x70, m, 0x19, (byte) 0xfa}));
    }
}
