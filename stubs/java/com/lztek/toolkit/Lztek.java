package com.lztek.toolkit;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import stubs.DeviceOutput;

/**
 * Stand-in for the box's GPIO toolkit (the cash drawer line): each value written to an enabled
 * output line goes to stubs.DeviceOutput under the name Lztek as a line "gpio PORT=VALUE".
 */
public class Lztek {
    private int enabledPort = -1;
    private boolean output;

    public static Lztek create(Context context) {
        return new Lztek();
    }

    public boolean gpioEnable(int port) {
        enabledPort = port;
        return true;
    }

    public void setGpioOutputMode(int port) {
        output = port == enabledPort;
    }

    public void setGpioValue(int port, int value) {
        if (output && port == enabledPort) {
            DeviceOutput.write("Lztek", ("gpio " + port + "=" + value + "\n").getBytes(StandardCharsets.US_ASCII));
        }
    }
}
