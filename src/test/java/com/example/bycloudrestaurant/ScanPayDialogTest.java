/*
 * Drives ScanPayDialog under Robolectric against a local payment server whose URLs are written
 * into settings. The tests cover payments through the three PAYINTERFLAG values, declined codes,
 * input refused before any request, the query button for an earlier payment, and Timer threads
 * ending when a waiting dialog is dismissed. Each test opens a fresh dialog through show, clicks a
 * button, and pumps the main looper until the listener has recorded a callback. Because
 * awaitResult requires exactly one entry, results is cleared before each further dialog within a
 * test.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.example.bycloudrestaurant.dialog.ScanPayDialog;
import com.example.bycloudrestaurant.enu.IDialogEvent;
import com.example.bycloudrestaurant.enu.PayMethod;
import com.example.bycloudrestaurant.interf.IDialogListener;
import com.example.bycloudrestaurant.sqb.HttpProxy;
import com.example.bycloudrestaurant.sqb.LePos;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PayServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ScanPayDialogTest {
    /**
     * The code every success path pays with; tests that expect a decline pass "12345" instead.
     */
    static final String GOOD_CODE = "134567890123456789";
    PayServerStandIn payServer;
    /**
     * A thread-safe list, so entries added on whatever thread the dialog calls back on are seen by
     * the polling loop in awaitResult.
     */
    final List<Object[]> results = new CopyOnWriteArrayList<>();
    final IDialogListener listener = new IDialogListener() {
        @Override
        public void onSelect(Context context, IDialogEvent event, Object... args) {
            // Flattens each callback into one array with the event first: SURE with (code, 1250L)
            // is stored as [SURE, code, 1250L], which is the layout assertPaid reads by index.
            Object[] result = new Object[args.length + 1];
            result[0] = event;
            System.arraycopy(args, 0, result, 1, args.length);
            results.add(result);
        }
    };

    @Before
    public void startPayServer() throws Exception {
        // The server gets the same terminal number and key that the next lines write to settings,
        // so the dialog's requests match the terminal the server knows.
        payServer = new PayServerStandIn(0, "100111", "KEY-100111");
        SharedPreferencesUtil.putString("TERMINALSN", "100111");
        SharedPreferencesUtil.putString("TERMINALKEY", "KEY-100111");
        // All three interface URLs point at one server and are told apart only by the path suffix.
        SharedPreferencesUtil.putString("SQB_API_URL", payServer.getUrl());
        SharedPreferencesUtil.putString("LEPOS_API_URL", payServer.getUrl() + "/lepos");
        SharedPreferencesUtil.putString("BOYOU_API_URL", payServer.getUrl() + "/boyou");
        SharedPreferencesUtil.putString("CASHIER", "张三");
    }

    @After
    public void stopPayServer() {
        payServer.stop();
    }

    /**
     * PAYINTERFLAG is written before the dialog is built, and each call makes a new activity; the
     * amount is in cents, so 1250 shows as "12.50".
     */
    private ScanPayDialog show(String interfaceFlag, PayMethod method, String code, long amount) {
        SharedPreferencesUtil.putString("PAYINTERFLAG", interfaceFlag);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScanPayDialog dialog = new ScanPayDialog(activity, code, "扫码支付", "B-2026-001", amount, method, listener);
        dialog.show();
        return dialog;
    }

    private void awaitResult() throws InterruptedException {
        // Waits at most 10 seconds, idling the main looper every 20 ms so that toasts and listener
        // calls posted to it run.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle flushes work posted after the callback, such as the toast; asserting a size
        // of exactly one also fails on a duplicate callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
    }

    private static void click(ScanPayDialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * The expected toast depends on the interface: flag "0" shows one text and flags "1" and "2"
     * another.
     */
    private void assertPaid(ScanPayDialog dialog, String toast, long amount) {
        assertEquals(IDialogEvent.SURE, results.get(0)[0]);
        assertTrue(((String) results.get(0)[1]).length() > 0);
        // The expected value is a long boxed to Long, so the dialog must report the amount as a
        // Long in cents.
        assertEquals(amount, results.get(0)[2]);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // The default "x" makes this fail unless the "alipay" key exists and is empty, while
        // "wexin" may be absent or empty; both saved bill numbers must be cleared after a payment.
        assertEquals("", SharedPreferencesUtil.getString("alipay", "x") + SharedPreferencesUtil.getString("wexin", ""));
    }

    @Test
    public void paysThroughEachInterfaceWithAlipayAndWechat() throws Exception {
        ScanPayDialog dialog = show("0", PayMethod.支付宝, GOOD_CODE, 1250);
        assertEquals("12.50", ((EditText) dialog.findViewById(R.id.amount_tv)).getText().toString());
        click(dialog, R.id.sure_btn);
        awaitResult();
        assertPaid(dialog, "支付成功", 1250);

        results.clear();
        dialog = show("1", PayMethod.微信, GOOD_CODE, 1250);
        click(dialog, R.id.sure_btn);
        awaitResult();
        assertPaid(dialog, "支付成功...", 1250);

        results.clear();
        dialog = show("2", PayMethod.支付宝, GOOD_CODE, 1250);
        // the cashier charges part of the bill: the amount charged is the one reported
        ((EditText) dialog.findViewById(R.id.amount_tv)).setText("10.00");
        click(dialog, R.id.sure_btn);
        awaitResult();
        // The edited field "10.00" becomes 1000 cents, so the reported amount follows the field
        // and not the 1250 passed to the dialog.
        assertPaid(dialog, "支付成功...", 1000);
    }

    @Test
    public void leavingADialogThatWaitsForAPaymentStopsItsQueries() throws Exception {
        // Snapshot of the live threads, so that only Timer threads started during this test are
        // checked at the end.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ScanPayDialog dialog = show("1", PayMethod.微信, GOOD_CODE, 1250);
        click(dialog, R.id.sure_btn);
        // Asks the server directly, by the bill number without hyphens, and loops while the status
        // is empty, that is until the dialog's payment is recorded.
        LePos lePos = new LePos("100111", "KEY-100111", "", "192.168.8.1");
        long end = System.currentTimeMillis() + 10000;
        while ("".equals(lePos.payCheckStatus("B2026001", "2")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the payment is taken, but no query gets an answer from now on
        payServer.stop();
        // The sleeps and idle let the dialog's follow-up queries run and fail against the stopped
        // server before it is dismissed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        dialog.dismiss();
        Thread.sleep(500);
        // java.util.Timer threads are named "Timer-N" by default; none started by the dialog may
        // still be alive half a second after dismissal.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), !before.contains(thread) && thread.getName().startsWith("Timer"));
        }
        // Leaving the dialog must report neither success nor cancel.
        assertTrue(results.isEmpty());
    }

    @Test
    public void aDeclinedCodeCancelsWithTheServersMessage() throws Exception {
        ScanPayDialog dialog = show("0", PayMethod.微信, "12345", 1250);
        click(dialog, R.id.sure_btn);
        awaitResult();
        assertEquals(IDialogEvent.CANCEL, results.get(0)[0]);
        assertEquals("支付失败,付款码无效", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        results.clear();
        dialog = show("1", PayMethod.支付宝, "12345", 1250);
        click(dialog, R.id.sure_btn);
        awaitResult();
        assertEquals(IDialogEvent.CANCEL, results.get(0)[0]);
        assertEquals("付款码无效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongAmountAnEmptyCodeOrNoInterfaceAreRefusedBeforePaying() {
        // Each of these three refusals happens on the click itself, so one idle is enough and no
        // server request is awaited.
        ScanPayDialog dialog = show("0", PayMethod.微信, GOOD_CODE, 0);
        ((EditText) dialog.findViewById(R.id.amount_tv)).setText("0");
        click(dialog, R.id.sure_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入正确支付金额!", ShadowToast.getTextOfLatestToast());

        dialog = show("0", PayMethod.微信, "", 1250);
        click(dialog, R.id.sure_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入条码!", ShadowToast.getTextOfLatestToast());

        // An empty PAYINTERFLAG is refused like the bad amount and code; the dialog stays open and
        // the listener is never called.
        dialog = show("", PayMethod.微信, GOOD_CODE, 1250);
        click(dialog, R.id.sure_btn);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请去后台配置支付参数...", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theQueryButtonFindsAnEarlierPayment() throws Exception {
        // Records a payment on the server beforehand, as an earlier attempt would have left it.
        new HttpProxy("unused").pay("100111", "B-2026-001", "1250", "3", GOOD_CODE, "收钱吧付款", "张三", "KEY-100111");
        // The stored bill and amount under "wexin" are what make the query button visible; the
        // last test shows that a different amount hides it.
        SharedPreferencesUtil.putString("wexin", "B-2026-001");
        SharedPreferencesUtil.putString("wexin_amt", "1250");
        ScanPayDialog dialog = show("0", PayMethod.微信, "", 1250);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.query_btn).getVisibility());
        click(dialog, R.id.query_btn);
        awaitResult();
        assertEquals(IDialogEvent.SURE, results.get(0)[0]);
        assertFalse(dialog.isShowing());
        // A successful query also clears the stored bill.
        assertEquals("", SharedPreferencesUtil.getString("wexin", ""));

        // through 乐刷, and once for an order never paid
        new LePos("100111", "KEY-100111", "", "192.168.8.1").payAuthCode("ZFBZF", "B2026001", "1250", GOOD_CODE);
        SharedPreferencesUtil.putString("alipay", "B-2026-001");
        SharedPreferencesUtil.putString("alipay_amt", "1250");
        results.clear();
        dialog = show("1", PayMethod.支付宝, "", 1250);
        click(dialog, R.id.query_btn);
        awaitResult();
        assertEquals(IDialogEvent.SURE, results.get(0)[0]);

        SharedPreferencesUtil.putString("alipay", "B-2026-001");
        SharedPreferencesUtil.putString("alipay_amt", "1250");
        results.clear();
        dialog = show("2", PayMethod.支付宝, "", 1250);
        click(dialog, R.id.query_btn);
        // An unpaid order gives no listener call, so the loop waits for the dialog to clear the
        // stored "alipay" bill instead.
        long end = System.currentTimeMillis() + 10000;
        while (!"".equals(SharedPreferencesUtil.getString("alipay", "")) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未查询到支付记录", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
    }

    @Test
    public void theQueryButtonIsHiddenWithoutAnEarlierPaymentOfThisAmount() {
        SharedPreferencesUtil.putString("wexin", "B-2026-001");
        SharedPreferencesUtil.putString("wexin_amt", "999");
        assertEquals(View.GONE, show("0", PayMethod.微信, "", 1250).findViewById(R.id.query_btn).getVisibility());
        SharedPreferencesUtil.putString("wexin", "");
        assertEquals(View.GONE, show("0", PayMethod.微信, "", 1250).findViewById(R.id.query_btn).getVisibility());
    }
}
