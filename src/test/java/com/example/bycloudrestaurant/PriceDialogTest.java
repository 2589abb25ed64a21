/*
 * Robolectric tests that open ChangePriceDialog on a fresh activity, press its keypad buttons or
 * send Enter key events. They then check the title, the input text, any toast, whether the dialog
 * stays open and what reaches the listener. Flag 1 is expected to title the dialog 时价菜品 and set
 * the dish price, while flag 0 titles it 称重菜品 and passes the number on.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bycloudrestaurant.bean.GoodsBean;
import com.example.bycloudrestaurant.dialog.ChangePriceDialog;
import com.example.bycloudrestaurant.enu.IDialogEvent;
import com.example.bycloudrestaurant.interf.IDialogListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PriceDialogTest {
    /**
     * Collects the args of every confirming callback; the tests read its size to count
     * submissions.
     */
    final List<Object[]> selected = new ArrayList<>();
    /**
     * Fails on any event other than SURE, so a cancel reported through the listener would break
     * the tests.
     */
    final IDialogListener listener = new IDialogListener() {
        @Override
        public void onSelect(Context context, IDialogEvent event, Object... args) {
            assertEquals(IDialogEvent.SURE, event);
            selected.add(args);
        }
    };

    private ChangePriceDialog show(GoodsBean goods, int flag) {
        // Each call builds a new activity, so one test can show several dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChangePriceDialog dialog = new ChangePriceDialog(activity, goods, flag, "清蒸鲈鱼", listener);
        dialog.show();
        return dialog;
    }

    private static void press(ChangePriceDialog dialog, int... ids) {
        for (int id : ids) {
            dialog.findViewById(id).performClick();
        }
    }

    private static String input(ChangePriceDialog dialog) {
        return ((EditText) dialog.findViewById(R.id.input_et)).getText().toString();
    }

    @Test
    public void priceEntrySetsTheDishPriceAndPassesTheDishOn() {
        GoodsBean goods = new GoodsBean();
        // price1 starts at 1 so the assertions show it is overwritten, along with sourprice.
        goods.price1 = 1;
        ChangePriceDialog dialog = show(goods, 1);
        assertEquals("时价菜品", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("清蒸鲈鱼", ((TextView) dialog.findViewById(R.id.nameTextView)).getText().toString());
        // Keys 4, 8, point and 5 type "48.5" before confirming.
        press(dialog, R.id.key4_btn, R.id.key8_btn, R.id.keypoint_btn, R.id.key5_btn, R.id.sure_btn);
        assertFalse(dialog.isShowing());
        assertEquals(1, selected.size());
        assertSame(goods, selected.get(0)[0]);
        assertEquals(48.5, goods.price1, 0);
        assertEquals(48.5, goods.sourprice, 0);
    }

    @Test
    public void weightEntryPassesTheNumberOnAndEnterSubmitsOnce() {
        ChangePriceDialog dialog = show(new GoodsBean(), 0);
        assertEquals("称重菜品", ((TextView) dialog.findViewById(R.id.title_tv)).getText().toString());
        // Keys 1, 00, point and 2 type "100.2"; the 00 key adds two zeros.
        press(dialog, R.id.key1_btn, R.id.key00_btn, R.id.keypoint_btn, R.id.key2_btn);
        // Enter confirms and closes the dialog, and the numpad Enter that follows must not submit
        // again, so selected keeps one entry.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_NUMPAD_ENTER));
        assertFalse(dialog.isShowing());
        assertEquals(1, selected.size());
        // Weight mode passes a Double rather than the GoodsBean.
        assertEquals(100.2, (Double) selected.get(0)[0], 0);
    }

    @Test
    public void keypadKeepsTheEntryANumberAndDeleteAndClearEditIt() {
        ChangePriceDialog dialog = show(new GoodsBean(), 1);
        // A point on empty input is ignored.
        press(dialog, R.id.keypoint_btn);
        assertEquals("", input(dialog));
        // The second point is dropped, so 0, point, point, 5, 00 gives "0.500".
        press(dialog, R.id.key0_btn, R.id.keypoint_btn, R.id.keypoint_btn, R.id.key5_btn, R.id.key00_btn);
        assertEquals("0.500", input(dialog));
        // Each delete removes one trailing character.
        press(dialog, R.id.delete_img, R.id.delete_img);
        assertEquals("0.5", input(dialog));
        // Four more digits give five decimal places, so no limit on decimals is expected.
        press(dialog, R.id.key3_btn, R.id.key6_btn, R.id.key7_btn, R.id.key9_btn);
        assertEquals("0.53679", input(dialog));
        press(dialog, R.id.clearImageView);
        assertEquals("", input(dialog));
        // Delete on empty input leaves it empty.
        press(dialog, R.id.delete_img);
        assertEquals("", input(dialog));
    }

    @Test
    public void blankOrNonNumericEntryWarnsAndKeepsTheDialogOpenUntilCancel() {
        ChangePriceDialog dialog = show(new GoodsBean(), 1);
        press(dialog, R.id.sure_btn);
        // Idling the main looper lets the posted toast appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入菜品的价格!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // a lone point typed on a keyboard is no price either
        ((EditText) dialog.findViewById(R.id.input_et)).setText(".");
        press(dialog, R.id.sure_btn);
        assertTrue(dialog.isShowing());
        // Clearing the lone point and typing 2 gives price 2.0 on the first submission.
        press(dialog, R.id.clearImageView, R.id.key2_btn, R.id.sure_btn);
        assertEquals(1, selected.size());
        assertEquals(2.0, ((GoodsBean) selected.get(0)[0]).price1, 0);

        ChangePriceDialog other = show(new GoodsBean(), 1);
        // Cancel closes the dialog without calling the listener, so the count stays at one.
        press(other, R.id.keycancel_btn);
        assertFalse(other.isShowing());
        assertEquals(1, selected.size());
    }
}
