/*
 * Exercises saveBoiteBill.saveData: it writes a table bill's dishes, practices and set parts
 * through the server database set up by ServerTestBase, updates the bill's master row, and reports
 * through a Result. Each test first inserts a master row, then builds BillOrder lists with the
 * static helpers goods, order and practice, which PrintTicketsTest also uses. After saveData is
 * called, the test pumps the main looper until the Result finishes and then checks the stored rows
 * with value. The failure cases cover a missing table and a master row locked by another
 * connection.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.example.bycloudrestaurant.bean.BillOrder;
import com.example.bycloudrestaurant.bean.GoodsBean;
import com.example.bycloudrestaurant.bean.PackageDishDetailBean;
import com.example.bycloudrestaurant.bean.PrintLogBean;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.bean.SaleMasterBean;
import com.example.bycloudrestaurant.bean.SalePracticeBean;
import com.example.bycloudrestaurant.db.GoodsDB;
import com.example.bycloudrestaurant.db.SaleDB;
import com.example.bycloudrestaurant.db.SaleDetailDB;
import com.example.bycloudrestaurant.db.SalePracticeDB;
import com.example.bycloudrestaurant.save.saveBoiteBill;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SaveBillTest extends ServerTestBase {

    /**
     * price1 and sourprice both take the given price. In the save test, dishes with printflag 1
     * get print logs and the tea, with printflag 0, does not.
     */
    static GoodsBean goods(int id, String name, double price, int printflag) {
        GoodsBean g = new GoodsBean();
        g.id = id;
        g.name = name;
        g.unitname = "份";
        g.price1 = price;
        g.sourprice = price;
        g.printflag = printflag;
        return g;
    }

    /**
     * totalprice is price1 × num; for the tea that is 5 × 2 = 10.
     */
    static BillOrder order(GoodsBean goods, double num) {
        BillOrder o = new BillOrder();
        o.goods = goods;
        o.num = num;
        o.totalprice = goods.price1 * num;
        return o;
    }

    /**
     * The price is always 2. A detailid of 0 leaves the link to the saver; a set part's id, such
     * as 901, ties the practice to that part.
     */
    static SalePracticeBean practice(int productid, String memo, int detailid) {
        SalePracticeBean p = new SalePracticeBean();
        p.productid = productid;
        p.memoname = memo;
        p.price = 2;
        p.detailid = detailid;
        return p;
    }

    /**
     * Idles the main looper every 20 ms, so that work posted there can run and finish r, until r
     * is done or 15 seconds pass; then r.await returns it.
     */
    private static Result waitOnMainLooper(Result r) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (r.done.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return r.await();
    }

    @Test
    public void savingATableBillWritesDishesPracticesAndSetPartsAndUpdatesTheMaster() throws Exception {
        // New detail rows take this operator id, as the operid check on the tea row shows.
        SharedPreferencesUtil.putString("OPERID", "7");
        SharedPreferencesUtil.putString("MACHNO", "02");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GoodsDB goodsDB = new GoodsDB(activity);
        // These product rows give the set parts their units, such as 个 for 鸡腿.
        goodsDB.getConnection().execSQL("insert into t_product_info (id,spid,name,unitname,typeid,pointflag) values (?,?,?,?,?,?),(?,?,?,?,?,?)",
                new Object[]{51, 10, "鸡腿", "个", 4, 0, 52, 10, "米饭", "碗", 5, 1});

        execute("insert into t_sale_master (tableid, tableno, billno) values (?, ?, ?)", 3, "A3", "");
        int masterid = Integer.parseInt(value("select id from t_sale_master"));
        SaleDetailDB saleDetailDB = new SaleDetailDB(activity);
        SaleDetailBean old = ServerStoresTest.detail(masterid, 3, 1);
        old.productname = "旧菜";
        Result r = new Result();
        // Stores one existing dish for product 3 so the bill has a saved row; its id becomes
        // oldId.
        saleDetailDB.insertIntoSQLServer(Arrays.asList(old), r);
        r.await();
        int oldId = saleDetailDB.getPaymentDetailFromSqlServer(masterid).id;

        BillOrder fish = order(goods(1, "鱼", 30, 1), 1);
        fish.salePracList.add(practice(1, "少辣", 0));
        BillOrder tea = order(goods(2, "茶", 5, 0), 2);
        tea.salePracList.add(practice(2, "去冰", 0));
        // sqlflag 1 with id oldId marks the dish as already stored. Its row is updated to qty 3
        // rather than added, and hurryflag 1 shows up as prodchgflag 7 in its print log.
        BillOrder saved = order(goods(3, "旧菜", 12.5, 1), 3);
        saved.sqlflag = 1;
        saved.hurryflag = 1;
        saved.id = oldId;
        saved.salePracList.add(practice(3, "加葱", 0));
        GoodsBean setGoods = goods(50, "套餐", 40, 1);
        setGoods.suitflag = 1;
        BillOrder set = order(setGoods, 1);
        PackageDishDetailBean leg = new PackageDishDetailBean();
        leg.id = 901;
        leg.productid = 51;
        leg.suitid = 1;
        leg.name = "鸡腿";
        leg.qty = 1;
        leg.priceadd = 3;
        PackageDishDetailBean rice = new PackageDishDetailBean();
        rice.id = 902;
        rice.productid = 52;
        rice.suitid = 2;
        rice.name = "米饭";
        rice.qty = 1;
        set.suitDetailList.addAll(Arrays.asList(leg, rice));
        set.salePracList.add(practice(51, "加辣", 901));

        SaleMasterBean table = new SaleMasterBean();
        table.id = masterid;
        table.tableid = 3;
        table.tableno = "A3";
        r = new Result();
        // The amount 117.5 is fish 30 + tea 10 + the saved dish 12.5 × 3 = 37.5 + set 40.
        new saveBoiteBill(activity, activity).saveData(table, "B20261217001", 117.5, 1, "1", "10", 0,
                new ArrayList<>(Arrays.asList(fish, tea, saved, set)), new SaleDB(), new SalePracticeDB(), saleDetailDB, r);
        waitOnMainLooper(r);

        assertSame(table, r.args[0]);
        @SuppressWarnings("unchecked")
        List<PrintLogBean> printLogs = (List<PrintLogBean>) r.args[1];
        // Three logs, in order: fish, the saved dish and the set. The tea is left out because its
        // printflag is 0.
        assertEquals(3, printLogs.size());
        assertEquals("鱼", printLogs.get(0).productname);
        assertEquals(0, printLogs.get(0).isSuit);
        assertEquals(oldId, printLogs.get(1).detailid);
        assertEquals(7, printLogs.get(1).prodchgflag);
        assertEquals(oldId, saved.salePracList.get(0).detailid);
        assertEquals("套餐", printLogs.get(2).productname);
        assertEquals(1, printLogs.get(2).isSuit);
        assertEquals(4, printLogs.get(2).positionFlag);
        assertEquals(value("select id from t_sale_detail where productid = ?", 1), String.valueOf(printLogs.get(0).detailid));

        assertEquals("B20261217001", value("select billno from t_sale_master where id = ?", masterid));
        assertEquals("117.50", value("select amt from t_sale_master where id = ?", masterid));
        // Six rows: fish, tea, the updated saved dish, the set and its two parts.
        assertEquals("6", value("select count(*) from t_sale_detail where masterid = ?", masterid));
        assertEquals("3.00", value("select qty from t_sale_detail where id = ?", oldId));
        assertEquals("[套]鸡腿", value("select productname from t_sale_detail where productid = ?", 51));
        assertEquals("个", value("select unit from t_sale_detail where productid = ?", 51));
        assertEquals("1", value("select hangdishflag from t_sale_detail where productid = ?", 51));
        // A part's suitid is stored as the set's product id, 50, not the part's own suitid of 2.
        assertEquals("50", value("select suitid from t_sale_detail where productid = ?", 52));
        assertEquals("7", value("select operid from t_sale_detail where productid = ?", 2));
        // Three practice rows are written: 少辣, 去冰 and 加辣; the already saved dish's 加葱 adds none.
        awaitValue("3", "select count(*) from t_sale_practice");
        assertEquals("少辣", value("select memoname from t_sale_practice where productid = ?", 1));
        // each new dish's practices point at its own row, printed on a ticket or not
        for (int productid : new int[]{1, 2}) {
            assertEquals(value("select id from t_sale_detail where productid = ?", productid),
                    value("select detailid from t_sale_practice where productid = ? and masterid = ?", productid, masterid));
        }
        assertEquals("加辣", value("select memoname from t_sale_practice where productid = ?", 51));
    }

    @Test
    public void aMasterRowThatCannotBeUpdatedFailsTheSave() throws Exception {
        SharedPreferencesUtil.putString("OPERID", "7");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        execute("insert into t_sale_master (tableid, tableno, billno) values (?, ?, ?)", 3, "A3", "");
        SaleMasterBean table = new SaleMasterBean();
        table.id = Integer.parseInt(value("select id from t_sale_master"));
        // The lock timeout makes the save's blocked update give up after a short wait instead of
        // waiting on the other connection.
        SharedPreferencesUtil.putString("SQL_SERVER_URL", server.url + ";LOCK_TIMEOUT=500");
        // another till holds the bill's master row
        try (Connection otherTill = connect(); PreparedStatement update = prepare(otherTill, "update t_sale_master set amt = ? where id = ?", 10, table.id)) {
            // With auto-commit off, the update's lock on the master row is held until the
            // connection closes at the end of the try.
            otherTill.setAutoCommit(false);
            update.execute();
            Result r = new Result();
            new saveBoiteBill(activity, activity).saveData(table, "B2", 5, 0, "1", "10", 0, new ArrayList<>(Arrays.asList(order(goods(2, "茶", 5, 0), 1))),
                    new SaleDB(), new SalePracticeDB(), new SaleDetailDB(activity), r);
            // The blocked master update ends the save with an error that begins with 更新账单失败.
            assertTrue(waitOnMainLooper(r).error.startsWith("更新账单失败"));
        }
    }

    @Test
    public void savingWithoutATableFails() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result r = new Result();
        // A null table ends the save with 请选择桌台！, and no detail rows are written.
        new saveBoiteBill(activity, activity).saveData(null, "B1", 10, 0, "1", "10", 0, new ArrayList<BillOrder>(),
                new SaleDB(), new SalePracticeDB(), new SaleDetailDB(activity), r);
        assertEquals("请选择桌台！", r.await().error);
        assertTrue(value("select count(*) from t_sale_detail").equals("0"));
    }
}
