package com.printer.sdk;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;

import stubs.DeviceOutput;

/**
 * Stand-in for the printer SDK's USB printer: after openConnection, what it is sent goes to
 * stubs.DeviceOutput under the name PrinterInstance.
 */
public class PrinterInstance {
    private final UsbDevice device;
    private boolean connected;

    private PrinterInstance(UsbDevice device) {
        this.device = device;
    }

    public static PrinterInstance getPrinterInstance(Context context, UsbDevice device, Handler handler) {
        return new PrinterInstance(device);
    }

    public boolean openConnection() {
        connected = device != null;
        return connected;
    }

    /**
     * ESC @
     */
    public void initPrinter() {
        sendBytesData(new byte[]{0x1b, 0x40});
    }

    public void sendBytesData(byte[] data) {
        if (connected) {
            DeviceOutput.write("PrinterInstance", data);
        }
    }
}
