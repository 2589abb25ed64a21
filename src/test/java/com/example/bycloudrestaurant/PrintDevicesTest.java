package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.TextView;

import com.example.bycloudrestaurant.dev.PrintDev;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PrintDevicesTest {
    static final byte[] DRAWER = {0x1b, 0x70, 0x00, 0x19, (byte) 0xfa};
    final Application app = RuntimeEnvironment.getApplication();
    File dir;
    File printPort;
    File displayPort;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("devices").toFile();
        System.setProperty("stub.device.dir", dir.getPath());
        printPort = new File(dir, "ttyS1");
        displayPort = new File(dir, "ttyS3");
        SharedPreferencesUtil.putString("SYS_COM_PRINT_PORT", printPort.getPath());
        SharedPreferencesUtil.putString("SYS_COM_PRINT_BAUDRATE", "115200");
        SharedPreferencesUtil.putString("SYS_COM_DISPLAY_PORT", displayPort.getPath());
        SharedPreferencesUtil.putString("SYS_COM_DISPLAY_BAUDRATE", "2400");
        SharedPreferencesUtil.putString("PARENTSTOREID", "10");
    }

    private PrintDev onMachine(int type) {
        SharedPreferencesUtil.putString("MACHTYPE", String.valueOf(type));
        return PrintDev.reload(app);
    }

    private static void printSale(PrintDev printDev) {
        assertTrue(printDev.printTicket("F001", "30.00", "", "30.00", "0.00", null, PrintTicketsTest.orders(), null,
                false, "", "A8", 1, null));
    }

    private static String text(byte[] bytes) {
        return new String(bytes, PrintTicketsTest.GB2312);
    }

    private byte[] device(String name) throws Exception {
        File file = new File(dir, name + ".bin");
        return file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
    }

    private static void assertSaleTicket(byte[] bytes) {
        String t = text(bytes);
        assertTrue(t, t.contains("结算单"));
        assertTrue(t.contains("鱼                       30.00       1   30.00\n"));
        assertTrue(t.contains("[套]鸡腿"));
    }

    private static boolean endsWith(byte[] bytes, byte[] end) {
        if (bytes.length < end.length) {
            return false;
        }
        for (int i = 0; i < end.length; i++) {
            if (bytes[bytes.length - end.length + i] != end[i]) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void serialPortMachinesPrintToThePortInTheSettings() throws Exception {
        for (int type : new int[]{0, 1, 3, 4}) {
            printPort.delete();
            printSale(onMachine(type));
            byte[] bytes = Files.readAllBytes(printPort.toPath());
            assertSaleTicket(bytes);
            assertTrue(type + " cuts", type == 0 || endsWith(bytes, PrintDev.CMD_CUT));
        }
        // 0, 3 and 4 start the customer display: initialised and cleared
        assertEquals("1b400c", hex(Files.readAllBytes(displayPort.toPath())));
    }

    @Test
    public void gprinterMachinesPrintThroughGpDevice() throws Exception {
        printSale(onMachine(2));
        assertSaleTicket(device("GpDevice"));
        assertTrue(endsWith(device("GpDevice"), PrintDev.CMD_CUT));

        new File(dir, "GpDevice.bin").delete();
        SharedPreferencesUtil.putString("USBPRINTERTYPE", "1");
        printSale(onMachine(6));
        byte[] bytes = device("GpDevice");
        assertEquals("1b4501", hex(bytes).substring(0, 6));
        assertSaleTicket(bytes);
        assertTrue(text(bytes).endsWith("\n\n\n\u001dV\u0000"));

        // the preprint's pay QR code reaches the USB printer byte for byte
        new File(dir, "GpDevice.bin").delete();
        SharedPreferencesUtil.putString("PAYINTERFLAG", "1");
        SharedPreferencesUtil.putString("MAINMACHINE", "1");
        PrintDev printDev = onMachine(6);
        assertTrue(printDev.printTicket("F003", "30.00", "", "", "", null, PrintTicketsTest.orders(), null, true,
                "https://pay.example/o/F003", "A8", 1, null));
        String qr = "";
        for (byte[] b : printDev.getPrintPage("F003", "30.00", "", "", "", null, null, null, null, null, null,
                PrintTicketsTest.orders(), null, null, null, null, true, "https://pay.example/o/F003", "A8", 1, null)) {
            qr = hex(b).startsWith("1d7630") ? hex(b) : qr;
        }
        assertTrue(qr.length() > 100 && hex(device("GpDevice")).contains(qr));
    }

    @Test
    public void machineSixWithoutAUsbPrinterTypeAsksForOne() {
        printSale(onMachine(6));
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("请选择USB打印机类型!", toast.getText().toString());
    }

    static UsbDevice usbPrinter() {
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "config", 0, 50);
        config.setInterfaces(new Parcelable[]{printer});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 0, 0, 0, "XPrinter", "POS-80", "1.0",
                new UsbConfiguration[]{config}, "SN1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }

    /**
     * Keeps what goes out through a bulk transfer.
     */
    @Implements(UsbDeviceConnection.class)
    public static class RecordingUsbConnection extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            assertEquals(UsbConstants.USB_DIR_OUT, endpoint.getDirection());
            sent.write(buffer, 0, length);
            return length;
        }
    }

    @Test
    @Config(shadows = RecordingUsbConnection.class)
    public void xinYeUsbPrinterGetsThePageOverUsb() throws Exception {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        SharedPreferencesUtil.putString("USBPRINTERTYPE", "2");
        RecordingUsbConnection.sent.reset();
        printSale(onMachine(6));
        assertSaleTicket(RecordingUsbConnection.sent.toByteArray());
    }

    @Test
    public void machineNineOpensTheUsbPrinterAndPrints() throws Exception {
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        SharedPreferencesUtil.putString("USB_PORT_G360", "1");
        printSale(onMachine(9));
        byte[] bytes = device("PrinterInstance");
        assertEquals("1b40", hex(bytes).substring(0, 4));
        assertSaleTicket(bytes);
        assertTrue(text(bytes).endsWith("\n\n\n"));
    }

    @Test
    public void machineNineWithoutItsUsbPortSaysSoAndPrintsNothing() throws Exception {
        printSale(onMachine(9));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("USB打印设置：没有设置", ShadowToast.getTextOfLatestToast());
        assertEquals(0, device("PrinterInstance").length);
    }

    @Test
    public void bluetoothMachinePrintsToThePrinterAtItsAddress() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        SharedPreferencesUtil.putString("BLUETOOTH_EQUIPMENT_ADDR", "00:11:22:33:44:55");
        SharedPreferencesUtil.putString("SYSCOM_PRINT_BLANKLINE", "4");
        BluetoothSocket socket = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()
                .getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        final InputStream sink = shadowOf(socket).getOutputStreamSink();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                byte[] buf = new byte[1024];
                for (int n; (n = sink.read(buf)) > 0; ) {
                    received.write(buf, 0, n);
                }
            } catch (Exception ignored) {
                // the socket was closed after printing
            }
        });
        reader.start();
        printSale(onMachine(7));
        reader.join(5000);
        assertSaleTicket(received.toByteArray());
        assertTrue(text(received.toByteArray()).endsWith("谢谢惠顾\n\n\n\n\n"));
    }

    @Test
    public void printCheckPrintsATestTicketOnEachRealPort() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File other = new File(dir, "ttyS2");
        onMachine(0).printCheck(activity, new String[]{other.getPath(), "无设备"}, new String[]{"9600", "无设备"});
        String t = text(Files.readAllBytes(other.toPath()));
        assertTrue(t.contains("***测试小票***"));
        assertTrue(t.contains("串口:" + other.getPath() + "\n波特率:9600\n"));
        assertFalse(new File("无设备").exists());
    }

    @Test
    public void instanceIsKeptUntilReloadOrClose() {
        PrintDev first = onMachine(3);
        assertSame(first, PrintDev.getInstance(app));
        PrintDev second = PrintDev.reload(app);
        assertNotSame(first, second);
        PrintDev.close(app);
        PrintDev third = PrintDev.getInstance(app);
        assertNotNull(third);
        assertNotSame(second, third);
    }

    @Test
    public void showToastMsgShowsTheMessageInTheAppsToast() {
        PrintDev.showToastMsg(app, "打印机缺纸");
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv);
        assertEquals("打印机缺纸", toast.getText().toString());
    }

    @Test
    public void cashDrawerOpensOnEachMachineThatHasOne() throws Exception {
        for (int type : new int[]{0, 1, 3, 4}) {
            printPort.delete();
            assertTrue(onMachine(type).openKickOutCashDrawer());
            assertEquals(hex(DRAWER), hex(Files.readAllBytes(printPort.toPath())));
        }
        for (int type : new int[]{2, 6}) {
            new File(dir, "GpDevice.bin").delete();
            assertTrue(onMachine(type).openKickOutCashDrawer());
            assertEquals(hex(DRAWER), hex(device("GpDevice")));
        }
        assertTrue(onMachine(5).openKickOutCashDrawer());
        assertEquals(hex(DRAWER), hex(device("SunmiPrintDev")));

        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbPrinter(), true);
        SharedPreferencesUtil.putString("USB_PORT_G360", "1");
        PrintDev boxPrinter = onMachine(9);
        assertTrue(boxPrinter.openKickOutCashDrawer());
        assertTrue(boxPrinter.openKickOutCashDrawer());
        String gpio = text(device("Lztek"));
        assertTrue(gpio, gpio.equals("gpio 237=1\ngpio 237=0\n") || gpio.equals("gpio 237=0\ngpio 237=1\n"));

        assertFalse(onMachine(7).openKickOutCashDrawer());
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
