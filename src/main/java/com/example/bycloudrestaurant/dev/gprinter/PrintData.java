/*
 * Keeps one static GpDevice on the USB port and sends ESC/POS bytes through it, including the cash
 * drawer pulse. init and printData are synchronized on the class, so a reopen cannot run during a
 * send.
 */
package com.example.bycloudrestaurant.dev.gprinter;

import android.content.Context;

import com.example.bycloudrestaurant.application.ByCloundApplication;
import com.gprinterio.GpDevice;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 佳博 USB 打印机，经 GpDevice 发送 ESC/POS 字节；钱箱接在打印机上。
 */
public class PrintData {
    private static GpDevice device;

    public static synchronized void init(Context context) {
        // Reopening closes the old port first, so only one device holds the port.
        if (device != null) {
            device.closePort();
        }
        device = new GpDevice();
        device.openUSBPort(context);
    }

    public static synchronized boolean printData(Context context, List<byte[]> lst) {
        // The first print opens the port itself when init was never called.
        if (device == null) {
            init(context);
        }
        Vector<Byte> command = new Vector<>();
        // The arrays are flattened in order into one command; for example, arrays of 3 and 2 bytes
        // become a 5-byte command.
        for (byte[] data : lst) {
            for (byte b : data) {
                command.add(b);
            }
        }
        device.sendDataImmediately(command);
        return true;
    }

    /**
     * ESC p 0：钱箱接口 2 脚输出脉冲
     */
    public static boolean openKickOutCashDrawer() {
        return printData(ByCloundApplication.getInstance(),
                Collections.singletonList(new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xfa}));
    }
}
