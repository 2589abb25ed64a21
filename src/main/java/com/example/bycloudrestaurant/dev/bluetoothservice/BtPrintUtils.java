/*
 * Sends ESC/POS bytes to a Bluetooth printer over an RFCOMM socket. connect must succeed before
 * each blueTooPrint, because blueTooPrint closes the socket when it ends, whether or not the write
 * succeeded. Printing again therefore needs a new connect.
 */
package com.example.bycloudrestaurant.dev.bluetoothservice;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙打印机：经串口协议（SPP）连接地址为 address 的打印机并发送 ESC/POS 字节。
 */
public class BtPrintUtils {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Context context;
    private final String address;
    private BluetoothSocket socket;

    public BtPrintUtils(Context context, String address) {
        this.context = context;
        this.address = address;
    }

    public void connect() throws IOException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // The device is looked up by address, and SPP_UUID names the service the socket asks for;
        // connect blocks until it is connected or throws IOException.
        socket = manager.getAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        socket.connect();
    }

    public void blueTooPrint(List<byte[]> lst) throws IOException {
        try {
            OutputStream out = socket.getOutputStream();
            // The arrays are written in list order and flushed once.
            for (byte[] data : lst) {
                out.write(data);
            }
            out.flush();
        } finally {
            socket.close();
        }
    }
}
