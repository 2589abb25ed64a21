/*
 * Robolectric tests that run the category, warning-product and sale-detail stores against the test
 * application context. Through the stores' public calls they check what each store saves, filters,
 * orders, updates and deletes. Small builders fill every field the assertions read with fixed
 * values, so sort order, store and cashier filters and id sequences can be traced from the inputs.
 * Each test builds its own store object on the same context.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.bycloudrestaurant.bean.CategoryBean;
import com.example.bycloudrestaurant.bean.ItemBean;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.bean.WarnProductBean;
import com.example.bycloudrestaurant.db.CategoryDb;
import com.example.bycloudrestaurant.db.SaleDetailDB;
import com.example.bycloudrestaurant.db.WarnProductDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalStoresTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a category whose code is "C" plus the id, so id 3 gives C3.
     */
    static CategoryBean category(int id, int spid, String name, int status, int sort) {
        CategoryBean c = new CategoryBean();
        c.id = id;
        c.spid = spid;
        c.code = "C" + id;
        c.name = name;
        c.status = status;
        c.sort = sort;
        return c;
    }

    @Test
    public void categoriesAreSavedListedInSortOrderLookedUpFlaggedAndDeleted() {
        CategoryDb db = new CategoryDb(ctx);
        // Store 10 gets three rows, one with status 0, and store 20 gets one, so the store 10
        // listing must drop two of these four.
        db.saveCategory(Arrays.asList(category(1, 10, "凉菜", 1, 3), category(2, 10, "热菜", 1, 1),
                category(3, 10, "停用", 0, 0), category(4, 20, "别店", 1, 0)));
        // The single-bean overload adds another store 10 row with sort 2, between sorts 1 and 3.
        db.saveCategory(category(0, 10, "汤", 1, 2));

        List<CategoryBean> all = db.getAllCategory("10");
        // The expected order follows ascending sort: 1 热菜, 2 汤, 3 凉菜.
        assertEquals(Arrays.asList("热菜", "汤", "凉菜"), names(all));
        // getCategoryName takes only an id and gives null for an unknown one, while getCategory
        // also requires the store and status 1.
        assertEquals("凉菜", db.getCategoryName("1"));
        assertNull(db.getCategoryName("99"));
        assertEquals("热菜", db.getCategory("2", "10").name);
        assertNull(db.getCategory("3", "10"));
        assertNull(db.getCategory("4", "10"));

        // Renaming id 1 and lowering its sort to 0 moves it to the front.
        db.UpdateParams(category(1, 10, "凉拌", 1, 0));
        assertEquals(Arrays.asList("凉拌", "热菜", "汤"), names(db.getAllCategory("10")));

        db.updateflag("2");
        // updateflag is expected to set appupdateflag to 2.
        assertEquals(2, db.getCategory("2", "10").appupdateflag);

        db.delCategory();
        assertTrue(db.getAllCategory("10").isEmpty());
    }

    @Test
    public void replacingWithANameInUseDropsTheOtherRow() {
        CategoryDb db = new CategoryDb(ctx);
        db.saveCategory(Arrays.asList(category(1, 10, "凉菜", 1, 1), category(2, 10, "热菜", 1, 2)));
        // Giving id 2 the name already held by id 1 is expected to remove id 1's row and leave the
        // name on id 2.
        db.UpdateParams(category(2, 10, "凉菜", 1, 2));
        assertNull(db.getCategory("1", "10"));
        assertEquals("凉菜", db.getCategoryName("2"));
    }

    private static List<String> names(List<CategoryBean> list) {
        List<String> names = new ArrayList<>();
        for (CategoryBean c : list) {
            names.add(c.name);
        }
        return names;
    }

    /**
     * spid is fixed at 10 and saleqty at 1.5, so only id, sid, productid and warnqty vary.
     */
    static WarnProductBean warn(int id, int sid, int productid, double warnqty) {
        WarnProductBean w = new WarnProductBean();
        w.id = id;
        w.sid = sid;
        w.spid = 10;
        w.productid = productid;
        w.warnqty = warnqty;
        w.saleqty = 1.5;
        w.updatetime = "2026-12-17 10:00:00";
        return w;
    }

    @Test
    public void warningProductsAreSavedAndListedPerStore() {
        WarnProductDb db = new WarnProductDb(ctx);
        // Rows 39 and 40 belong to sid 1 and row 41 to sid 2; the sid 1 list is expected with row
        // 39 first.
        db.saveWarnProducts(new ArrayList<>(Arrays.asList(warn(39, 1, 501, 5), warn(40, 1, 502, 8), warn(41, 2, 503, 9))));
        List<WarnProductBean> list = db.getWarnProduct("1", "10");
        assertEquals(2, list.size());
        assertEquals(501, list.get(0).productid);
        assertEquals(5.0, list.get(0).warnqty, 0);
        assertEquals(40, list.get(1).id);
        assertEquals(1.5, list.get(1).saleqty, 0);
        assertEquals("2026-12-17 10:00:00", list.get(1).updatetime);
        // An unknown store gives an empty list, not null.
        assertTrue(db.getWarnProduct("3", "10").isEmpty());
    }

    /**
     * Every detail has sid 1, spid 10, cashier 7 and price 12.5, with rramt = qty × 12.5, so qty 2
     * gives 25.0 and qty -1 gives -12.5.
     */
    static SaleDetailBean detail(int masterid, int productid, double qty, String createtime) {
        SaleDetailBean d = new SaleDetailBean();
        d.sid = 1;
        d.spid = 10;
        d.masterid = masterid;
        d.productid = productid;
        d.name = "菜" + productid;
        d.qty = qty;
        d.price = 12.5;
        d.rramt = qty * 12.5;
        d.operid = 7;
        d.createtime = createtime;
        return d;
    }

    @Test
    public void saleDetailsAreSavedWithNewIdsAndReadForReportsMastersSetsAndIds() {
        SaleDetailDB db = new SaleDetailDB(ctx);
        // The single-row overload returns the new id as a string; the list overload returns one
        // ItemBean per row.
        String first = db.savePaymentDetail(detail(100, 1, 2, "2026-12-17 09:00:00"));
        SaleDetailBean suitPart = detail(100, 2, 1, "2026-12-17 09:05:00");
        suitPart.suitid = 55;
        SaleDetailBean returned = detail(100, 3, -1, "2026-12-17 09:10:00");
        SaleDetailBean otherMaster = detail(200, 4, 3, "2026-12-17 11:00:00");
        otherMaster.operid = 8;
        // Four rows in all: three for master 100 (a plain dish, a set part with suitid 55 and a
        // returned line with qty -1) and one for master 200 by cashier 8.
        ArrayList<ItemBean> items = db.savePaymentDetail(Arrays.asList(suitPart, returned, otherMaster));

        assertEquals(3, items.size());
        int firstId = Integer.parseInt(first);
        // Ids continue in save order: if the first id is n, the list rows get n+1, n+2 and n+3.
        assertEquals(firstId + 1, items.get(0).item_id);
        assertEquals(firstId + 3, items.get(2).item_id);
        assertEquals(4, items.get(2).productid);
        assertEquals(3.0, items.get(2).item_number, 0);

        // The store-wide day query is expected to return three of the four rows.
        assertEquals(3, db.getOperidData("2026-12-17 00:00:00", "2026-12-17 23:59:59", "10").size());
        // Narrowing to before ten o'clock, cashier 7 and sid 1 leaves the three master 100 rows,
        // with the latest createtime last.
        List<SaleDetailBean> cashier7 = db.getOperidData("2026-12-17 00:00:00", "2026-12-17 10:00:00", "10", "7", "1");
        assertEquals(3, cashier7.size());
        assertEquals("2026-12-17 09:10:00", cashier7.get(2).createtime);

        assertEquals(3, db.getAllPaymentDetail("100").size());
        // Master 100 holds three rows, but getallDetailsData for it expects two, and the overload
        // without an argument expects three.
        assertEquals(2, db.getallDetailsData("100").size());
        assertEquals(3, db.getallDetailsData().size());
        assertEquals(1, db.getAllSuitPaymenyDetail("55").size());
        assertEquals(2, db.getSuitDetail("55").get(0).productid);
        // getPrintDetailList returns the plain dish by id, yet returns null for the set part's id.
        SaleDetailBean byId = db.getPrintDetailList(first);
        assertEquals("菜1", byId.name);
        assertEquals(12.5, byId.price, 0);
        assertNull(db.getPrintDetailList(String.valueOf(items.get(0).item_id)));

        // Once master 100 carries flowflag 1, the same cashier query is expected to return
        // nothing.
        db.updateFlowflag(1, "100");
        assertTrue(db.getOperidData("2026-12-17 00:00:00", "2026-12-17 10:00:00", "10", "7", "1").isEmpty());
        assertEquals(1, db.getAllPaymentDetail("100").get(0).flowflag);

        // Deleting the ids of the first row and the returned line leaves the set part as master
        // 100's only row; the String overload then deletes by master id.
        db.delete(Arrays.asList(first, String.valueOf(items.get(1).item_id)));
        assertEquals(1, db.getAllPaymentDetail("100").size());
        db.delete("200");
        assertTrue(db.getAllPaymentDetail("200").isEmpty());
    }
}
