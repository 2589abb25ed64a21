/*
 * Checks SocketUtil against a print server on LOCAL_CONNECT_IP. The first test verifies that a
 * large and a small message arrive whole and that the handler is told. The second plays the server
 * by hand to observe the exchange and shows that an unanswered send ends with
 * SocketTimeoutException. The third shows that send throws IOException when no server listens.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.example.bycloudrestaurant.bean.BillOrder;
import com.example.bycloudrestaurant.bean.TableInfoBean;
import com.example.bycloudrestaurant.utils.ConnectPCPrintUtil;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;
import com.example.bycloudrestaurant.utils.SocketUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.PcPrintServer;

@RunWith(RobolectricTestRunner.class)
public class SocketSendTest {

    @Test
    public void ordersReachThePcPrintServerWholeAndTheHandlerIsTold() throws Exception {
        SharedPreferencesUtil.putString("LOCAL_CONNECT_IP", "127.0.0.1");
        PcPrintServer server = new PcPrintServer(0);
        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Android recycles a Message after it is handled, so a copy is kept.
                messages.add(Message.obtain(msg));
                return true;
            }
        });
        TableInfoBean table = new TableInfoBean();
        table.code = "A08";
        // 3000 repeats of a four-character dish name give 12000 characters, 36000 bytes in UTF-8,
        // to show that a large payload arrives whole.
        StringBuilder big = new StringBuilder("{\"table\":\"A08\",\"dishes\":\"");
        for (int i = 0; i < 3000; i++) {
            big.append("宫保鸡丁");
        }
        big.append("\"}");
        try {
            SocketUtil socketUtil = new SocketUtil(server.getPort());
            socketUtil.send(big.toString(), ConnectPCPrintUtil.TAG_WHAT, 1, new ArrayList<BillOrder>(), handler, table);
            socketUtil.send("{\"table\":\"A08\",\"call\":1}", 7, 0, new ArrayList<BillOrder>(), handler, table);
        } finally {
            server.stop();
        }
        // Runs the handler messages posted to the main looper before they are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, server.received.size());
        assertEquals(big.toString(), server.received.get(0));
        assertEquals("{\"table\":\"A08\",\"call\":1}", server.received.get(1));
        assertEquals(2, messages.size());
        assertEquals(ConnectPCPrintUtil.TAG_WHAT, messages.get(0).what);
        assertSame(table, messages.get(0).obj);
        assertEquals(1, messages.get(0).arg1);
        assertEquals(7, messages.get(1).what);
        assertEquals("A08", messages.get(1).obj);
    }

    @Test
    public void aSendThatGetsNoAnswerClosesItsConnection() throws Exception {
        SharedPreferencesUtil.putString("LOCAL_CONNECT_IP", "127.0.0.1");
        // Bound to loopback with a backlog of one, so this test answers the single connection by
        // hand.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            final int port = server.getLocalPort();
            final List<Throwable> thrown = new ArrayList<>();
            // send blocks while the test plays the server, so it runs on its own thread and any
            // exception is collected.
            Thread till = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new SocketUtil(port).send("{}", 7, 0, new ArrayList<BillOrder>(), new Handler(Looper.getMainLooper()), new TableInfoBean());
                    } catch (Exception e) {
                        thrown.add(e);
                    }
                }
            });
            till.start();
            try (Socket socket = server.accept()) {
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                // The client first sends "Clear" and waits for the same word back, then sends the
                // payload followed by a fixed trailer.
                assertEquals("Clear", new String(in.readNBytes(5), StandardCharsets.UTF_8));
                socket.getOutputStream().write("Clear".getBytes(StandardCharsets.UTF_8));
                assertEquals("{}End0000002", new String(in.readNBytes(12), StandardCharsets.UTF_8));
                // the print server goes away without answering the order
                socket.shutdownOutput();
                // -1 means the client closed its side after getting no answer.
                assertEquals(-1, in.read());
            }
            till.join(5000);
            // send must let the timeout out rather than swallow it.
            assertTrue(thrown.get(0) instanceof SocketTimeoutException);
        }
    }

    @Test
    public void sendThrowsWhenNoServerListens() throws Exception {
        SharedPreferencesUtil.putString("LOCAL_CONNECT_IP", "127.0.0.1");
        int port;
        // Binds a free port and closes it at once, so nothing listens there.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        try {
            new SocketUtil(port).send("{}", 1, 0, new ArrayList<BillOrder>(), new Handler(Looper.getMainLooper()), new TableInfoBean());
            fail("sent with no server");
        } catch (IOException expected) {
        }
    }
}
