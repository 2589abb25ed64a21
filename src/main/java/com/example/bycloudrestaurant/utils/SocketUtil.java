/*
 * Sends one message to a peer at a stored IP and the configured port through a two-step socket
 * exchange, then reports completion to an Android Handler. send first writes "Clear" and waits for
 * any reply. It then writes the message followed by "End" and a seven-digit length from
 * getMessageLength, and waits for a second reply. Only after both replies does it post a message
 * with the caller's tag, flag and table data. Timeouts and socket errors propagate as exceptions.
 */
package com.example.bycloudrestaurant.utils;

import android.os.Handler;
import android.os.Message;

import com.example.bycloudrestaurant.bean.BillOrder;
import com.example.bycloudrestaurant.bean.TableInfoBean;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

/**
 * socket工具类。
 */
public class SocketUtil {
    /**
     * Default peer port, replaced by the one-argument constructor.
     */
    private int port = 9999;
    private int SUCCESS = 1;              //SUCCESS标志
    private int INTERNET_ERROR = 0;       //INTERNET_ERROR标志
    private int SERVER_ERROR = -1;        //SERVER_ERROR标志
    private int CODE_ERROR = -2;          //CODE_ERROR标志
    /**
     * Attempt counter shared by both receive loops and reset before each of them.
     */
    private int receiveTimes = 0;       //接收次数
    /**
     * Charset used both to encode written text and to decode replies.
     */
    private String sendcharcode = "utf-8";    //传输编码

    public SocketUtil() {
    }

    public SocketUtil(int port) {
       this.port = port;
    }

    /**
     * 传输订单数据
     *
     * @param message  订单数据
     * @param whatInt  TAG
     * @param mHandler 消息handler
     */
    public void send(String message, int whatInt, int hangdishflag, final ArrayList<BillOrder> billOrders, Handler mHandler, TableInfoBean tableInfoBean) throws InterruptedException, IOException {
        // Locking on the instance keeps two sends through it from interleaving handshakes or
        // sharing receiveTimes.
        synchronized (this) {
            String ip = SharedPreferencesUtil.getString("LOCAL_CONNECT_IP", "1");
            LogUtils.i("IP地址："+ip+" ,port:"+port);
            DLLog.i("IP和端口","IP地址："+ip+" ,port:"+port);
            Socket cSocket = new Socket(ip, port);
            try {
                // Each blocking read waits at most 20 seconds before throwing
                // SocketTimeoutException.
                cSocket.setSoTimeout(20 * 1000);
                cSocket.setSoLinger(true, 30);
                // 设置发送缓冲区大小
                cSocket.setSendBufferSize(80 * 1024);
                cSocket.setReceiveBufferSize(80 * 1024);
                cSocket.setKeepAlive(true);
                OutputStream os = cSocket.getOutputStream();
                InputStream is = cSocket.getInputStream();
                DataInputStream dis = new DataInputStream(is);
                PrintWriter cBw = new PrintWriter(
                        new OutputStreamWriter(cSocket.getOutputStream(), sendcharcode), true);
                cBw.write("Clear");
                cBw.flush();
                String content = null;
                receiveTimes = 0;
                // read returns -1 at end of stream, so the loop keeps polling and gives up after
                // 101 attempts; the text of whatever one read returns is not checked.
                while (content == null) {
                    receiveTimes++;
                    byte[] buff = new byte[16392];
                    int rcvLen = dis.read(buff);
                    if (rcvLen > 0) {
                        content = new String(buff, 0, rcvLen,sendcharcode);
                    }
                    Thread.sleep(100);
                    if (receiveTimes > (100)) {
                        throw new SocketTimeoutException("打印超时，请重新下单打印！");
                    }
                }
                LogUtils.i("收回Socket消息："+content);
                String content1 = null;
                LogUtils.i("发送消息："+message+"End");
                DLLog.i("发送消息",message+"End");
                // Frame is the message, "End", then the length as seven zero-padded digits, so
                // "abc" goes out as "abcEnd0000003"; the length counts characters, not encoded
                // bytes.
                cBw.write(message + "End"+getMessageLength(""+message.length()));
                cBw.flush();
                LogUtils.i("Socket长度:"+message.length());
                DLLog.i("Socket长度",""+message.length());
                receiveTimes = 0;
                while (content1 == null) {
                    receiveTimes++;
                    byte[] buff = new byte[16392];
                    int rcvLen = dis.read(buff);
                    if (rcvLen > 0) {
                        content1 = new String(buff, 0, rcvLen,sendcharcode);
                        Thread.sleep(100);
                    } else {
                        content1 = null;
                    }
                    if (receiveTimes > (100)) {
                        throw new SocketTimeoutException("打印返回超时，请重新下单打印！");
                    }
                }
                LogUtils.i("收回Socket消息："+content1);
                DLLog.i("收回Socket消息",content1);
                // The handler hears of the send only after the second reply has arrived.
                Message msg = mHandler.obtainMessage();
                // For TAG_WHAT the receiver gets the whole table bean; any other tag gets only its
                // code.
                if (whatInt == ConnectPCPrintUtil.TAG_WHAT) {
                    msg.obj = tableInfoBean;
                } else {
                    msg.obj = tableInfoBean.getCode();
                }
                msg.what = whatInt;
                msg.arg1 = hangdishflag;
                mHandler.sendMessage(msg);
                is.close();
                cBw.close();
                os.close();
            } finally {
                // Closing the socket also closes its streams, on every path out of the send.
                cSocket.close();
            }
        }
    }

    /**
     * Left-pads a decimal string with zeros to seven characters, e.g. "123" becomes "0000123";
     * strings of seven or more characters come back unchanged.
     */
    private static String getMessageLength(String message) {
        int length = message.length();
        StringBuilder sb = new StringBuilder();
        for (int i = 7-length; i > 0; i--) {
            sb.append("0");
        }
        sb.append(message);
        return sb.toString();
    }
}
