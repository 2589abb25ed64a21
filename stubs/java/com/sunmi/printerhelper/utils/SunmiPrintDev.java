package com.sunmi.printerhelper.utils;

import stubs.DeviceOutput;

/**
 * Stand-in for the Sunmi printer service's cash drawer: the drawer command (ESC p 0) goes to
 * stubs.DeviceOutput under the name SunmiPrintDev.
 */
public class SunmiPrintDev {

    public static boolean openSunmiKickOutCashDrawer() {
        DeviceOutput.write("SunmiPrintDev", new byte[]{0x1b, 0x70, 0x00, 0x19, (byte) 0xfa});
        return true;
    }
}
