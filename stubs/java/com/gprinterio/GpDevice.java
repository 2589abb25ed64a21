package com.gprinterio;

import android.content.Context;

import java.util.Vector;

import stubs.DeviceOutput;

/**
 * Stand-in for the Gprinter USB printer SDK's device: what it is sent after openUSBPort goes to
 * stubs.DeviceOutput under the name GpDevice.
 */
public class GpDevice {
    private boolean open;

    public boolean openUSBPort(Context context) {
        open = true;
        return true;
    }

    public void sendDataImmediately(Vector<Byte> data) {
        if (!open) {
            throw new IllegalStateException("port not open");
        }
        byte[] bytes = new byte[data.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = data.get(i);
        }
        DeviceOutput.write("GpDevice", bytes);
    }

    public void closePort() {
        open = false;
    }
}
