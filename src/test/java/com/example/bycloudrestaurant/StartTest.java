/*
 * Checks that Robolectric creates ByCloundApplication from the manifest and that its getters
 * answer from values written through SharedPreferencesUtil in the "bycloud_config" file. It also
 * checks that SpHelperUtils.saveCurrAutoTableNo stores the number after today's date.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.example.bycloudrestaurant.application.ByCloundApplication;
import com.example.bycloudrestaurant.utils.DateUtils;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;
import com.example.bycloudrestaurant.utils.SpHelperUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void applicationStartsFromTheManifestAndAnswersFromSettings() {
        ByCloundApplication app = (ByCloundApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ByCloundApplication.getInstance());
        SharedPreferencesUtil.putString("CASHIER", "张三");
        SharedPreferencesUtil.putString("OPERID", "7");
        SharedPreferencesUtil.putString("MACHNO", "02");
        SharedPreferencesUtil.putString("STORENAME", "一号店");
        SharedPreferencesUtil.putString("MACHTYPE", "3");
        assertEquals("张三", app.getCashier());
        assertEquals("7", app.getOperid());
        assertEquals("02", app.getMachNo());
        assertEquals("一号店", app.getStoreName());
        // MACHTYPE is stored as the string "3" but read back as the int 3.
        assertEquals(3, ByCloundApplication.getMachType());
        // the settings live in the app's own preferences file
        assertEquals("一号店", app.getSharedPreferences("bycloud_config", 0).getString("STORENAME", ""));
    }

    @Test
    public void saveCurrAutoTableNoStoresTodayWithTheNumber() {
        SpHelperUtils.saveCurrAutoTableNo(12);
        // Saving 12 stores today's yyyyMMdd date followed by "12".
        assertEquals(DateUtils.getTimeStamp("yyyyMMdd") + "12",
                SharedPreferencesUtil.getString("TABLE_NO_CURRENT_NUM", ""));
    }
}
