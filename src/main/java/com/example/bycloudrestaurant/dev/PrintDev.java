/*
 * Builds receipt, voucher, shift and reconciliation pages as lists of gb2312-encoded byte chunks,
 * then sends them to the printer driver that the configured machine type selects. Page builders
 * read paper size and layout switches from SharedPreferences. They pad columns by encoded byte
 * width through fillStr, getSpaceInfo and formatPrintLine, open with getHead and close with
 * getFooter, both of which vary by machine type. One PrintDev instance, created by getInstance,
 * runs the driver setup for the machine type once; reload and close drop it so the next
 * getInstance sets up again. Instance methods such as printData and openKickOutCashDrawer route to
 * the per-type driver, while static fields keep USB, GPIO and GpDevice handles across instances.
 */
package com.example.bycloudrestaurant.dev;

import android.app.Activity;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.bycloudrestaurant.R;
import com.example.bycloudrestaurant.application.ByCloundApplication;
import com.example.bycloudrestaurant.bean.BillAmt;
import com.example.bycloudrestaurant.bean.BillOrder;
import com.example.bycloudrestaurant.bean.HandworkBean;
import com.example.bycloudrestaurant.bean.ItemBean;
import com.example.bycloudrestaurant.bean.MallOrder;
import com.example.bycloudrestaurant.bean.MallOrderGoods;
import com.example.bycloudrestaurant.bean.MemberInfoBean;
import com.example.bycloudrestaurant.bean.MemberTypeBean;
import com.example.bycloudrestaurant.bean.PackageDishDetailBean;
import com.example.bycloudrestaurant.bean.PaymentBean;
import com.example.bycloudrestaurant.bean.PaymentDetail;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.bean.SaleMasterBean;
import com.example.bycloudrestaurant.bean.SalePracticeBean;
import com.example.bycloudrestaurant.db.GoodsDB;
import com.example.bycloudrestaurant.db.MemberTypeDB;
import com.example.bycloudrestaurant.dev.bluetoothservice.BtPrintUtils;
import com.example.bycloudrestaurant.dev.gprinter.PrintData;
import com.example.bycloudrestaurant.dev.kspos_40.KSPOS_CustomDisplay;
import com.example.bycloudrestaurant.dev.kspos_40.KSPOS_PrintData;
import com.example.bycloudrestaurant.dev.rictos.CustomDisplay;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.DateUtils;
import com.example.bycloudrestaurant.utils.GetNorNum;
import com.example.bycloudrestaurant.utils.GetQRCodeUtil;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.MathUtils;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;
import com.example.bycloudrestaurant.utils.StringUtils;
import com.example.bycloudrestaurant.utils.TLog;
import com.example.bycloudrestaurant.utils.getQrByteUtils;
import com.gprinterio.GpDevice;
import com.lztek.toolkit.Lztek;
import com.posin.device.SDK;
import com.printer.EscCommand;
import com.printer.sdk.PrinterInstance;
import com.printer.sdk.usb.USBPort;
import com.printsdk.cmd.PrintCmd;
import com.sunmi.printerhelper.utils.SunmiPrintDev;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.posprinter.utils.DataForSendToPrinterPos58;

public class PrintDev {
    /**
     * CMD_INIT is the first chunk of every page built here. CMD_CUT ends pages in getFooter for
     * machine types 1 to 4, and for types 0 and 7 when the cut setting is on; the GpDevice path in
     * printData appends it too.
     */
    public static final byte[] CMD_INIT = {0x1b, 0x40};
    public static final byte[] CMD_CUT = {0x1d, 0x56, 0x00};
    /**
     * Column widths, in gb2312 bytes, for formatPrintLine's name, price, quantity and total cells
     * per paper size. With the two-space separator, 80 mm gives 22+2+6+2+6+2+6 = 46 bytes. 58 mm
     * uses a one-space separator, so 13+1+4+1+4+1+4 = 28 bytes, which fits inside the 32 that
     * getPageSize gives for 58.
     */
    static PrintStyle PS80 = new PrintStyle(22, 6, 6, 6);
    static PrintStyle PS76 = new PrintStyle(18, 6, 6, 6);
    static PrintStyle PS58 = new PrintStyle(13, 4, 4, 4);
    /**
     * Alignment codes for fillStr. Only ALIGN_CENTER and ALIGN_LEFT are tested there, so
     * ALIGN_RIGHT or any other value right-aligns.
     */
    public static final int ALIGN_LEFT = 11;
    public static final int ALIGN_CENTER = 12;
    public static final int ALIGN_RIGHT = 13;
    /**
     * These are compared with the PRINT_PAPER_SIZE preference. Any other stored value falls back
     * to the 80 mm layout in every method here that reads it.
     */
    public static final String PAPER58 = "58";
    public static final String PAPER76 = "76";
    public static final String PAPER80 = "80";

    /**
     * Context given to the first getInstance call. Instance methods use it for database lookups,
     * USB access and toasts, so it stays referenced until the singleton is dropped.
     */
    Context ctx;
    /**
     * Every text line is encoded with this charset, and all width measuring (fillStr,
     * getSpaceInfo, subChineseString) counts bytes in it. A Chinese character therefore counts as
     * two columns and an ASCII character as one.
     */
    private static String encoding = "gb2312";
    private Handler handler = new Handler();
    /**
     * Driver handles set in getInstance for machine type 9 (myPrinter, mLztek, mUSBDevice) or on
     * each print for type 6 (gpDevice). Being static, they survive reload and close, which only
     * clear the instance.
     */
    public static PrinterInstance myPrinter;

    /**
     * Action of the broadcast PendingIntent passed with the USB permission request in getInstance
     * for machine type 9.
     */
    private static final String ACTION_USB_PERMISSION = "com.android.usb.USB_PERMISSION";
    private static Lztek mLztek;      //盒子打开钱箱用
    private static BluetoothDevice mDevice; //蓝牙
    /**
     * gpioport is the GPIO pin that openKickOutCashDrawer drives for machine type 9; getInstance
     * sets it to 237 on API 23 and above and to 245 below. G360cashbox is the level written next,
     * and it flips between 1 and 0 after each write.
     */
    public static  int gpioport=245;
    public static int G360cashbox = 1;
    public static GpDevice gpDevice;
    private static UsbDevice mUSBDevice;

    /**
     * Private, so instances only come from getInstance, which also runs the per-machine driver
     * setup.
     */
    private PrintDev(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Drops the cached instance and builds a fresh one, which re-runs driver setup and re-reads
     * parentstoreid. Returns null when setup fails, because getInstance then leaves instance null.
     */
    public static PrintDev reload(Context ctx) {
        if (instance != null) {
            instance = null;
        }
        PrintDev printDev = null;
        try {
            printDev = getInstance(ctx);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            System.out.println("reload 出现异常");
        }
        return printDev;
    }

    /**
     * Forgets the singleton so the next getInstance sets up again. For machine type 2 it first
     * calls PrintData.init once more. If that throws, the error is logged, and the instance is
     * still cleared because the assignment after the block runs in every case.
     */
    public static void close(Context ctx) {
        if (instance != null) {
            try {
                if (ByCloundApplication.getMachType() == 2) {
                    PrintData.init(ctx);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
                System.out.println("初始化异常");
                instance = null;
            }
        }
        instance = null;
    }

    /**
     * Process-wide singleton. It is null until getInstance succeeds, and it goes back to null on
     * reload, on close or after a failed setup.
     */
    static PrintDev instance;
    /**
     * Parent store id, read once when the instance is created. Member-type and goods-name lookups
     * in the page builders use it, so a changed PARENTSTOREID is only seen after reload or close.
     */
    String parentstoreid = SharedPreferencesUtil.getString("PARENTSTOREID", "");

    /**
     * Lazily creates the singleton and runs the one-time driver setup chosen by
     * ByCloundApplication.getMachType(). Any Exception during setup is logged and leaves instance
     * null, so the call returns null and the next call starts again from scratch. Once the
     * instance is set, later calls return it without looking at the machine type again, so a
     * change of type needs reload or close first.
     */
    public static PrintDev getInstance(Context ctx) {
        if (instance == null) {
            try {
                instance = new PrintDev(ctx);
                switch (ByCloundApplication.getMachType()) {
                    case 0://rictos
                        // Type 0 only opens the serial printer and customer display whose ports
                        // are configured. The string 无设备 is the stored default for no port chosen.
                        if (!getPrintPort().equals("无设备")) {
                            com.example.bycloudrestaurant.dev.rictos.PrintData.init();
                        }
                        if (!getDisplayPort().equals("无设备")) {
                            CustomDisplay.init();
                        }
                        break;
                    case 1:
                        // Throwable is caught rather than just Exception, so even an Error from
                        // SDK.init is logged and setup carries on with the instance kept.
                        try {
                            SDK.init(ctx);  //初始化 SDK
                        } catch (Throwable e) {
                            e.printStackTrace();
                            LogUtils.i("报错: " + e.getMessage());
                            DLLog.i("报错：", e.getMessage());
                        }
                        break;
                    case 2:
                        PrintData.init(ctx);
                        break;
                    case 3:
                        com.example.bycloudrestaurant.dev.rictos.PrintData.init();
                        CustomDisplay.init();
                        break;

                    case 4:
                        KSPOS_PrintData.init();
                        KSPOS_CustomDisplay.init();
                        break;
                    case 5://sunmi
                        break;
                    case 6:
                        if ("1".equals(SharedPreferencesUtil.getString("USBPRINTERTYPE", ""))) {
                        } else if ("1".equals(SharedPreferencesUtil.getString("USBPRINTERTYPE", ""))) {
                        }
                    case 7:
                        break;
                    case 9:
                        // Type 9 setup only runs when a port has been saved under USB_PORT_G360.
                        // Otherwise a toast reports the missing setting and no printer handle is
                        // made.
                        String usbPort = SharedPreferencesUtil.getString("USB_PORT_G360", "");
                        if (usbPort.length() != 0) {
                            //查找USB对应设备
                            UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
                            // Takes the first attached device that USBPort.isUsbPrinter accepts.
                            // The saved port string is only checked for being non-empty; it is
                            // never compared with the devices.
                            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();//获取usb列表
                            for (UsbDevice strDevice : deviceList.values()) {
                                if (USBPort.isUsbPrinter(strDevice)) {
                                    //有打印机连接
                                    mUSBDevice = strDevice;
                                    break;
                                }
                            }
                            // The cash-drawer GPIO pin depends on the Android API level: 23 or
                            // higher uses 237, lower levels use 245.
                            if (Build.VERSION.SDK_INT >= 23) {
                                gpioport = 237;
                            } else {
                                gpioport = 245;
                            }
                            // Lztek handle that openKickOutCashDrawer later uses to drive the GPIO
                            // pin for the drawer.
                            mLztek = Lztek.create(ctx);                 //盒子打开钱箱用
                            //连接打印机
                            myPrinter = PrinterInstance.getPrinterInstance(ctx, mUSBDevice, null);
                            UsbManager mUsbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
                            // If permission is already granted, the connection opens now.
                            // Otherwise the system is asked for permission through the broadcast
                            // intent, and this call does not open the connection.
                            boolean bol = mUsbManager.hasPermission(mUSBDevice);
                            if (bol) {
                                myPrinter.openConnection();
                            } else {
                                // The permission answer arrives as a broadcast carrying
                                // ACTION_USB_PERMISSION.
                                PendingIntent mPermissionIntent = PendingIntent.getBroadcast(ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
                                IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                                filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                                filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

                                mUsbManager.requestPermission(mUSBDevice, mPermissionIntent);
                            }

                        } else {
                            Toast.makeText(ctx, "USB打印设置：没有设置", Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            } catch (Exception e) {
                // Any Exception from driver setup discards the half-built instance, so a failed
                // start is retried on the next call.
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
                System.out.println("初始化异常");
                instance = null;
            }
            return instance;
        }
        return instance;
    }

    /**
     * Characters per line, used to centre titles and footer lines with fillStr. Machine type 1
     * always gets 48 whatever the paper. Otherwise 58 mm gives 32, 76 mm gives 40, and 80 mm or
     * any other value gives 42.
     */
    public static int getPageSize(String size) {
        if (ByCloundApplication.getMachType() == 1) {
            return 48;
        }
        if (PAPER58.equals(size)) {
            return 32;
        } else if (PAPER76.equals(size)) {
            return 40;
        } else if (PAPER80.equals(size)) {
            return 42;
        }
        return 42;
    }

    /**
     * Pads data with chr up to size bytes in gb2312. Text that is already size bytes or wider
     * comes back unchanged, and so does any text when the charset is unavailable. When centring,
     * the odd byte goes to the right: "收银对账" is 8 bytes, so with size 42 left = 17 and right = 42
     * - (8 + 17) = 17, while with size 41 left = 16 and right = 17.
     */
    public static String fillStr(String data, int size, int align, char chr) {
        int len = 0;
        try {
            len = data.getBytes(encoding).length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            return data;
        }
        if (len >= size) {
            return data;
        }
        String ret;
        if (align == ALIGN_CENTER) {
            int left = (size - len) / 2;
            int right = size - (len + left);
            ret = fill(left, chr) + data + fill(right, chr);
        } else if (align == ALIGN_LEFT) {
            ret = data + fill(size - len, chr);
        } else {
            ret = fill(size - len, chr) + data;
        }
        return ret;
    }

    /**
     * Returns chr repeated charNum times. A count of zero or less gives an empty string.
     */
    public static String fill(int charNum, char chr) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < charNum; i++) {
            ret.append(chr);
        }
        return ret.toString();
    }

    /**
     * Builds the member-card issue voucher. A null member gives a list holding only CMD_INIT. Any
     * exception while filling it is logged and the lines added so far are returned. No getFooter
     * call is made, so the page ends with three blank lines and no cut command.
     */
    public static List<byte[]> getPubMemberCard(MemberInfoBean memberinfo) {//发卡凭证打印
        List<byte[]> lst = new ArrayList<>();
        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        if (memberinfo != null) {
            try {
                String title = "会员发卡凭证";
                getHead(lst, title, size);
                String time = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
                // The issue time is taken when the page is built, and the operator is the cashier
                // currently set on the application.
                lst.add(("发卡时间:" + time + "\n").getBytes(encoding));
                lst.add(("操作员:" + ByCloundApplication.getInstance().getCashier() + "\n").getBytes(encoding));
                lst.add(formatPrintSplitLine().getBytes());
                String cardNo = memberinfo.getCardno();

                // The type name comes from the local member-type table, keyed by parent store and
                // type id. It is looked up before any member line is added, so a failure here
                // leaves only the header, time and operator lines.
                int typeid = memberinfo.getTypeid();
                MemberTypeBean memberTypeBean = new MemberTypeDB(ByCloundApplication.getInstance()).getMemberTypeBean(SharedPreferencesUtil.getString("PARENTSTOREID", ""), typeid + "");
                String typeName = memberTypeBean.getName();
                String sex = memberinfo.getSex();
                double xuzhi = memberinfo.getRechargeamt();//余额
                double sellMoney = memberinfo.getAppamt();
                String name = memberinfo.getCardname();
                String mobilephone = memberinfo.getMobile();
                String birthday = memberinfo.getBirthday();
                if (StringUtils.isNotBlank(cardNo)) {
                    String line = "会员卡号：" + cardNo + "\n";
                    lst.add(line.getBytes(encoding));
                }
                if (StringUtils.isNotBlank(name)) {
                    String line = "会员姓名：" + name + "\n";
                    lst.add(line.getBytes(encoding));
                }
                // The type and phone lines print whenever a card number is present, even if the
                // type name or phone is empty.
                if (StringUtils.isNotBlank(cardNo)) {
                    String line = "会员类型：" + typeName + "\n";
                    lst.add(line.getBytes(encoding));
                }
                if (StringUtils.isNotBlank(cardNo)) {
                    String line = "会员手机号：" + mobilephone + "\n";
                    lst.add(line.getBytes(encoding));
                }
                if (StringUtils.isNotBlank(sex)) {
                    String line = "会员性别：" + sex + "\n";
                    lst.add(line.getBytes(encoding));
                }
                if (StringUtils.isNotBlank(birthday)) {
                    String line = "会员生日：" + birthday + "\n";
                    lst.add(line.getBytes(encoding));
                }

                // Status always prints as issued, and both balances are formatted to two decimals
                // by GetNorNum.
                String line = "会员状态：" + "已发行" + "\n";
                lst.add(line.getBytes(encoding));
                line = "储卡余额：" + GetNorNum.getNormalAmount(xuzhi, 2) + "\n";
                lst.add(line.getBytes(encoding));
                line = "售卡余额：" + GetNorNum.getNormalAmount(sellMoney, 2) + "\n";
                lst.add(line.getBytes(encoding));

                lst.add(formatPrintSplitLine().getBytes());
                lst.add("谢谢惠顾\n".getBytes(encoding));
                lst.add("\n".getBytes(encoding));
                lst.add("\n".getBytes(encoding));
                lst.add("\n".getBytes(encoding));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
        }
        return lst;
    }

    /**
     * 会员充值凭证
     */
    public static List<byte[]> getMemcharge(String membername, String membercode,
                                            String memberphone, String rechargemoney,
                                            String sendmoney, float nowmoney, String paymethod,
                                            String operator) {
        // Builds the recharge voucher from strings the caller has already formatted. Only nowmoney
        // is a float, and it prints as Java's default float text rather than with two decimals.
        // Like the card voucher, the page ends with blank lines and gets no footer, so no cut
        // command is added.
        List<byte[]> lst = new ArrayList<>();
        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        String title = "会员卡充值凭证";
        getHead(lst, title, size);
        lst.add(formatPrintSplitLine().getBytes());
        // The recharge time is taken when the page is built, not passed in, so a reprint shows the
        // reprint time.
        String now = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
        try {
            String line = "会员姓名：" + membername + "\n";
            lst.add(line.getBytes(encoding));
            line = "会员号：" + membercode + "\n";
            lst.add(line.getBytes(encoding));
            line = "手机号码：" + memberphone + "\n";
            lst.add(line.getBytes(encoding));
            line = "充值金额：" + rechargemoney + "\n";
            lst.add(line.getBytes(encoding));
            line = "赠送金额：" + sendmoney + "\n";
            lst.add(line.getBytes(encoding));
            line = "会员余额：" + nowmoney + "\n";
            lst.add(line.getBytes(encoding));
            line = "付款方式：" + paymethod + "\n";
            lst.add(line.getBytes(encoding));
            line = "充值时间：" + now + "\n";
            lst.add(line.getBytes(encoding));
            line = "操作员：" + operator + "\n";
            lst.add(line.getBytes(encoding));

            lst.add(formatPrintSplitLine().getBytes());
            lst.add("\n".getBytes(encoding));
            lst.add("\n".getBytes(encoding));
            lst.add("\n".getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }

        return lst;
    }

    /**
     * Builds the mobile-mall order slip. The store line, order number, user name, contact and
     * address appear only when the application has a non-blank store name. Column padding comes
     * from getSpace (22 bytes) and getPrice (6 bytes), measured on the printed strings themselves.
     */
    public static List<byte[]> getMallPrintPage(MallOrder mallorder) {
        List<byte[]> lst = new ArrayList<>();
        lst.add(CMD_INIT);
        String store = ByCloundApplication.getInstance().getStoreName();
        if (StringUtils.isNotBlank(store)) {
            try {
                String line = "  " + store + "            " + "移动商城订单" + "  " + "\n";
                lst.add(line.getBytes(encoding));
                line = "  单号:" + mallorder.getOrderno() + "        用户名:" + mallorder.getUsername() + "\n";
                lst.add(line.getBytes(encoding));
                line = "联系方式 :" + mallorder.getContact() + "\n";
                lst.add(line.getBytes(encoding));
                line = "地址:" + mallorder.getAddress() + "\n";
                lst.add(line.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
        }
        String now = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
        try {
            lst.add((now + "\n").getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        lst.add(formatPrintSplitLine().getBytes());
        // Header row: the name is padded to 22 bytes, followed by price, quantity and subtotal.
        // The price padding comes after the value, while quantity and subtotal are padded in
        // front, so those two right-align within 6 bytes.
        String title = "商品名" + getSpace("商品名") + "  " + "价格" + getPrice("价格") + " " + "数量" + getPrice("数量") + "   " + "小计" + "\n";
        try {
            lst.add(title.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        lst.add(formatPrintSplitLine().getBytes());
        List<MallOrderGoods> orders = mallorder.getGoodsList();
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                MallOrderGoods bo = orders.get(i);
                // A price printing as 12.5 (4 bytes) becomes "12.5" plus 2 spaces, and quantity 3
                // becomes 5 spaces then "3". A value of 6 bytes or more gets no padding and pushes
                // the rest of the row to the right.
                String line = bo.goodsname
                        + getSpace(bo.goodsname) + "  " + bo.price + getPrice((bo.price) + "")
                        + "  " + getPrice((bo.goodsnum) + "")
                        + bo.goodsnum + "  " + getPrice((bo.totalprice) + "")
                        + bo.totalprice + "\n";
                TLog.i("line:" + line);
                try {
                    lst.add(line.getBytes(encoding));
                    TLog.i("line:" + line);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }
            }
        }
        lst.add(formatPrintSplitLine().getBytes());
        try {
            String line = "总金额:" + mallorder.getOrderamount() + "\n";
            lst.add(line.getBytes(encoding));
            lst.add(formatPrintSplitLine().getBytes());
            // The closing line is indented with literal spaces rather than fillStr, so it does not
            // follow the paper width.
            lst.add("                          谢谢惠顾\n".getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        getFooter(lst);
        return lst;
    }

    /**
     * Lays out up to four cells by position: cell 0 is cut to the name width by subChineseString
     * and padded on the right, and cells 1 to 3 are padded on the left, so they right-align; any
     * further cells are ignored. An empty cell, as when a column is switched off, still takes its
     * full width as spaces. A three-argument call fills the name, price and quantity widths. No
     * arguments give an empty string. On 80 mm, ("可乐", "3.00", "2", "6.00") gives 可乐 + 18 spaces,
     * 2 spaces, 2 spaces + 3.00, 2 spaces, 5 spaces + 2, 2 spaces, 2 spaces + 6.00.
     */
    public static String formatPrintLine(String... data) {
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        String split = "  ";
        String output = "";
        if (data != null) {
            PrintStyle ps = PS80;
            if (PAPER80.equals(paper)) {
                ps = PS80;
            } else if (PAPER76.equals(paper)) {
                ps = PS76;
            } else if (PAPER58.equals(paper)) {
                ps = PS58;
                split = " ";
            }
            for (int i = 0; i < data.length; i++) {
                String name = data[i];
                if (i == 0) { //name
                    name = subChineseString(name, ps.nameWidth);
                    String space = getSpaceInfo(name, ps.nameWidth);
                    output += name + space + split;
                } else if (i == 1) {//price
                    String price = getSpaceInfo(name, ps.priceWidth) + name;
                    output += price + split;
                } else if (i == 2) {//num
                    String num = getSpaceInfo(name, ps.numWidth) + name;
                    output += num + split;
                } else if (i == 3) {//total
                    String total = getSpaceInfo(name, ps.totalWidth) + name;
                    output += total;
                }
            }
        }
        return output;
    }

    /**
     * Returns a line of spaces, shorter for 58 mm. The 80 mm, 76 mm and default strings are
     * identical.
     */
    public static String formatPrintSpace() {
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        String str = "                       \n";
        if (PAPER80.equals(paper)) {
            str = "                       \n";
        } else if (PAPER76.equals(paper)) {
            str = "                       \n";
        } else if (PAPER58.equals(paper)) {
            str = "            \n";
        }
        return str;
    }

    /**
     * Dashed separator sized per paper: the 80 mm and default line is the longest, 76 mm is
     * shorter and 58 mm is shortest. Callers encode it with getBytes() and no charset, which gives
     * the same bytes here because dashes and the newline are ASCII.
     */
    public static String formatPrintSplitLine() {
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        String str = "------------------------------------------------\n";
        if (PAPER80.equals(paper)) {
            str = "------------------------------------------------\n";
        } else if (PAPER76.equals(paper)) {
            str = "--------------------------------------------\n";
        } else if (PAPER58.equals(paper)) {
            str = "--------------------------------\n";
        }
        return str;
    }

    /**
     * Builds the cashier reconciliation page: per-payment counts and amounts, optional dish and
     * category tables, then order, expense and refund totals, the recharge breakdown and the
     * footer. Payment and total amounts go through MathUtils.getFormat2. An encoding failure is
     * logged and skips only the rest of the try block it happens in; the remaining sections are
     * still built.
     */
    public static List<byte[]> PrintCashierTicket(String storeninfo, String userid, String cashierchecktime, String firsttime,
                                                  String lasttime, int cash_number, double cash_amount, int bank_number,
                                                  double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number,
                                                  double zhifubao_amount, int valuecard_number, double valuecard_amount,
                                                  int other_number, double other_amount, int returnmoney_number, double returnmoney_amount,
                                                  int order_number, double order_amount, int reject_number, double reject_amount,
                                                  double recharge_total_amount, double recharge_cash_amount,
                                                  double recharge_bank_amount, double recharge_weixin_amount,
                                                  double recharge_zhifubao_amount, double recharge_other_amount,
                                                  ArrayList<SaleDetailBean> dishList, ArrayList<ItemBean> categoryList) {
        List<byte[]> lst = new ArrayList<>();
        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        try {
            String title = fillStr("收银对账", size, ALIGN_CENTER, ' ');
            lst.add(title.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        lst.add(formatPrintSplitLine().getBytes());
        try {
            String line = "营业门店:" + storeninfo + "\n";
            lst.add(line.getBytes(encoding));
            line = "收银员:" + userid + "\n";
            lst.add(line.getBytes(encoding));
            line = "对账日期:" + cashierchecktime + "\n";
            lst.add(line.getBytes(encoding));
            line = "首笔时间:" + firsttime + "\n";
            lst.add(line.getBytes(encoding));
            line = "末笔时间:" + lasttime + "\n";
            lst.add(line.getBytes(encoding));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        lst.add(formatPrintSplitLine().getBytes());

        try {
            String line = "现金\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + cash_number + "       金额: " + MathUtils.getFormat2(cash_amount) + "\n";
            lst.add(line.getBytes(encoding));
            line = "银行卡\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + bank_number + "       金额: " + MathUtils.getFormat2(bank_amount) + "\n";
            lst.add(line.getBytes(encoding));
            line = "微信\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + weixin_number + "       金额: " + MathUtils.getFormat2(weixin_amount) + "\n";
            lst.add(line.getBytes(encoding));
            line = "支付宝\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + zhifubao_number + "       金额: " + MathUtils.getFormat2(zhifubao_amount) + "\n";
            lst.add(line.getBytes(encoding));
            line = "会员卡\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + valuecard_number + "       金额: " + MathUtils.getFormat2(valuecard_amount) + "\n";
            lst.add(line.getBytes(encoding));
            line = "其他支付\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + other_number + "       金额:" + MathUtils.getFormat2(other_amount) + "\n";
            lst.add(line.getBytes(encoding));
            lst.add(formatPrintSplitLine().getBytes());
            if (dishList != null) {
                // The three cells fill the name, price and quantity widths of formatPrintLine, so
                // the quantity sits in the price cell and the amount in the quantity cell. The
                // leading spaces on the values and on "  金额" move them within those right-aligned
                // cells.
                String title1 = formatPrintLine("菜品名", "数量", "  金额") + "\n";
                try {
                    lst.add(title1.getBytes(encoding));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }
                for (SaleDetailBean bo : dishList) {

                    String name = bo.getName();
                    // Set dishes get the [套] prefix before the length test, so the prefix counts
                    // toward the limit. A name longer than 7 characters (counted as chars, not
                    // bytes) goes on its own line, and the figures follow on a row whose name cell
                    // is empty.
                    if (bo.suitflag == 1) {
                        name = "[套]" + name;
                    }
                    String line1 = "";
                    if (name.length() > 7) {//菜品名 、数量
                        name += "\n";
                        line1 = name + formatPrintLine("", "   " + MathUtils.getFormatPlainString(bo.getQty()), "   " + MathUtils.getFormat2(bo.getRramt())) + "\n";
                    } else {
                        line1 = formatPrintLine(name, "   " + MathUtils.getFormatPlainString(bo.getQty()), "   " + MathUtils.getFormat2(bo.getRramt())) + "\n";
                    }
                    TLog.i("line:" + line1);
                    try {
                        lst.add(line1.getBytes(encoding));
                        TLog.i("line:" + line1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LogUtils.i("报错: " + e.getMessage());
                        DLLog.i("报错：", e.getMessage());
                    }
                }
                lst.add(formatPrintSplitLine().getBytes());
            }
            //类别对账
            if (categoryList != null) {
                // Category rows use the same three-cell layout with ItemBean's name, count and
                // total. Long category names are not wrapped; subChineseString cuts them to the
                // name width.
                String title1 = formatPrintLine("类别", "数量", "  金额") + "\n";
                try {
                    lst.add(title1.getBytes(encoding));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }
                for (ItemBean bo : categoryList) {

                    String line1 = "";
                    line1 = formatPrintLine(bo.getItem_name(), "   " + MathUtils.getFormatPlainString(bo.getItem_number()), "   " + MathUtils.getFormat2(bo.getItem_total())) + "\n";
                    TLog.i("line:" + line1);
                    try {
                        lst.add(line1.getBytes(encoding));
                        TLog.i("line:" + line1);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        LogUtils.i("报错: " + e.getMessage());
                        DLLog.i("报错：", e.getMessage());
                    }
                }
                lst.add(formatPrintSplitLine().getBytes());
            }
            line = "订单总\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + order_number + "       金额: " + MathUtils.getFormat2(order_amount) + "\n";
            lst.add(line.getBytes(encoding));
            line = "支出总\n";
            lst.add(line.getBytes(encoding));
            line = "笔数:" + returnmoney_number + "       金额: " + MathUtils.getFormat2(returnmoney_amount) + "\n";
            lst.add(line.getBytes(encoding));
            // With no refunds, a fixed message replaces the refund figures. Otherwise
            // reject_amount is negated before formatting, so a stored -12.5 reaches getFormat2 as
            // 12.5.
            if (reject_number == 0) {
                line = "退款笔数:" + "无退款订单！" + "\n";
                lst.add(line.getBytes(encoding));
                line = "退款金额：" + "退款金额为 0.00！" + "\n";
                lst.add(line.getBytes(encoding));
            } else {
                line = "退款总\n";
                lst.add(line.getBytes(encoding));
                line = "笔数:" + reject_number + "       金额: " + MathUtils.getFormat2(-reject_amount) + "\n";
                lst.add(line.getBytes(encoding));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        lst.add(formatPrintSplitLine().getBytes());
        // The recharge section appears only when the total is non-zero, and its figures print as
        // raw doubles, so 100.0 shows as 100.0. A zero total prints a centred no-recharge notice
        // instead.
        if (recharge_total_amount != 0){
            try {

                String line = "充值上交总金额:" + recharge_total_amount + "\n";
                lst.add((line + "\n").getBytes(encoding));
                line = "现金充值:" + recharge_cash_amount + "\n";
                lst.add(line.getBytes(encoding));
                line = "银行卡充值:" + recharge_bank_amount + "\n";
                lst.add(line.getBytes(encoding));
                line = "支付宝充值:" + recharge_zhifubao_amount + "\n";
                lst.add(line.getBytes(encoding));
                line = "微信充值:" + recharge_weixin_amount + "\n";
                lst.add(line.getBytes(encoding));
                line = "其他充值:" + recharge_other_amount + "\n\n\n";
                lst.add(line.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
            }else {
            try {
                String title1 = fillStr("无相应充值记录！", size, ALIGN_CENTER, ' ');
                lst.add(title1.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }

        }

        getFooter(lst);
        return lst;
    }

    /**
     * Appends end-of-page bytes for the machine type. Types 1 to 4 get a newline and CMD_CUT. Type
     * 7 feeds SYSCOM_PRINT_BLANKLINE newlines (none if 0 or unparsable) and cuts only when
     * SYSCOM_PRINT_CUTPAPER is 1. Type 0 always feeds one line and cuts by the same setting. Type
     * 9 gets three newlines and no cut, and types such as 5 or 6 get nothing here.
     */
    private static void getFooter(List<byte[]> lst) {
        try {
            if (ByCloundApplication.getMachType() == 1) {
                lst.add("\n".getBytes(encoding));
                lst.add(CMD_CUT);
            } else if (ByCloundApplication.getMachType() == 2) {
                lst.add("\n".getBytes(encoding));
                lst.add(CMD_CUT);
            } else if (ByCloundApplication.getMachType() == 3) {
                lst.add("\n".getBytes(encoding));
                lst.add(CMD_CUT);
            } else if (ByCloundApplication.getMachType() == 4) {
                lst.add("\n".getBytes(encoding));
                lst.add(CMD_CUT);
            }else if (ByCloundApplication.getMachType() == 7) {
                //蓝牙打印 按设置走纸后剪纸
                StringBuilder ss = new StringBuilder();
                int printBlankLine = getPrintBlankLine();
                for (int i = 0; i < printBlankLine; i++) {
                    ss.append("\n");
                }
                // The length check keeps an empty chunk out of the list when zero blank lines are
                // set.
                if (ss.length() > 0) {
                    lst.add(ss.toString().getBytes(encoding));
                }
                boolean printCut = getPrintCut();
                if (printCut) {
                    lst.add(CMD_CUT);
                }
            } else if (ByCloundApplication.getMachType() == 9) {
                lst.add("\n\n\n".getBytes("gb2312"));
            }else if (ByCloundApplication.getMachType() == 0) {
                //rictos 固定走纸一行，按设置剪纸
                StringBuilder ss = new StringBuilder();
                int printBlankLine = 1;
                for (int i = 0; i < printBlankLine; i++) {
                    ss.append("\n");
                }
                if (ss.length() > 0) {
                    lst.add(ss.toString().getBytes(encoding));
                }
                boolean printCut = getPrintCut();
                if (printCut) {
                    lst.add(CMD_CUT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
    }

    /**
     * Adds the PrintCmd library's feed, cut and clean commands as three chunks in that order,
     * passing ifeedline to the feed command.
     */
    private static void PrintFeedCutpaper(int ifeedline, List<byte[]> lst) {
        lst.add(PrintCmd.PrintFeedline(ifeedline));
        lst.add(PrintCmd.PrintCutpaper(0));
        lst.add(PrintCmd.SetClean());
    }

    /**
     * Adds a title. Type 2 first gets an extra newline. When TABLENO_BIG is 1, the title is
     * prefixed with the bold, enlarged and centre-align command bytes; otherwise fillStr centres
     * it to size. Both paths add a blank line after it. If encoding fails, the catch tries once
     * more to add the plain title bytes.
     */
    private  static void getHead(List<byte[]> lst, String title, int size) {
        try {
            if (ByCloundApplication.getMachType() == 2) {
                lst.add("\n".getBytes(encoding));
            }
            if (getPrintTitleBig()) {
                // Each helper returns a new array, so overwriting fontBig and fontNormal for
                // machine type 1 changes only this call's copies and never what other callers
                // receive.
                byte[] fontBig = fontBig();
                byte[] boldOn = boldOn();
                byte[] boldOff = boldOff();
                byte[] fontNormal = fontNormal();
                byte[] alignCenter = alignCenter();
                byte[] alignLeft = alignLeft();
                if (ByCloundApplication.getMachType() == 1) {
                    fontBig[0] = 0x1d;
                    fontBig[1] = 0x21;
                    fontBig[2] = 0x11;
                    fontNormal[0] = 0x1d;
                    fontNormal[1] = 0x21;
                    fontNormal[2] = 0x00;
                }
                try {
                    // The command bytes are turned into text so they can be joined to the title
                    // and encoded in one pass. All of them are below 0x80, which gb2312 maps one
                    // byte to one character and back, so the printer receives them unchanged.
                    title = new String(boldOn, encoding) + new String(fontBig, encoding) + new String(alignCenter, encoding) + title + "\n";
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                lst.add(title.getBytes(encoding));
                lst.add("\n".getBytes(encoding));
            } else {
                title = fillStr(title, size, ALIGN_CENTER, ' ');
                lst.add(title.getBytes(encoding));
                lst.add("\n".getBytes(encoding));
            }
        } catch (UnsupportedEncodingException e1) {
            try {
                lst.add(title.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
        }
    }

    /**
     * Styles a title the same way as the enlarged branch of getHead. The difference is that the
     * normal-size and bold-off bytes follow the title, so only the title prints large. Without
     * TABLENO_BIG, the title with its newline is centred by fillStr, which counts the newline as
     * one byte of width.
     */
    public static void getTableSize(List<byte[]> lst, String title, int size) {
        try {
            if (getPrintTitleBig()) {
                byte[] fontBig = fontBig();
                byte[] boldOn = boldOn();
                byte[] boldOff = boldOff();
                byte[] fontNormal = fontNormal();

                if (ByCloundApplication.getMachType() == 1) {
                    fontBig[0] = 0x1d;
                    fontBig[1] = 0x21;
                    fontBig[2] = 0x11;
                    fontNormal[0] = 0x1d;
                    fontNormal[1] = 0x21;
                    fontNormal[2] = 0x00;
                }
                try {
                    title = new String(boldOn, encoding) + new String(fontBig, encoding) + title + "\n" + new String(fontNormal, encoding) + new String(boldOff, encoding);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                lst.add(title.getBytes(encoding));
            } else {
                title = fillStr(title + "\n", size, ALIGN_CENTER, ' ');
                lst.add(title.getBytes(encoding));
            }
        } catch (UnsupportedEncodingException e1) {
            try {
                lst.add(title.getBytes(encoding));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
        }
    }

    /**
     * Returns the spaces needed to pad name to size bytes in gb2312. Null counts as empty, and
     * text already size bytes or longer gets no spaces. If the charset fails, bs stays null and no
     * padding is returned. Example: "可乐" is 4 bytes, so size 6 gives 2 spaces.
     */
    public static String getSpaceInfo(String name, int size) {
        if (name == null)
            name = "";
        byte[] bs = null;
        try {
            bs = name.getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        String space = "";
        int sl = 0;
        if (bs != null) {
            sl = size - bs.length;
        }
        for (int i = 0; i < sl; i++) {
            space += " ";
        }
        return space;
    }

    /**
     * Padding to the 6-byte price and quantity cells of the mall slip.
     */
    public static String getPrice(String priceStr) {
        return getSpaceInfo(priceStr, 6);
    }

    /**
     * Padding to the 22-byte cell used for mall item names and for the shift record's time and
     * cashier.
     */
    public static String getSpace(String str) {
        return getSpaceInfo(str, 22);
    }

    /**
     * 按字节截断字符串，不拆开半个中文字符
     */
    public static String subChineseString(String data, int endIndex) {
        // Bytes from endIndex onward are blanked to spaces. Then only the high-bit bytes (negative
        // as Java bytes) among the first endIndex are counted. In gb2312 a Chinese character is
        // two such bytes, so an odd count means the cut fell inside a character, and its first
        // byte at endIndex - 1 is blanked too. Trailing spaces are trimmed afterwards. Example
        // with endIndex 22: "A" plus twelve Chinese characters is 25 bytes; the first 22 contain
        // 21 high bytes, so the result is "A" plus ten characters.
        String lastStr = "";
        try {
            int sum = 0;
            byte[] mData = data.getBytes(encoding);
            for (int i = 0; i < mData.length; i++) {
                if (i >= endIndex) {
                    mData[i] = (byte) 0x20;
                }
                if (mData[i] < 0) {
                    sum += 1;
                }
            }
            if (sum % 2 != 0 && sum >= 0) {
                mData[endIndex - 1] = (byte) 0x20;
            }
            lastStr = new String(mData, encoding);
            lastStr = lastStr.trim();
        } catch (Exception e) {
            // On any failure the result stays an empty string, so the name cell prints blank.
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return lastStr;
    }

    /**
     * Serial printer port. The default 无设备 means none was chosen, and getInstance,
     * openKickOutCashDrawer and printData compare against that exact string.
     */
    public static String getPrintPort() {
        return SharedPreferencesUtil.getString("SYS_COM_PRINT_PORT", "无设备");
    }

    public static String getPrintbaudrate() {
        return SharedPreferencesUtil.getString("SYS_COM_PRINT_BAUDRATE", "0");
    }

    public static String getDisplayPort() {
        return SharedPreferencesUtil.getString("SYS_COM_DISPLAY_PORT", "无设备");
    }

    public static String getDisplaybaudrate() {
        return SharedPreferencesUtil.getString("SYS_COM_DISPLAY_BAUDRATE", "");
    }

    /**
     * USB printer model read by printData for type 6: 1 uses GpDevice, 2 uses the direct USB path.
     */
    public static String getSelectUsbPrinter() {
        return SharedPreferencesUtil.getString("USBPRINTERTYPE", "");
    }

    /**
     * Blank lines fed before the cut on type 7 pages. A missing or unparsable value gives 0.
     */
    public static int getPrintBlankLine() {
        try {
            String line = SharedPreferencesUtil.getString("SYSCOM_PRINT_BLANKLINE", "0");
            int iLine = Integer.parseInt(line);
            return iLine;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            return 0;
        }
    }

    /**
     * Number of copies printed by printTicket and PrintCheckTicket. The default is 1, and an
     * unparsable value gives 0.
     */
    public static int getPrintPageCount() {
        try {
            String line = SharedPreferencesUtil.getString("COM_PRINT_PAGECOUNT", "1");
            int iLine = Integer.parseInt(line);
            return iLine;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            return 0;
        }
    }

    /**
     * Only the exact string 1 turns cutting on; any other value, null included, leaves it off.
     */
    public static boolean getPrintCut() {
        try {
            String isCut = SharedPreferencesUtil.getString("SYSCOM_PRINT_CUTPAPER", "0");
            if (isCut == null) {
                isCut = "";
            }
            if ("1".equals(isCut)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return false;
    }

    /**
     * The same TABLENO_BIG switch enlarges the titles in getHead and getTableSize and the
     * table-number line in the receipt builders.
     */
    public static boolean getPrintTitleBig() {
        return "1".equals(SharedPreferencesUtil.getString("TABLENO_BIG", "0"));
    }

    /**
     * Each byte helper builds a new three-byte array on every call, so callers may change the
     * result; getHead and getTableSize do this for machine type 1.
     */
    public static byte[] fontBig() {
        byte[] fontsize2 = {0x1b, 0x21, 42};
        return fontsize2;
    }

    public static byte[] fontNormal() {
        byte[] fontsize2 = {0x1b, 0x21, 0};
        return fontsize2;
    }

    public static byte[] boldOn() {
        byte[] codes = {0x1b, 0x45, 0xf};
        return codes;
    }

    public static byte[] boldOff() {
        byte[] codes = {0x1b, 0x45, 0};
        return codes;
    }

    /**
     * The three alignment helpers differ only in their last byte: 0, 1 or 2.
     */
    public static byte[] alignLeft() {
        byte[] bytes = new byte[3];
        bytes[0] = 0x1b;
        bytes[1] = 0x61;
        bytes[2] = 0;
        return bytes;
    }

    public static byte[] alignCenter() {
        byte[] bytes = new byte[3];
        bytes[0] = 0x1b;
        bytes[1] = 0x61;
        bytes[2] = 1;
        return bytes;
    }

    public static byte[] alignRight() {
        byte[] bytes = new byte[3];
        bytes[0] = 0x1b;
        bytes[1] = 0x61;
        bytes[2] = 2;
        return bytes;
    }


    /**
     * Shows a long toast built from the common_toast layout, centred horizontally with a y offset
     * of -10. printData uses it when no type 6 USB model is chosen.
     */
    public static void showToastMsg(Context ctx, String msg) {
        View layout = LayoutInflater.from(ctx).inflate(R.layout.common_toast, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_tv);
        text.setText(msg);
        Toast toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, -10);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * 打印移动商城订单
     */
    public boolean printMallOrder(MallOrder mallOrder) {
        // Passes back printData's result. A null order prints nothing and gives false.
        boolean result = false;
        if (mallOrder != null) {
            List<byte[]> lst = getMallPrintPage(mallOrder);
            result = printData(lst);
        }
        return result;
    }

    /**
     * 打印交班记录
     */
    public boolean printHandWorkRecord(ArrayList<HandworkBean> list) {
        // A null list prints nothing and returns false. An empty list still prints the title,
        // header row and footer.
        boolean result = false;
        if (list != null) {
            List<byte[]> lst = getHandWorkRecord(list);
            result = printData(lst);
        }
        return result;
    }

    /**
     * Builds the shift-change record: a title, a header row, then one row per handover with the
     * time and cashier each padded to 22 bytes. The chunk after the header row comes from
     * formatPrintLine with no cells, so it is empty. The loop encodes with Charset.forName, so no
     * checked encoding exception has to be caught there.
     */
    public List<byte[]> getHandWorkRecord(ArrayList<HandworkBean> list) {
        List<byte[]> lst = new ArrayList<>();
        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        getHead(lst, "交班单", size);
        lst.add(formatPrintSplitLine().getBytes());
        String title = ("交班时间" + getSpace("交班时间")) + "交班人" + "\n";
        TLog.i("title:" + title);
        try {
            lst.add(title.getBytes(encoding));
            lst.add(formatPrintLine().getBytes());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        for (HandworkBean bo : list) {
            String line = bo.getCreatetime() + getSpace(bo.getCreatetime())
                    + bo.getCashier() + getSpace(bo.getCashier())
                    + "\n";
            lst.add(line.getBytes(Charset.forName(encoding)));
            TLog.i("line:" + line);
        }
        lst.add(formatPrintSplitLine().getBytes());
        getFooter(lst);
        return lst;
    }

    /**
     * Opens the cash drawer through the driver of the machine type. Types 1 to 4 return the
     * driver's own result, type 1 being called with argument 2. Type 0 uses the serial driver only
     * when a port is set. Types with no case here return false.
     */
    public boolean openKickOutCashDrawer() {
        boolean isSuccess = false;
        switch (ByCloundApplication.getMachType()) {
            case 1:
                return com.example.bycloudrestaurant.dev.posin.PrintData.openKickOutCashDrawer(2);
            case 2:
                return PrintData.openKickOutCashDrawer();
            case 3:
                return com.example.bycloudrestaurant.dev.rictos.PrintData.openKickOutCashDrawer();
            case 4:
                return KSPOS_PrintData.openKickOutCashDrawer();
            case 0://rictos
                if (!getPrintPort().equals("无设备")) {
                    return com.example.bycloudrestaurant.dev.rictos.PrintData.openKickOutCashDrawer();
                }
            // The machine-type checks in cases 5 and 6 matter because case 0 without a port falls
            // through into them. For type 0 both checks fail and control reaches the GPIO code of
            // case 9.
            case 5:
                if (ByCloundApplication.getMachType() == 5) {//sunmi
                    return SunmiPrintDev.openSunmiKickOutCashDrawer();
                }
            case 6:

                if (ByCloundApplication.getMachType() == 6) {
                    return PrintData.openKickOutCashDrawer();
                }

            // Enables the GPIO pin, sets it to output and writes the stored level, then flips
            // G360cashbox, so successive calls alternate between writing 1 and 0. Returns false
            // when Lztek was never created or the pin cannot be enabled.
            case 9:
                if (mLztek != null) {
                    boolean status = mLztek.gpioEnable(gpioport);
                    if (!status) {
                        return false;
                    }
                    mLztek.setGpioOutputMode(gpioport);
                    mLztek.setGpioValue(gpioport, G360cashbox);
                    if (G360cashbox == 1) {
                        G360cashbox = 0;
                    } else {
                        G360cashbox = 1;
                    }
                    return true;
                } else {
                    return false;
                }
        }

        return isSuccess;
    }

    /**
     * Prints COM_PRINT_PAGECOUNT copies of the receipt from getPrintPage. Each chunk, command
     * bytes included, is logged decoded as gb2312 between marker lines. paytype becomes
     * getPrintPage's flag, so 1 gives a settlement slip and any other value a return slip when no
     * custom title is set. Returns true whatever printData reports.
     */
    public boolean printTicket(String flownumber, String sumPrice, String srcAmount, String recePrice,
                               String chePrice, MemberInfoBean memberinfo,
                               ArrayList<BillOrder> orders, ArrayList<PaymentBean> ticket, boolean ispreprint,
                               String payUrl, String tableno, int paytype, BillAmt billamt) {
        int numPage = getPrintPageCount();
        for (int x = 0; x < numPage; x++) {
            List<byte[]> lst = null;
            try {
                lst = getPrintPage(flownumber, sumPrice, srcAmount, recePrice, chePrice, memberinfo, null, null, null, null, null, orders, null, null, null, ticket, ispreprint, payUrl, tableno,paytype, billamt);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
            LogUtils.i("++++++++++++++++++++++++++++++++++++");
            for (int n = 0; n < lst.size(); n++) {
                try {
                    String line = new String(lst.get(n), encoding);
                    LogUtils.i(line);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LogUtils.i("++++++++++++++++++++++++++++++++++++");
            printData(lst);
            try {
                // A 100 ms pause follows each copy, before the next one is built.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
        }
        return true;
    }
    /**
     * Builds the same receipt data as printTicket but through getXinYePrintPage, whose layout adds
     * Pos58 commands. The list is returned for the caller to send, or null if encoding fails.
     */
    public List<byte[]> getPrintTicketList(String flownumber, String sumPrice, String srcAmount, String recePrice,
                                           String chePrice, MemberInfoBean memberinfo,
                                           ArrayList<BillOrder> orders, ArrayList<PaymentBean> ticket, boolean ispreprint,
                                           String payUrl, String tableno, int paytype, BillAmt billamt) {
        List<byte[]> lst = null;
        try {
            lst = getXinYePrintPage(flownumber, sumPrice, srcAmount, recePrice, chePrice, memberinfo, null, null, null, null, null, orders, null, null, null, ticket, ispreprint, payUrl,tableno, paytype,billamt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return lst;
    }

    /**
     * Prints a delivery slip. A non-null customerName selects the delivery title and adds contact,
     * phone, address and memo lines; flag is 1, and no member or payment list is passed. The
     * return value is false whatever printData reports.
     */
    public boolean printTakeoutTicket(String flownumber, String sumPrice, String recePrice,
                                      String chePrice,
                                      String customerName, String customerPhone,
                                      final String customerAddr, String userMemo, ArrayList<BillOrder> orders
    ) {
        List<byte[]> lst = null;
        try {
            lst = getPrintPage(flownumber, sumPrice, "", recePrice, chePrice, null,
                    customerName, customerPhone, customerAddr, userMemo, null, orders, null, null, null, null, false, "","",1, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        printData(lst);
        return false;
    }

    /**
     * Returns the same delivery page as printTakeoutTicket without printing it.
     */
    public List<byte[]> getPrintTakeoutTicket(String flownumber, String sumPrice, String recePrice,
                                              String chePrice,
                                              String customerName, String customerPhone,
                                              final String customerAddr, String userMemo, ArrayList<BillOrder> orders
    ) {
        List<byte[]> lst = null;
        try {
            lst = getPrintPage(flownumber, sumPrice, "", recePrice, chePrice, null,
                    customerName, customerPhone, customerAddr, userMemo, null, orders, null, null, null, null, false, "","",1, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return lst;
    }

    /**
     * Rebuilds and prints the reconciliation page COM_PRINT_PAGECOUNT times, 100 ms apart, and
     * returns true regardless of printData. dishList and categoryList are raw lists whose elements
     * must be SaleDetailBean and ItemBean, or building the page throws.
     */
    public boolean PrintCheckTicket(String storeninfo, String userid, String cashierchecktime, String firsttime,
                                    String lasttime, int cash_number, double cash_amount, int bank_number,
                                    double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number,
                                    double zhifubao_amount, int valuecard_number, double valuecard_amount,
                                    int other_number, double other_amount, int returnmoney_number, double returnmoney_amount,
                                    int order_number, double order_amount, int reject_number, double reject_amount,
                                    double recharge_total_amount, double recharge_cash_amount,
                                    double recharge_bank_amount, double recharge_weixin_amount,
                                    double recharge_zhifubao_amount, double recharge_other_amount,
                                    ArrayList dishList, ArrayList categoryList
    ) {
        int numPage = getPrintPageCount();
        for (int x = 0; x < numPage; x++) {
            List<byte[]> lst = PrintCashierTicket(storeninfo, userid, cashierchecktime, firsttime, lasttime, cash_number,
                    cash_amount, bank_number, bank_amount, weixin_number, weixin_amount, zhifubao_number, zhifubao_amount,
                    valuecard_number, valuecard_amount, other_number, other_amount, returnmoney_number, returnmoney_amount,
                    order_number, order_amount, reject_number, reject_amount, recharge_total_amount, recharge_cash_amount,
                    recharge_bank_amount, recharge_weixin_amount, recharge_zhifubao_amount, recharge_other_amount, dishList,categoryList
            );
            printData(lst);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.i("报错: " + e.getMessage());
                DLLog.i("报错：", e.getMessage());
            }
        }
        return true;
    }

    /**
     * Returns a single reconciliation page without printing it, whatever the copy-count setting.
     */
    public List<byte[]> getPrintCheckTicketList(String storeninfo, String userid, String cashierchecktime, String firsttime,
                                                String lasttime, int cash_number, double cash_amount, int bank_number,
                                                double bank_amount, int weixin_number, double weixin_amount, int zhifubao_number,
                                                double zhifubao_amount, int valuecard_number, double valuecard_amount,
                                                int other_number, double other_amount, int returnmoney_number, double returnmoney_amount,
                                                int order_number, double order_amount, int reject_number, double reject_amount,
                                                double recharge_total_amount, double recharge_cash_amount,
                                                double recharge_bank_amount, double recharge_weixin_amount,
                                                double recharge_zhifubao_amount, double recharge_other_amount,
                                                ArrayList dishList, ArrayList categoryList
    ) {
        List<byte[]> lst = PrintCashierTicket(storeninfo, userid, cashierchecktime, firsttime, lasttime, cash_number,
                cash_amount, bank_number, bank_amount, weixin_number, weixin_amount, zhifubao_number, zhifubao_amount,
                valuecard_number, valuecard_amount, other_number, other_amount, returnmoney_number, returnmoney_amount,
                order_number, order_amount, reject_number, reject_amount, recharge_total_amount, recharge_cash_amount,
                recharge_bank_amount, recharge_weixin_amount, recharge_zhifubao_amount, recharge_other_amount, dishList,categoryList);

        return lst;
    }

    /**
     * 会员发卡打印
     */
    public boolean PrintPublishMemberCard(MemberInfoBean memberinfo) {
        // The return value is false whatever printData reports; getPubMemberCard already catches
        // its own exceptions.
        List<byte[]> lst = null;
        try {
            lst = getPubMemberCard(memberinfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        printData(lst);
        return false;
    }

    /**
     * 会员充值打印
     */
    public boolean PrintMemberCharge(String membername, String membercode,
                                     String memberphone, String rechargemoney,
                                     String sendmoney, float nowmoney, String paymethod,
                                     String operator) {
        // Unlike the card voucher, this passes printData's result back.
        List<byte[]> lst = null;
        lst = getMemcharge(membername, membercode, memberphone, rechargemoney,
                sendmoney, nowmoney, paymethod, operator);
        return printData(lst);
    }

    /**
     * Prints an itemised slip from PaymentDetail rows only, with no orders, member block or
     * BillAmt breakdown. Each row can be preceded by its product id when SYS_PRINT_CODE_IMG is not
     * 0.
     */
    public boolean printTicketDetails(String flownumber, String sumPrice, String recePrice,
                                      String chePrice,
                                      ArrayList<PaymentDetail> details
    ) {
        List<byte[]> lst = null;
        try {
            lst = getPrintPage(flownumber, sumPrice, "", recePrice, chePrice, null, null, null, null, null, null, null, details, null, null, null, false, "","",1, null);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return printData(lst);
    }

    /**
     * Reprints a stored sale. The bill's amounts are copied into a BillAmt, and the rounding
     * amount is what remains of amt after discount, decrease, gift and receivable: amt 100, dscamt
     * 10, decamt 0, presentamt 5 and rramt 84.5 give mlamt 0.5. details go in as getPrintPage's
     * dishList, so only selected rows print and their names come from GoodsDB. Returns false
     * whenever it returns.
     */
    public boolean zprintTicketSellLogDetails(String flownumber, String sumPrice, String recePrice, String billTime,
                                              String chePrice, String tableno, ArrayList<SaleDetailBean> details, SaleMasterBean bill, ArrayList<PaymentBean> ticket) {
        List<byte[]> lst = null;
        try {
            BillAmt billamt = new BillAmt();
            billamt.setAmt(bill.amt);
            billamt.setDscamt(bill.dscamt);
            billamt.setDecamt(bill.decamt);
            billamt.setPresentamt(bill.presentamt);
            billamt.setRramt(bill.rramt);
            double mlamt = bill.amt - bill.dscamt- bill.decamt - bill.presentamt - bill.rramt;
            billamt.setMlamt(mlamt);


            lst = getPrintPage(flownumber, sumPrice, "", recePrice, chePrice, null, null, null, null, null, null, null, null, details, billTime, ticket,false, "",tableno, 1, billamt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        printData(lst);
        return false;
    }
    /**
     * Uses the same BillAmt derivation as zprintTicketSellLogDetails, but returns the page instead
     * of printing it.
     */
    public List<byte[]> getZprintTicketSellLogDetails(String flownumber, String sumPrice, String recePrice,
                                                      String billTime,
                                                      String chePrice, String tableno, ArrayList<SaleDetailBean> details, SaleMasterBean bill, ArrayList<PaymentBean> ticket) {
        List<byte[]> lst = null;
        try {
            BillAmt billamt = new BillAmt();
            billamt.setAmt(bill.amt);
            billamt.setDscamt(bill.dscamt);
            billamt.setDecamt(bill.decamt);
            billamt.setPresentamt(bill.presentamt);
            billamt.setRramt(bill.rramt);
            double mlamt = bill.amt-bill.dscamt- bill.decamt - bill.presentamt - bill.rramt;
            billamt.setMlamt(mlamt);
            lst = getPrintPage(flownumber, sumPrice, "", recePrice, chePrice, null, null, null, null, null, null, null, null, details, billTime, ticket,false, "",tableno, 1, billamt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return lst;
    }
    //新页小票打印
    public List<byte[]> getXinYePrintPage(String flownumber, String sumPrice, String srcAmount, String recePrice,
                                          String chePrice, MemberInfoBean memberinfo,
                                          String customerName, String customerPhone,
                                          String customerAddr, String userMemo,
                                          String[] attachs, ArrayList<BillOrder> orders, ArrayList<PaymentDetail> details,
                                          List<SaleDetailBean> dishList, String billTime, ArrayList<PaymentBean> ticket, boolean isPreprint,
                                          String payUrl, String tableno, int flag, BillAmt billamt) throws UnsupportedEncodingException {
        // Receipt layout behind getPrintTicketList, with the same sections as getPrintPage plus
        // Pos58 commands. After CMD_INIT it initialises again and sends selectCharacterSize(9).
        // Around the table number it feeds one line and re-initialises: after the enlarged line,
        // or before the plain one. The thanks text follows the tail lines and has no newline.
        boolean isreturn = false;
        List<byte[]> lst = new ArrayList<>();

        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        String storeName = ByCloundApplication.getInstance().getStoreName();
        lst.add(DataForSendToPrinterPos58.initializePrinter());
        lst.add(DataForSendToPrinterPos58.selectCharacterSize(9));
        String title = SharedPreferencesUtil.getString("PRINT_TITLE", "");
        String head_one = SharedPreferencesUtil.getString("PRINT_HEAD_ONE", "");
        String head_two = SharedPreferencesUtil.getString("PRINT_HEAD_TWO", "");
        String head_three = SharedPreferencesUtil.getString("PRINT_HEAD_THREE", "");
        String tail_one = SharedPreferencesUtil.getString("PRINT_TAIL_ONE", "");
        String tail_two = SharedPreferencesUtil.getString("PRINT_TAIL_TWO", "");
        String tail_three = SharedPreferencesUtil.getString("PRINT_TAIL_THREE", "");

        // The title is chosen in this order: a pre-print, then a delivery slip when customerName
        // is set, then a configured PRINT_TITLE, then flag 1 for a settlement and any other flag
        // for a return slip. Only that last case sets isreturn, so with a custom title the
        // quantities and totals stay positive whatever the flag.
        if (isPreprint) {
            getHead(lst, "***预打小票***", size);
        } else if (customerName == null) {
            if (StringUtils.isNotBlank(title)) {
                getHead(lst, title, size);
            } else if (flag == 1) {
                getHead(lst, "结算单", size);
            } else {
                getHead(lst, "退菜单", size);
                isreturn = true;
            }
        } else {
            getHead(lst, "外送单", size);
        }
        // billTime is only logged. The receipt shows the time the page is built.
        LogUtils.e("billTime----------->>>" + billTime);
        String now = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
        if (StringUtils.isNotBlank(head_one)) {
            String head_one1 = fillStr(head_one, size, ALIGN_CENTER, ' ') + "\n";
            lst.add(head_one1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(head_two)) {
            String head_two1 = fillStr(head_two, size, ALIGN_CENTER, ' ') + "\n";
            lst.add(head_two1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(head_three)) {
            String head_three1 = fillStr(head_three, size, ALIGN_CENTER, ' ') + "\n";
            lst.add(head_three1.getBytes(encoding));
        }


        // The table number defaults to the TABLE_NO_CURRENT_NUM preference (0 if unset) and is
        // replaced by tableno whenever that argument is non-empty.
        String tableNo = SharedPreferencesUtil.getString("TABLE_NO_CURRENT_NUM", "0");
        if (!TextUtils.isEmpty(tableno)){
            tableNo = tableno;
        }

        if ("1".equals(SharedPreferencesUtil.getString("TABLENO_BIG", "0"))) {
            getHead(lst, "台号:" + tableNo, size);
            lst.add(DataForSendToPrinterPos58.printAndFeedForward(1));  //在打印模式之后直接打印并向前走纸一行
            lst.add(DataForSendToPrinterPos58.initializePrinter());     //初始化打印机
        } else {
            lst.add(DataForSendToPrinterPos58.printAndFeedForward(1));  //在打印模式之后直接打印并向前走纸一行
            lst.add(DataForSendToPrinterPos58.initializePrinter());     //初始化打印机
            lst.add(("台号:" + tableNo + "\n").getBytes(encoding));
        }

        if (isPreprint) {
            LogUtils.i("二维码判断条件：payUrl:" + payUrl
                    + ",PAYINTERFLAG=" + SharedPreferencesUtil.getString("PAYINTERFLAG", "")
                    + ",MODE_CHOICE=" + SharedPreferencesUtil.getString("mode_choice", "")
                    + ",MAINMACHINE=" + SharedPreferencesUtil.getString("MAINMACHINE", ""));
            // The pay QR code is drawn only when payUrl is non-blank, PAYINTERFLAG is 1,
            // mode_choice is not 1 and MAINMACHINE is 1. The image bytes go in as one chunk; any
            // failure while making them is logged and the receipt continues without the code.
            if (StringUtils.isNotBlank(payUrl) && "1".equals(SharedPreferencesUtil.getString("PAYINTERFLAG", ""))//二维码支付开关打开
                    && !SharedPreferencesUtil.getString("mode_choice", "").equals("1")//不是统一支付
                    && "1".equals(SharedPreferencesUtil.getString("MAINMACHINE", ""))) {//收银机
                try {
                    lst.add("扫码直接支付(微信):\n".getBytes(encoding));
                    byte[] datas = getQrByteUtils.draw2PxPoint(GetQRCodeUtil.createQRImage(payUrl));
                    lst.add(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }
            }

        }
        String line = "收银时间:" + now + "\n";
        lst.add(line.getBytes(encoding));

        line = "单号:" + flownumber + "\n";
        lst.add(line.getBytes(encoding));
        line = "收银员:" + ByCloundApplication.getInstance().getCashier() + "\n";
        lst.add(line.getBytes(encoding));

        // Delivery lines print whenever customerName is non-null. A null phone, address or memo
        // then prints as the text null.
        if (customerName != null) {
            line = "联系人:" + customerName + "\n";
            lst.add(line.getBytes(encoding));
            line = "电话:" + customerPhone + "\n";
            lst.add(line.getBytes(encoding));
            line = "地址:" + customerAddr + "\n";
            lst.add(line.getBytes(encoding));
            line = "备注:" + userMemo + "\n";
            lst.add(line.getBytes(encoding));
        }

        lst.add(formatPrintSplitLine().getBytes());

        // A column shows unless its preference is exactly 0, so an unset preference (empty
        // default) shows it.
        boolean isPrintNum = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG", ""));
        boolean isPrintPrice = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG", ""));
        boolean isPrintTotal = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG", ""));
        boolean isPrintCode = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", ""));

        line = formatPrintLine("商品名", isPrintPrice ? "价格" : "", isPrintNum ? "数量" : "", isPrintTotal ? "小计" : "") + "\n";

        TLog.i("line:" + line);
        lst.add(line.getBytes(encoding));
        lst.add(formatPrintSplitLine().getBytes());

        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                BillOrder bo = orders.get(i);
                String name = bo.goods.name;
                String line1 = "";
                // Names longer than 7 characters, counted as chars, move to their own line, and
                // the figures follow on a row with an empty name cell. Shorter names share the row
                // and are cut to the name width. On a return slip the quantity and total are
                // negated; the unit price is not.
                if (name.length() > 7) {
                    name += "\n";
                    if (isreturn) {//价格 、数量、金额
                        line1 = name + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(-bo.num) : "", isPrintTotal ? MathUtils.getFormat2(-bo.totalprice) : "") + "\n";
                    } else {
                        line1 = name + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.num) : "", isPrintTotal ? MathUtils.getFormat2(bo.totalprice) : "") + "\n";
                    }
                } else {
                    if (isreturn) {
                        line1 = formatPrintLine(name, isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(-bo.num) : "", isPrintTotal ? MathUtils.getFormat2(-bo.totalprice) : "") + "\n";
                    } else {
                        line1 = formatPrintLine(name, isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.num) : "", isPrintTotal ? MathUtils.getFormat2(bo.totalprice) : "") + "\n";
                    }
                }

                TLog.i("line:" + line1);
                lst.add(line1.getBytes(encoding));
                StringBuilder sb = new StringBuilder();
                // Cooking options print on one indented line after the item as name(price) pairs.
                // The list is read without a null check, so each BillOrder must carry one, even if
                // empty.
                ArrayList<SalePracticeBean> salePracList = bo.getSalePracList();
                if (salePracList.size() > 0) {
                    sb.append("  ");
                    for (SalePracticeBean salePracticeBean : salePracList) {
                        sb.append(salePracticeBean.getMemoname() + "(" + salePracticeBean.getPrice() + ")  ");
                    }
                    sb.append("\n");
                    TLog.i("line:" + sb.toString());
                    lst.add(sb.toString().getBytes(encoding));
                }

                // Set components print only for set items with a non-empty detail list. Each is
                // prefixed [套] and totalled as priceadd × qty: 3.5 × 2 gives 7.0 before
                // formatting.
                if (bo.goods.suitflag == 1 && bo.suitDetailList != null && bo.suitDetailList.size() > 0) {
                    for (PackageDishDetailBean packageDishDetailBean : bo.suitDetailList) {
                        String name2 = "[套]" + packageDishDetailBean.name;
                        String line2 = "";
                        if (name2.length() > 7) {//菜品名 、数量
                            name2 += "\n";
                            if (isreturn) {//价格 、数量、金额
                                line2 = name2 + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(-packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(-packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            } else {
                                line2 = name2 + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            }
                        } else {
                            if (isreturn) {
                                line2 = formatPrintLine(name2, isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(-packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(-packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            } else {
                                line2 = formatPrintLine(name2, isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            }
                        }

                        TLog.i("suitInfo line:" + line2);
                        lst.add(line2.getBytes(encoding));
                    }

                }
            }
        }

        // PaymentDetail rows print as single rows with no name wrapping, and the product id goes
        // on the line above when SYS_PRINT_CODE_IMG is not 0.
        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                PaymentDetail bo = details.get(i);
                String line1 = formatPrintLine(bo.goodsname, isPrintPrice ? MathUtils.getFormat2(bo.price) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.count) : "", isPrintTotal ? MathUtils.getFormat2(bo.total) : "") + "\n";
                TLog.i("line:" + line1);
                if (isPrintCode) {
                    lst.add((bo.productid + "\n").getBytes(encoding));
                }
                lst.add(line1.getBytes(encoding));
            }
        }
        // Only rows marked selected print. Names come from GoodsDB by parent store and product id
        // rather than from the bean, and set items get the [套] prefix before the length test.
        if (dishList != null) {
            GoodsDB goodsdb = new GoodsDB(ctx);
            for (int i = 0; i < dishList.size(); i++) {
                SaleDetailBean bo = dishList.get(i);
                if (bo.isSelect()) {
                    String name = goodsdb.getSuitGoodsName(parentstoreid, bo.getProductid() + "");
                    if (bo.suitflag == 1) {
                        name = "[套]" + name;
                    }
                    String line1 = "";
                    if (name.length() > 7) {
                        name += "\n";
                        line1 = name + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(bo.getPrice()) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.getQty()) : "", isPrintTotal ? MathUtils.getFormat2(bo.getRramt()) : "") + "\n";
                    } else {
                        line1 = formatPrintLine(name, isPrintPrice ? MathUtils.getFormat2(bo.getPrice()) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.getQty()) : "", isPrintTotal ? MathUtils.getFormat2(bo.getRramt()) : "") + "\n";
                    }
                    TLog.i("line:" + line1);

                    lst.add(line1.getBytes(encoding));
                }
            }
        }
        lst.add(formatPrintSplitLine().getBytes());


        // Totals take one of three forms. A member with a card and a non-blank srcAmount shows the
        // source total, with sumPrice on the discount line. Otherwise a BillAmt gives the full
        // breakdown. Otherwise sumPrice alone is the total.
        if (memberinfo != null && StringUtils.isNotBlank(memberinfo.getCardno())
                && StringUtils.isNotBlank(srcAmount)) {
            line = "总金额:" + srcAmount + "\n";
            lst.add(line.getBytes(encoding));
            line = "优惠金额:" + sumPrice + "\n";
            lst.add(line.getBytes(encoding));
        } else if (billamt != null){
            // Discount and gift share one line, and decrease and rounding share the next. Each
            // part appears only when non-zero, and a line with no parts is skipped. Discount, gift
            // and decrease print as raw doubles; rounding, consumption and receivable go through
            // getFormat2.
            line = "消  费:" + MathUtils.getFormat2(billamt.getAmt()) + "\n";
            lst.add(line.getBytes(encoding));
            String line2 = "";
            if (billamt.getDscamt() != 0) {
                line2 = "折  扣:" + billamt.getDscamt() + "   ";
            }
            if (billamt.getPresentamt() != 0) {
                line2 += "赠  送:" + billamt.getPresentamt();
            }
            if (StringUtils.isNotBlank(line2)) {
                line = line2 + "\n";
                lst.add(line.getBytes(encoding));
            }
            line2 = "";
            if (billamt.getDecamt() != 0) {
                line2 = "减  免:" + billamt.getDecamt() + "   ";
            }
            if (billamt.getMlamt() != 0) {
                line2 += "抹  零:" + MathUtils.getFormat2(billamt.getMlamt());
            }
            if (StringUtils.isNotBlank(line2)) {
                line = line2 + "\n";
                lst.add(line.getBytes(encoding));
            }
            line = "应  收:" + MathUtils.getFormat2(billamt.getRramt()) + "\n";
            lst.add(line.getBytes(encoding));
        }else {
            line = "总金额:" + sumPrice + "\n";
            lst.add(line.getBytes(encoding));
        }


        // With a payment list, the line comes from getPayDetail, which never returns null. Without
        // one, recePrice prints only if it is non-blank.
        if (ticket != null) {
            String line1 = getPayDetail(ticket);
            if (line1!=null) {
                line = "收  款:" + line1 + "\n";
                lst.add(line.getBytes(encoding));
            }else {
                line = "收  款:" + recePrice + "\n";
                lst.add(line.getBytes(encoding));
            }
        } else if(StringUtils.isNotBlank(recePrice)){
            line = "收  款:" + recePrice + "\n";
            lst.add(line.getBytes(encoding));
        }
        // Change prints unless chePrice is blank or exactly the text 0.00.
        if (StringUtils.isNotBlank(chePrice) && !"0.00".equals(chePrice)) {
            line = "找  零:" + chePrice + "\n";
            lst.add(line.getBytes(encoding));
        }
        // The member block looks up the type name by parentstoreid and type id and skips that line
        // when no type is found. The balance line needs a non-null recePrice.
        if (memberinfo != null && StringUtils.isNotBlank(memberinfo.getCardno())) {
            MemberTypeDB db = new MemberTypeDB(ctx);
            MemberTypeBean bean = db.getMemberTypeBean(parentstoreid, memberinfo.getTypeid() + "");
            lst.add(formatPrintSplitLine().getBytes());
            line = "会员卡号:" + memberinfo.getCardno() + "\n";
            lst.add(line.getBytes(encoding));
            line = "会员姓名:" + memberinfo.getCardname() + "\n";
            lst.add(line.getBytes(encoding));
            if (bean != null) {
                line = "会员类别:" + bean.getName() + "\n";
                lst.add(line.getBytes(encoding));
            }
            if (recePrice != null) {
                line = "会员余额:" + memberinfo.getNowmoney() + "\n";
                lst.add(line.getBytes(encoding));
            }
            line = "累计积分:" + memberinfo.getNowzf() + "\n";
            lst.add(line.getBytes(encoding));
        }
        lst.add(formatPrintSplitLine().getBytes());
        // attachs are appended as given, with no newline or padding added.
        if (attachs != null) {
            for (String ss : attachs) {
                lst.add(ss.getBytes(encoding));
            }
        }
        if (StringUtils.isNotBlank(tail_one)) {
            String tail_one1 = fillStr(tail_one, size, ALIGN_CENTER, ' ');
            lst.add(tail_one1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(tail_two)) {
            String tail_two1 = fillStr(tail_two, size, ALIGN_CENTER, ' ');
            lst.add(tail_two1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(tail_three)) {
            String tail_three1 = fillStr(tail_three, size, ALIGN_CENTER, ' ');
            lst.add(tail_three1.getBytes(encoding));
        }
        lst.add("谢谢惠顾".getBytes(encoding));
        getFooter(lst);

        return lst;
    }

    /**
     * Main receipt builder, used by printTicket and by the delivery, detail and reprint paths. The
     * body comes from whichever of orders, details and dishList is non-null, and each caller here
     * passes exactly one. Sections and rules match getXinYePrintPage without the Pos58 commands.
     * Here the thanks line comes before the tail lines and ends with a newline.
     */
    public List<byte[]> getPrintPage(String flownumber, String sumPrice, String srcAmount, String recePrice,
                                     String chePrice, MemberInfoBean memberinfo,
                                     String customerName, String customerPhone,
                                     String customerAddr, String userMemo,
                                     String[] attachs, ArrayList<BillOrder> orders, ArrayList<PaymentDetail> details,
                                     List<SaleDetailBean> dishList, String billTime, ArrayList<PaymentBean> ticket, boolean isPreprint,
                                     String payUrl, String tableno, int flag, BillAmt billamt) throws UnsupportedEncodingException {
        boolean isreturn = false;
        List<byte[]> lst = new ArrayList<>();

        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        String storeName = ByCloundApplication.getInstance().getStoreName();
        String title = SharedPreferencesUtil.getString("PRINT_TITLE", "");
        String head_one = SharedPreferencesUtil.getString("PRINT_HEAD_ONE", "");
        String head_two = SharedPreferencesUtil.getString("PRINT_HEAD_TWO", "");
        String head_three = SharedPreferencesUtil.getString("PRINT_HEAD_THREE", "");
        String tail_one = SharedPreferencesUtil.getString("PRINT_TAIL_ONE", "");
        String tail_two = SharedPreferencesUtil.getString("PRINT_TAIL_TWO", "");
        String tail_three = SharedPreferencesUtil.getString("PRINT_TAIL_THREE", "");
        if (isPreprint) {
            getHead(lst, "***预打小票***", size);
        } else if (customerName == null) {
            if (StringUtils.isNotBlank(title)) {
                getHead(lst, title, size);
            } else if (flag == 1) {
                getHead(lst, "结算单", size);
            } else {
                getHead(lst, "退菜单", size);
                isreturn = true;
            }
        } else {
            getHead(lst, "外送单", size);
        }

        String now = DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
        if (StringUtils.isNotBlank(head_one)) {
            String head_one1 = fillStr(head_one, size, ALIGN_CENTER, ' ') + "\n";
            lst.add(head_one1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(head_two)) {
            String head_two1 = fillStr(head_two, size, ALIGN_CENTER, ' ') + "\n";
            lst.add(head_two1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(head_three)) {
            String head_three1 = fillStr(head_three, size, ALIGN_CENTER, ' ') + "\n";
            lst.add(head_three1.getBytes(encoding));
        }


        String tableNo = SharedPreferencesUtil.getString("TABLE_NO_CURRENT_NUM", "0");
        if (!TextUtils.isEmpty(tableno)){
            tableNo = tableno;
        }

        // With TABLENO_BIG on, the table number goes through getHead, so it gets the same
        // enlarged, centred styling as the title and a blank line after it.
        if ("1".equals(SharedPreferencesUtil.getString("TABLENO_BIG", "0"))) {
            getHead(lst, "台号:" + tableNo, size);
        } else {
            lst.add(("台号:" + tableNo + "\n").getBytes(encoding));
        }

        if (isPreprint) {
            LogUtils.i("二维码判断条件：payUrl:" + payUrl
                    + ",PAYINTERFLAG=" + SharedPreferencesUtil.getString("PAYINTERFLAG", "")
                    + ",MODE_CHOICE=" + SharedPreferencesUtil.getString("mode_choice", "")
                    + ",MAINMACHINE=" + SharedPreferencesUtil.getString("MAINMACHINE", ""));
            if (StringUtils.isNotBlank(payUrl) && "1".equals(SharedPreferencesUtil.getString("PAYINTERFLAG", ""))//二维码支付开关打开
                    && !SharedPreferencesUtil.getString("mode_choice", "").equals("1")//不是统一支付
                    && "1".equals(SharedPreferencesUtil.getString("MAINMACHINE", ""))) {//收银机
                try {
                    lst.add("扫码直接支付(微信):\n".getBytes(encoding));
                    byte[] datas = getQrByteUtils.draw2PxPoint(GetQRCodeUtil.createQRImage(payUrl));
                    lst.add(datas);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }
            }

        }
        String line = "收银时间:" + now + "\n";
        lst.add(line.getBytes(encoding));

        line = "单号:" + flownumber + "\n";
        lst.add(line.getBytes(encoding));
        line = "收银员:" + ByCloundApplication.getInstance().getCashier() + "\n";
        lst.add(line.getBytes(encoding));

        if (customerName != null) {
            line = "联系人:" + customerName + "\n";
            lst.add(line.getBytes(encoding));
            line = "电话:" + customerPhone + "\n";
            lst.add(line.getBytes(encoding));
            line = "地址:" + customerAddr + "\n";
            lst.add(line.getBytes(encoding));
            line = "备注:" + userMemo + "\n";
            lst.add(line.getBytes(encoding));
        }

        lst.add(formatPrintSplitLine().getBytes());

        boolean isPrintNum = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_NUM_IMG", ""));
        boolean isPrintPrice = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_PRICE_IMG", ""));
        boolean isPrintTotal = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_TOTAL_IMG", ""));
        boolean isPrintCode = !"0".equals(SharedPreferencesUtil.getString("SYS_PRINT_CODE_IMG", ""));

        line = formatPrintLine("商品名", isPrintPrice ? "价格" : "", isPrintNum ? "数量" : "", isPrintTotal ? "小计" : "") + "\n";

        TLog.i("line:" + line);
        lst.add(line.getBytes(encoding));
        lst.add(formatPrintSplitLine().getBytes());

        // bo.goods is read without a null check, so every BillOrder passed in must carry its
        // goods.
        if (orders != null) {
            for (int i = 0; i < orders.size(); i++) {
                BillOrder bo = orders.get(i);
                String name = bo.goods.name;
                String line1 = "";
                if (name.length() > 7) {
                    name += "\n";
                    if (isreturn) {//价格 、数量、金额
                        line1 = name + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(-bo.num) : "", isPrintTotal ? MathUtils.getFormat2(-bo.totalprice) : "") + "\n";
                    } else {
                        line1 = name + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.num) : "", isPrintTotal ? MathUtils.getFormat2(bo.totalprice) : "") + "\n";
                    }
                } else {
                    if (isreturn) {
                        line1 = formatPrintLine(name, isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(-bo.num) : "", isPrintTotal ? MathUtils.getFormat2(-bo.totalprice) : "") + "\n";
                    } else {
                        line1 = formatPrintLine(name, isPrintPrice ? MathUtils.getFormat2(bo.goods.price1) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.num) : "", isPrintTotal ? MathUtils.getFormat2(bo.totalprice) : "") + "\n";
                    }
                }

                TLog.i("line:" + line1);
                lst.add(line1.getBytes(encoding));
                StringBuilder sb = new StringBuilder();
                ArrayList<SalePracticeBean> salePracList = bo.getSalePracList();
                if (salePracList.size() > 0) {
                    sb.append("  ");
                    for (SalePracticeBean salePracticeBean : salePracList) {
                        sb.append(salePracticeBean.getMemoname() + "(" + salePracticeBean.getPrice() + ")  ");
                    }
                    sb.append("\n");
                    TLog.i("line:" + sb.toString());
                    lst.add(sb.toString().getBytes(encoding));
                }

                if (bo.goods.suitflag == 1 && bo.suitDetailList != null && bo.suitDetailList.size() > 0) {
                    for (PackageDishDetailBean packageDishDetailBean : bo.suitDetailList) {
                        String name2 = "[套]" + packageDishDetailBean.name;
                        String line2 = "";
                        if (name2.length() > 7) {//菜品名 、数量
                            name2 += "\n";
                            if (isreturn) {//价格 、数量、金额
                                line2 = name2 + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(-packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(-packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            } else {
                                line2 = name2 + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            }
                        } else {
                            if (isreturn) {
                                line2 = formatPrintLine(name2, isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(-packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(-packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            } else {
                                line2 = formatPrintLine(name2, isPrintPrice ? MathUtils.getFormat2(packageDishDetailBean.priceadd) : "", isPrintNum ? MathUtils.getFormatPlainString(packageDishDetailBean.qty) : "", isPrintTotal ? MathUtils.getFormat2(packageDishDetailBean.priceadd * packageDishDetailBean.qty) : "") + "\n";
                            }
                        }

                        TLog.i("suitInfo line:" + line2);
                        lst.add(line2.getBytes(encoding));
                    }

                }
            }
        }

        if (details != null) {
            for (int i = 0; i < details.size(); i++) {
                PaymentDetail bo = details.get(i);
                String line1 = formatPrintLine(bo.goodsname, isPrintPrice ? MathUtils.getFormat2(bo.price) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.count) : "", isPrintTotal ? MathUtils.getFormat2(bo.total) : "") + "\n";
                TLog.i("line:" + line1);
                if (isPrintCode) {
                    lst.add((bo.productid + "\n").getBytes(encoding));
                }
                lst.add(line1.getBytes(encoding));
            }
        }
        if (dishList != null) {
            GoodsDB goodsdb = new GoodsDB(ctx);
            for (int i = 0; i < dishList.size(); i++) {
                SaleDetailBean bo = dishList.get(i);
                if (bo.isSelect()) {
                    String name = goodsdb.getSuitGoodsName(parentstoreid, bo.getProductid() + "");
                    if (bo.suitflag == 1) {
                        name = "[套]" + name;
                    }
                    String line1 = "";
                    if (name.length() > 7) {
                        name += "\n";
                        line1 = name + formatPrintLine("", isPrintPrice ? MathUtils.getFormat2(bo.getPrice()) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.getQty()) : "", isPrintTotal ? MathUtils.getFormat2(bo.getRramt()) : "") + "\n";
                    } else {
                        line1 = formatPrintLine(name, isPrintPrice ? MathUtils.getFormat2(bo.getPrice()) : "", isPrintNum ? MathUtils.getFormatPlainString(bo.getQty()) : "", isPrintTotal ? MathUtils.getFormat2(bo.getRramt()) : "") + "\n";
                    }
                    TLog.i("line:" + line1);

                    lst.add(line1.getBytes(encoding));
                }
            }
        }
        lst.add(formatPrintSplitLine().getBytes());


        if (memberinfo != null && StringUtils.isNotBlank(memberinfo.getCardno())
                && StringUtils.isNotBlank(srcAmount)) {
            line = "总金额:" + srcAmount + "\n";
            lst.add(line.getBytes(encoding));
            line = "优惠金额:" + sumPrice + "\n";
            lst.add(line.getBytes(encoding));
        } else if (billamt != null){
            line = "消  费:" + MathUtils.getFormat2(billamt.getAmt()) + "\n";
            lst.add(line.getBytes(encoding));
            String line2 = "";
            if (billamt.getDscamt() != 0) {
                line2 = "折  扣:" + billamt.getDscamt() + "   ";
            }
            if (billamt.getPresentamt() != 0) {
                line2 += "赠  送:" + billamt.getPresentamt();
            }
            if (StringUtils.isNotBlank(line2)) {
                line = line2 + "\n";
                lst.add(line.getBytes(encoding));
            }
            line2 = "";
            if (billamt.getDecamt() != 0) {
                line2 = "减  免:" + billamt.getDecamt() + "   ";
            }
            if (billamt.getMlamt() != 0) {
                line2 += "抹  零:" + MathUtils.getFormat2(billamt.getMlamt());
            }
            if (StringUtils.isNotBlank(line2)) {
                line = line2 + "\n";
                lst.add(line.getBytes(encoding));
            }
            line = "应  收:" + MathUtils.getFormat2(billamt.getRramt()) + "\n";
            lst.add(line.getBytes(encoding));
        }else {
            line = "总金额:" + sumPrice + "\n";
            lst.add(line.getBytes(encoding));
        }


        if (ticket != null) {
            String line1 = getPayDetail(ticket);
            if (line1!=null) {
                line = "收  款:" + line1 + "\n";
                lst.add(line.getBytes(encoding));
            }else {
                line = "收  款:" + recePrice + "\n";
                lst.add(line.getBytes(encoding));
            }
        } else if(StringUtils.isNotBlank(recePrice)){
            line = "收  款:" + recePrice + "\n";
            lst.add(line.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(chePrice) && !"0.00".equals(chePrice)) {
            line = "找  零:" + chePrice + "\n";
            lst.add(line.getBytes(encoding));
        }
        if (memberinfo != null && StringUtils.isNotBlank(memberinfo.getCardno())) {
            MemberTypeDB db = new MemberTypeDB(ctx);
            MemberTypeBean bean = db.getMemberTypeBean(parentstoreid, memberinfo.getTypeid() + "");
            lst.add(formatPrintSplitLine().getBytes());
            line = "会员卡号:" + memberinfo.getCardno() + "\n";
            lst.add(line.getBytes(encoding));
            line = "会员姓名:" + memberinfo.getCardname() + "\n";
            lst.add(line.getBytes(encoding));
            if (bean != null) {
                line = "会员类别:" + bean.getName() + "\n";
                lst.add(line.getBytes(encoding));
            }
            if (recePrice != null) {
                line = "会员余额:" + memberinfo.getNowmoney() + "\n";
                lst.add(line.getBytes(encoding));
            }
            line = "累计积分:" + memberinfo.getNowzf() + "\n";
            lst.add(line.getBytes(encoding));
        }
        lst.add(formatPrintSplitLine().getBytes());
        if (attachs != null) {
            for (String ss : attachs) {
                lst.add(ss.getBytes(encoding));
            }
        }
        lst.add(("谢谢惠顾\n").getBytes(encoding));
        if (StringUtils.isNotBlank(tail_one)) {
            String tail_one1 = fillStr(tail_one, size, ALIGN_CENTER, ' ');
            lst.add(tail_one1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(tail_two)) {
            String tail_two1 = fillStr(tail_two, size, ALIGN_CENTER, ' ');
            lst.add(tail_two1.getBytes(encoding));
        }
        if (StringUtils.isNotBlank(tail_three)) {
            String tail_three1 = fillStr(tail_three, size, ALIGN_CENTER, ' ');
            lst.add(tail_three1.getBytes(encoding));
        }
        getFooter(lst);
        return lst;
    }

    /**
     * Formats the payment part of the receipt. A single entry prints inline as name and amount,
     * without filtering. With several entries, each one except 抹零 and 减免金额 goes on its own line
     * indented two spaces, spaced by name length so the amounts line up: a 2-character name is 4
     * bytes plus 6 spaces and a 3-character name 6 bytes plus 4, both 10. Longer names get 2
     * spaces. Names of 0 or 1 character are left out. An empty list gives an empty string.
     */
    private String  getPayDetail( ArrayList<PaymentBean> ticket ) {
        String detailStr = "";
        if (ticket.size()==1) {//支付只有一条明细
            detailStr = ticket.get(0).getPayname() + "    " + ticket.get(0).getPayamt();
        } else{//支付有多条明细，过滤掉抹零和减免金额
                for (PaymentBean bean : ticket) {
                    if (!"抹零".equals(bean.payname) && !"减免金额".equals(bean.payname)){
                        if (bean.getPayname().length()==3){
                            detailStr = detailStr + "\n  " +bean.getPayname()+ "    " + bean.getPayamt();
                        }else if (bean.getPayname().length()==2){
                            detailStr = detailStr + "\n  " +bean.getPayname()+ "      " + bean.getPayamt();
                        }else if (bean.getPayname().length()>3){
                            detailStr = detailStr + "\n  " +bean.getPayname()+ "  " + bean.getPayamt();
                        }
                    }
                }
        }
            return detailStr;
    }

    /**
     * Builds a test page naming the serial port and baud rate, followed by blank lines and the
     * type's footer. printCheck sends it for each pair it tries.
     */
    public List<byte[]> getCheckPrint(String comPort, String baudRate) throws IOException {
        List<byte[]> lst = new ArrayList<>();

        lst.add(CMD_INIT);
        String paper = SharedPreferencesUtil.getString("PRINT_PAPER_SIZE", "80");
        int size = getPageSize(paper);
        getHead(lst, "***测试小票***", size);
        String line = "串口:" + comPort + "\n";
        lst.add(line.getBytes(encoding));
        line = "波特率:" + baudRate + "\n\n\n\n\n";
        lst.add(line.getBytes(encoding));
        getFooter(lst);
        return lst;
    }

    /**
     * Sends the chunks to the printer of the configured machine type. Exceptions and Errors are
     * both logged and give false; otherwise most paths return true whether or not anything
     * printed. Only types 1, 2, 3, 4 and a configured type 0 pass back the driver's own result.
     */
    private boolean printData(List<byte[]> lst) {
        try {
            switch (ByCloundApplication.getMachType()) {
                case 0://rictos
                    // Type 0 without a configured port breaks out and reaches the final return
                    // true without printing anything.
                    if (!getPrintPort().equals("无设备")) {
                        return checkIsPrint(com.example.bycloudrestaurant.dev.rictos.PrintData.printData(lst));
                    }
                    break;
                case 1:
                    return com.example.bycloudrestaurant.dev.posin.PrintData.printData(ctx, lst);
                case 2:
                    return checkIsPrint(PrintData.printData(ctx, lst));
                case 3:
                    return checkIsPrint(com.example.bycloudrestaurant.dev.rictos.PrintData.printData(lst));
                case 4:
                    return checkIsPrint(KSPOS_PrintData.printData(lst));
                case 6:
                    if (6 == ByCloundApplication.getMachType()) {
                        // USBPRINTERTYPE "1" goes through GpDevice. Each chunk is added as it is,
                        // so image bytes such as the pay QR code reach the printer unchanged.
                        // Three blank lines and CMD_CUT are appended here in addition to the
                        // page's own footer, and the port is opened and closed per call.
                        if ("1".equals(SharedPreferencesUtil.getString("USBPRINTERTYPE", ""))) {
                            gpDevice = new GpDevice();
                            gpDevice.openUSBPort(ctx);
                            EscCommand esc = new EscCommand();
                            esc.addTurnEmphasizedModeOnOrOff(EscCommand.ENABLE.ON);
                            for (int i = 0; i < lst.size(); i++) {
                                byte[] datas = lst.get(i);
                                esc.addUserCommand(datas);
                            }
                            esc.addText("\n\n\n");
                            //切纸符
                            String str = "\n";
                            str = new String(CMD_CUT, "GB2312");
                            esc.addText(str);
                            Vector<Byte> Command = new Vector<Byte>(4096, 1024);
                            Command = esc.getCommand();
                            gpDevice.sendDataImmediately(Command);
                            gpDevice.closePort();
                            return true;
                        } else if ("2".equals(SharedPreferencesUtil.getString("USBPRINTERTYPE", ""))) {
                            // The direct USB path reports no result, so this case reaches the
                            // final return true. With no model chosen, a toast is shown and true
                            // is still returned.
                            xYUsbPrint(lst);
                        } else {
                            showToastMsg(ctx, "请选择USB打印机类型!");
                        }
                    }
                    break;
                case 7:
                    if (7 == ByCloundApplication.getMachType()) {
                        // Type 7 connects to the saved Bluetooth address on every call; with no
                        // address nothing is sent.
                        String address = SharedPreferencesUtil.getString("BLUETOOTH_EQUIPMENT_ADDR", "");
                        if (StringUtils.isNotBlank(address)) {
                            BtPrintUtils btPrintUtils = new BtPrintUtils(ctx, address);
                            btPrintUtils.connect();
                            btPrintUtils.blueTooPrint(lst);
                            return true;
                        }
                    }
                    return true;
                case 9:
                    // Type 9 resets the printer and sends each chunk in order through the handle
                    // opened in getInstance. With no handle nothing is sent.
                    if (myPrinter != null) {
                        myPrinter.initPrinter();
                        for (int i = 0; i < lst.size(); i++) {
                            byte[] datas = lst.get(i);
                            myPrinter.sendBytesData(datas);
                        }
                    }
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            return false;
        } catch (Error e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Passes the driver's result through unchanged.
     */
    private boolean checkIsPrint(boolean b) {
        return b;
    }

    /**
     * 芯烨 USB 打印机：把每段字节经打印机类 USB 设备的批量输出端点发出。
     */
    private void xYUsbPrint(List<byte[]> lst) {
        // Scans the attached devices, looking only at interface 0 of each. The first printer-class
        // interface with a bulk OUT endpoint receives every chunk in order, each transfer with a
        // 3000 ms timeout, and the method returns after that one device. No permission is
        // requested here.
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            UsbInterface usbInterface = device.getInterface(0);
            if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER) {
                continue;
            }
            for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(i);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    UsbDeviceConnection connection = manager.openDevice(device);
                    connection.claimInterface(usbInterface, true);
                    for (byte[] datas : lst) {
                        connection.bulkTransfer(endpoint, datas, datas.length, 3000);
                    }
                    connection.close();
                    return;
                }
            }
        }
    }

    /**
     * Tries every pair of serial port and baud rate, skipping 无设备 entries. For each pair it
     * re-initialises the serial driver, prints a test page naming the pair, and records the pair
     * in ports when the driver reports success; a later success replaces an earlier one. A failing
     * pair is logged and the loop moves on. Each attempt that does not throw is followed by a 20
     * ms pause.
     */
    public void printCheck(final Activity context, String[] comports, String[] baudrates) {
        final Map<String, String> ports = new HashMap<String, String>();
        for (final String comp : comports) {
            for (final String baud : baudrates) {
                try {
                    if ("无设备".equals(baud) || "无设备".equals(comp)) {
                        continue;
                    }
                    com.example.bycloudrestaurant.dev.rictos.PrintData.init(comp, baud);
                    List<byte[]> datas = getCheckPrint(comp, baud);
                    DLLog.i("print record：", comp + "," + baud + ",\n");
                    boolean res = checkIsPrint(com.example.bycloudrestaurant.dev.rictos.PrintData.printData(datas));
                    if (res) {
                        DLLog.i("print success!：", comp + "," + baud + ",\n");
                        ports.put("device", comp);
                        ports.put("baudrate", baud);
                    }
                    Thread.sleep(20);
                } catch (Exception e) {
                    DLLog.i("print error!：", e.getMessage() + "\n");
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                } catch (Error e) {
                    DLLog.i("print error!：", e.getMessage() + "\n");
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }

            }
        }
    }

    /**
     * Byte widths of the four formatPrintLine cells. The instances used are PS80, PS76 and PS58.
     */
    public static class PrintStyle {
        public int nameWidth;
        public int priceWidth;
        public int numWidth;
        public int totalWidth;

        public PrintStyle(int nameWidth, int priceWidth, int numWidth, int totalWidth) {
            this.nameWidth = nameWidth;
            this.priceWidth = priceWidth;
            this.numWidth = numWidth;
            this.totalWidth = totalWidth;
        }
    }
}
