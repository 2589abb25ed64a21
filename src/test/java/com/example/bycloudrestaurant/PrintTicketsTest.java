/*
 * Checks the byte chunks PrintDev builds for each kind of ticket, without sending them to any
 * device. Each test calls a page builder, joins the chunks into GB2312 text with text(), and looks
 * for exact fixed-width lines or exact command chunks. setUp stores the store id, cashier and
 * store name in shared preferences, reloads PrintDev, and adds member type 2 so member lines can
 * show a type name. orders() is the three-line order shared with PrintDevicesTest: a dish with a
 * practice, a long-named dish and a set with one part. Single tests change more preferences, such
 * as paper size, cut flag or pay flags, before building a page.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.bycloudrestaurant.bean.BillOrder;
import com.example.bycloudrestaurant.bean.HandworkBean;
import com.example.bycloudrestaurant.bean.ItemBean;
import com.example.bycloudrestaurant.bean.MallOrder;
import com.example.bycloudrestaurant.bean.MallOrderGoods;
import com.example.bycloudrestaurant.bean.MemberInfoBean;
import com.example.bycloudrestaurant.bean.PackageDishDetailBean;
import com.example.bycloudrestaurant.bean.PaymentBean;
import com.example.bycloudrestaurant.bean.PaymentDetail;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.bean.SaleMasterBean;
import com.example.bycloudrestaurant.db.GoodsDB;
import com.example.bycloudrestaurant.db.MemberTypeDB;
import com.example.bycloudrestaurant.dev.PrintDev;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrintTicketsTest {
    /**
     * Tickets are encoded in GB2312, so decoding with the same charset turns the Chinese lines
     * back into comparable strings; PrintDevicesTest reuses this constant.
     */
    static final Charset GB2312 = Charset.forName("gb2312");
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * A new instance per test, made in setUp after the preferences there are stored.
     */
    PrintDev printDev;

    @Before
    public void setUp() {
        SharedPreferencesUtil.putString("PARENTSTOREID", "10");
        SharedPreferencesUtil.putString("CASHIER", "张三");
        SharedPreferencesUtil.putString("STORENAME", "一号店");
        printDev = PrintDev.reload(ctx);
        // Id 2 matches member().typeid, which gives the line 会员类别:金卡; a member whose type id has
        // no row here (9 in the last test) gets no card lines at all.
        new MemberTypeDB(ctx).getConnection().execSQL("insert into t_member_type (id,spid,name) values (?,?,?)", new Object[]{2, 10, "金卡"});
    }

    /**
     * Each chunk is decoded on its own and the results are joined, so an assertion can match text
     * that spans several chunks, such as a title followed by the table line.
     */
    static String text(List<byte[]> lst) {
        StringBuilder sb = new StringBuilder();
        for (byte[] b : lst) {
            sb.append(new String(b, GB2312));
        }
        return sb.toString();
    }

    /**
     * Matches a chunk that equals the expected bytes or is longer and begins with them. For
     * example, a chunk 1b 64 01 0a matches 1b 64 01. Shorter chunks never match, and the bytes are
     * not searched for in the middle of a chunk.
     */
    static boolean containsBytes(List<byte[]> lst, byte... expected) {
        for (byte[] b : lst) {
            if (Arrays.equals(b, expected) || (b.length > expected.length && Arrays.equals(Arrays.copyOf(b, expected.length), expected))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fish costs 30 × 1 and has practice 少辣, which practice() prices at 2. The long name costs 48
     * × 2 = 96. The set has suitflag 1 and part 鸡腿 with qty 2 and priceadd 3, which prints as 3.00
     * × 2 = 6.00.
     */
    static ArrayList<BillOrder> orders() {
        BillOrder fish = SaveBillTest.order(SaveBillTest.goods(1, "鱼", 30, 1), 1);
        fish.salePracList.add(SaveBillTest.practice(1, "少辣", 0));
        BillOrder longName = SaveBillTest.order(SaveBillTest.goods(2, "秘制红烧肉配米饭套装", 48, 1), 2);
        BillOrder set = SaveBillTest.order(SaveBillTest.goods(50, "套餐", 40, 1), 1);
        set.goods.suitflag = 1;
        PackageDishDetailBean leg = new PackageDishDetailBean();
        leg.name = "鸡腿";
        leg.qty = 2;
        leg.priceadd = 3;
        set.suitDetailList.add(leg);
        return new ArrayList<>(Arrays.asList(fish, longName, set));
    }

    /**
     * nowmoney 88.5 and nowzf 120 print as 会员余额:88.5 and 累计积分:120.0. rechargeamt 100 and appamt 50
     * show on the card page as 储卡余额：100.0 and 售卡余额：50.0.
     */
    static MemberInfoBean member() {
        MemberInfoBean m = new MemberInfoBean();
        m.cardno = "M0001";
        m.cardname = "李四";
        m.typeid = 2;
        m.mobile = "13800000000";
        m.nowmoney = 88.5;
        m.nowzf = 120;
        m.rechargeamt = 100;
        m.appamt = 50;
        return m;
    }

    static PaymentBean payment(String name, String amount) {
        PaymentBean p = new PaymentBean();
        p.payname = name;
        p.payamt = amount;
        return p;
    }

    @Test
    public void saleTicketOn80mmPaperListsDishesSetPartsPracticesPaymentsAndMember() throws Exception {
        // With the cut flag set to 1, the last chunk of the page is CMD_CUT, which the final
        // assertion checks.
        SharedPreferencesUtil.putString("SYSCOM_PRINT_CUTPAPER", "1");
        // The total is 166, the amount paid is 200 and the change is 34. The payment list includes
        // 抹零 0.50, which the page leaves out of the 收款 lines.
        List<byte[]> lst = printDev.getPrintPage("F001", "166.00", "", "200.00", "34.00", member(), null, null, null, null,
                null, orders(), null, null, null, new ArrayList<>(Arrays.asList(payment("现金", "150.00"), payment("微信", "50.00"), payment("抹零", "0.50"))),
                false, "", "A8", 1, null);
        String t = text(lst);
        assertTrue(Arrays.equals(PrintDev.CMD_INIT, lst.get(0)));
        // On 80 mm paper the title is centred in 42 columns, and the table line follows it.
        assertTrue(t.contains(PrintDev.fillStr("结算单", 42, PrintDev.ALIGN_CENTER, ' ') + "\n台号:A8\n"));
                assertTrue(t.contains("收银员:张三\n"));
        assertTrue(t.contains("鱼                       30.00       1   30.00\n"));
        // A name too long for the name column gets a line of its own, and the price, quantity and
        // subtotal go on the next line under their columns.
        assertTrue(t.contains("秘制红烧肉配米饭套装\n                         48.00       2   96.00\n"));
        assertTrue(t.contains("  少辣(2.0)  \n"));
        // Set parts carry the [套] prefix, and their line prices the part at priceadd times qty.
        assertTrue(t.contains("[套]鸡腿                  3.00       2    6.00\n"));
        assertTrue(t.contains("总金额:166.00\n"));
        assertTrue(t.contains("收  款:\n  现金      150.00\n  微信      50.00\n"));
        assertFalse(t.contains("抹零"));
        assertTrue(t.contains("找  零:34.00\n"));
        assertTrue(t.contains("会员卡号:M0001\n会员姓名:李四\n会员类别:金卡\n会员余额:88.5\n累计积分:120.0\n"));
        assertTrue(t.contains("------------------------------------------------\n"));
        assertTrue(Arrays.equals(PrintDev.CMD_CUT, lst.get(lst.size() - 1)));
    }

    @Test
    public void the58mmLayoutUsesNarrowColumnsAndCutsLongNamesOnWholeCharacters() throws Exception {
        // 58 mm paper narrows the title to 32 columns and the separator to 32 dashes.
        SharedPreferencesUtil.putString("PRINT_PAPER_SIZE", "58");
        SharedPreferencesUtil.putString("SYS_PRINT_PRICE_IMG", "0");
        String t = text(printDev.getPrintPage("F002", "30.00", "", "", "0.00", null, null, null, null, null,
                null, orders(), null, null, null, null, false, "", "", 1, null));
        assertTrue(t.contains(PrintDev.fillStr("结算单", 32, PrintDev.ALIGN_CENTER, ' ')));
        assertTrue(t.contains("--------------------------------\n"));
        // The 58 mm dish line has only name, quantity and subtotal, without the unit price.
        assertTrue(t.contains("鱼                    1 30.00\n"));
        // With an empty paid amount and 0.00 change, no 找零 line is printed, unlike the first test
        // where the change is 34.00.
        assertFalse(t.contains("找  零"));
        // An empty table number prints as 0.
        assertTrue(t.contains("台号:0\n"));
        // Each Chinese character takes 2 bytes in GB2312. Six characters make 12 bytes, and a
        // seventh would make 14, more than the 13-byte limit, so the cut falls after 配 and never
        // in the middle of a character.
        assertEquals("秘制红烧肉配", PrintDev.subChineseString("秘制红烧肉配米饭套装", 13));
        // The one-argument form pads the 12-byte cut with two spaces to 14 bytes.
        assertEquals("秘制红烧肉配  ", PrintDev.formatPrintLine("秘制红烧肉配米饭套装"));
        assertEquals(28, PrintDev.formatPrintLine("鱼", "3.0", "1", "3.0").getBytes(GB2312).length);
    }

    @Test
    public void preprintCarriesThePayQrCodeOnlyOnTheMainCashRegisterWithPayOn() throws Exception {
        // With pay on and this till as the main register, the preprint (the true flag below) gets
        // the scan-to-pay section.
        SharedPreferencesUtil.putString("PAYINTERFLAG", "1");
        SharedPreferencesUtil.putString("MAINMACHINE", "1");
        List<byte[]> lst = printDev.getPrintPage("F003", "30.00", "", "", "", null, null, null, null, null,
                null, orders(), null, null, null, null, true, "https://pay.example/o/F003", "A8", 1, null);
        String t = text(lst);
        assertTrue(t.contains("***预打小票***"));
        assertTrue(t.contains("扫码直接支付(微信):\n"));
        byte[] qr = null;
        for (byte[] b : lst) {
            // Finds the raster image chunk by its leading bytes 1d 76 30. Bytes 4–5 hold the width
            // in bytes and bytes 6–7 hold the row count, both low byte first, and the image data
            // follows from byte 8.
            if (b.length > 8 && b[0] == 0x1d && b[1] == 0x76 && b[2] == 0x30) {
                qr = b;
            }
        }
        // For example, qr[4] = 30 and qr[5] = 0 give 30 + 0 × 256 = 30 bytes, which is 240 dots
        // per row.
        int rowBytes = (qr[4] & 0xff) + (qr[5] & 0xff) * 256;
        int rows = (qr[6] & 0xff) + (qr[7] & 0xff) * 256;
        assertEquals(8 + rowBytes * rows, qr.length);
        assertEquals(30, rowBytes);
        // a quiet white first row, then the top edge of the top-left finder pattern from x = 20
        assertEquals(0, qr[8]);
        // Row 24, byte 2 covers dots 16–23, with the high bit leftmost. The value 0x0f sets dots
        // 20–23, and byte 3 sets all of dots 24–31.
        assertEquals(0x0f, qr[8 + rowBytes * 24 + 2]);
        assertEquals((byte) 0xff, qr[8 + rowBytes * 24 + 3]);

        // Setting mode_choice to 1 removes the scan section from the same preprint, even with the
        // pay and main-register flags still set.
        SharedPreferencesUtil.putString("mode_choice", "1");
        assertFalse(text(printDev.getPrintPage("F003", "30.00", "", "", "", null, null, null, null, null,
                null, orders(), null, null, null, null, true, "https://pay.example/o/F003", "A8", 1, null)).contains("扫码"));
    }

    @Test
    public void returnTicketNegatesAndTakeoutTicketShowsTheCustomer() throws Exception {
        // The int 2 in the second-to-last argument makes a return ticket: the title becomes 退菜单
        // and the fish line shows −1 and −30.00. Only the first order is passed.
        String t = text(printDev.getPrintPage("F004", "-30.00", "", "", "", null, null, null, null, null,
                null, new ArrayList<>(orders().subList(0, 1)), null, null, null, null, false, "", "A8", 2, null));
        assertTrue(t.contains("退菜单"));
        assertTrue(t.contains("鱼                       30.00      -1  -30.00\n"));

        // The arguments are bill no, total, paid, change, contact, phone, address, note and
        // orders, and each shows up as a labelled line.
        t = text(printDev.getPrintTakeoutTicket("F005", "30.00", "30.00", "0.00", "王五", "13900000000", "幸福路1号", "少放葱", orders()));
        assertTrue(t.contains("外送单"));
        assertTrue(t.contains("联系人:王五\n电话:13900000000\n地址:幸福路1号\n备注:少放葱\n"));
        assertTrue(t.contains("收  款:30.00\n"));
    }

    @Test
    public void detailAndSellLogReprintShowTheirRowsAndTheBillBreakdown() throws Exception {
        PaymentDetail detail = new PaymentDetail();
        detail.productid = 501;
        detail.goodsname = "可乐";
        detail.price = 5;
        detail.count = 2;
        detail.total = 10;
        // The PaymentDetail list goes in the slot after the null orders. Its product id prints on
        // its own line above the dish row.
        String t = text(printDev.getPrintPage("F006", "10.00", "", "10.00", "", null, null, null, null, null,
                null, null, new ArrayList<>(Arrays.asList(detail)), null, null, null, false, "", "", 1, null));
        assertTrue(t.contains("501\n可乐                      5.00       2   10.00\n"));

        // Product 1 is stored as 清蒸鲈鱼, and that name appears on the sell-log line for the picked
        // detail.
        new GoodsDB(ctx).getConnection().execSQL("insert into t_product_info (id,spid,name,unitname,typeid,pointflag) values (?,?,?,?,?,?)",
                new Object[]{1, 10, "清蒸鲈鱼", "条", 4, 0});
        SaleDetailBean picked = LocalStoresTest.detail(9, 1, 1, "2026-12-17 09:00:00");
        picked.select = true;
        // This detail has select left unset, and no 菜2 line appears: only picked rows are printed.
        SaleDetailBean skipped = LocalStoresTest.detail(9, 2, 1, "2026-12-17 09:00:00");
        SaleMasterBean bill = new SaleMasterBean();
        // The bill is 87 − 8.2 discount − 5 reduction = 73.8, against 73.5 to collect. The 0.30
        // difference prints as 抹零.
        bill.amt = 87;
        bill.dscamt = 8.2;
        bill.decamt = 5;
        bill.rramt = 73.5;
        t = text(printDev.getZprintTicketSellLogDetails("F007", "73.50", "73.50", "2026-12-17 12:00:00", "0.00", "B2",
                new ArrayList<>(Arrays.asList(picked, skipped)), bill, new ArrayList<>(Arrays.asList(payment("现金", "73.50")))));
        assertTrue(t.contains("清蒸鲈鱼                 12.50       1   12.50\n"));
        assertFalse(t.contains("菜2"));
        assertTrue(t.contains("消  费:87.00\n折  扣:8.2   \n减  免:5.0   抹  零:0.30\n应  收:73.50\n"));
        assertTrue(t.contains("收  款:现金    73.50\n"));
    }

    @Test
    public void xinYePageAddsItsPrinterCommandsAndEndsWithThanks() throws Exception {
        List<byte[]> lst = printDev.getPrintTicketList("F008", "30.00", "", "30.00", "0.00", null, orders(), null, false, "", "A8", 1, null);
        // The third chunk of the page is exactly 1d 21 09, and the page also holds an ESC d 1
        // chunk (1b 64 01), which feeds one line.
        assertTrue(Arrays.equals(new byte[]{0x1d, 0x21, 9}, lst.get(2)));
        assertTrue(containsBytes(lst, (byte) 0x1b, (byte) 0x64, (byte) 1));
        assertTrue(text(lst).endsWith("\n谢谢惠顾\n"));
    }

    @Test
    public void reconciliationMemberMallHandoverAndCheckTickets() throws Exception {
        ItemBean hot = new ItemBean();
        hot.item_name = "热菜";
        hot.item_number = 3;
        hot.item_total = 90;
        // The first count–amount pair, 2 and 100, prints as the 现金 block with count 2 and amount
        // 100.00. A refund of 20 with count 1 prints negated as -20.00.
        String t = text(printDev.getPrintCheckTicketList("一号店", "张三", "2026-12-17", "09:00", "21:00", 2, 100, 1, 50, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 3, 150, 1, 20, 0, 0, 0, 0, 0, 0,
                new ArrayList<>(Arrays.asList(LocalStoresTest.detail(1, 1, 2, ""))), new ArrayList<>(Arrays.asList(hot))));
        assertTrue(t.contains("收银对账"));
        assertTrue(t.contains("现金\n笔数:2       金额: 100.00\n"));
        assertTrue(t.contains("热菜                         3     90.00  \n"));
        assertTrue(t.contains("退款总\n笔数:1       金额: -20.00\n"));
        // No recharge detail is given, so the page prints the 无相应充值记录！ notice.
        assertTrue(t.contains("无相应充值记录！"));

        t = text(PrintDev.getPubMemberCard(member()));
        assertTrue(t.contains("会员卡号：M0001\n会员姓名：李四\n会员类型：金卡\n会员手机号：13800000000\n"));
        assertTrue(t.contains("储卡余额：100.0\n售卡余额：50.0\n"));
        MemberInfoBean unknownType = member();
        unknownType.typeid = 9;
        // With type id 9 there is no t_member_type row, and the card page leaves out the member
        // lines.
        assertFalse(text(PrintDev.getPubMemberCard(unknownType)).contains("会员卡号"));

        // The balance is passed as the float 208.5 and prints as 208.5.
        t = text(PrintDev.getMemcharge("李四", "M0001", "13800000000", "100", "20", 208.5f, "现金", "张三"));
        assertTrue(t.contains("会员卡充值凭证"));
        assertTrue(t.contains("充值金额：100\n赠送金额：20\n会员余额：208.5\n付款方式：现金\n"));

        MallOrder mall = new MallOrder();
        mall.orderno = "MO1";
        mall.username = "王五";
        MallOrderGoods goods = new MallOrderGoods();
        goods.goodsname = "月饼";
        goods.price = 10;
        goods.goodsnum = 2;
        goods.totalprice = 20;
        mall.goodsList.add(goods);
        mall.orderamount = 20;
        t = text(PrintDev.getMallPrintPage(mall));
        assertTrue(t.contains("一号店            移动商城订单"));
        assertTrue(t.contains("单号:MO1        用户名:王五\n"));
        // getSpace pads the goods name so the price column lines up, and the prices print as
        // doubles such as 10.0.
        assertTrue(t.contains("月饼" + PrintDev.getSpace("月饼") + "  10.0       2.0    20.0\n"));
        assertTrue(t.contains("总金额:20.0\n"));

        HandworkBean handover = new HandworkBean();
        handover.createtime = "2026-12-17 15:00";
        handover.cashier = "张三";
        t = text(printDev.getHandWorkRecord(new ArrayList<>(Arrays.asList(handover))));
        assertTrue(t.contains("交班单"));
        assertTrue(t.contains("2026-12-17 15:00      张三"));

        // The test ticket names the port and baud rate it was asked for.
        t = text(printDev.getCheckPrint("/dev/ttyS1", "115200"));
        assertTrue(t.contains("***测试小票***"));
        assertTrue(t.contains("串口:/dev/ttyS1\n波特率:115200\n"));
    }
}
