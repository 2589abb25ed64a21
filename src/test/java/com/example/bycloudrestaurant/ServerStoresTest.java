/*
 * Exercises BarCodePayDB, SaleDetailDB and WarnProductDb against the SQL server prepared by
 * ServerTestBase, checking the stored rows with direct JDBC reads. Calls that take a
 * ResultInterface are waited on through Result, and calls that report nothing are checked by
 * polling with awaitValue. The helpers pay and detail build beans with fixed store fields, so the
 * store-filtered queries find them.
 */
package com.example.bycloudrestaurant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.bycloudrestaurant.bean.BarCodePayInfoBean;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.bean.WarnProductBean;
import com.example.bycloudrestaurant.db.BarCodePayDB;
import com.example.bycloudrestaurant.db.SaleDetailDB;
import com.example.bycloudrestaurant.db.WarnProductDb;
import com.example.bycloudrestaurant.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerStoresTest extends ServerTestBase {

    /**
     * tradeno is "T" plus clientsn, so "A1" gives "TA1"; total and net are both the given amount.
     */
    static BarCodePayInfoBean pay(int masterid, String clientsn, double amount) {
        BarCodePayInfoBean b = new BarCodePayInfoBean();
        b.sid = 1;
        b.spid = 10;
        b.masterid = masterid;
        b.tableid = 3;
        b.clientsn = clientsn;
        b.tradeno = "T" + clientsn;
        b.payway = "3";
        b.totalamount = amount;
        b.netamount = amount;
        return b;
    }

    @Test
    public void scanPayRecordsAreInsertedReadAndDeleted() throws Exception {
        BarCodePayDB db = new BarCodePayDB();
        Result r = new Result();
        // Three records, two under master 100 and one under master 200, sent in one call.
        db.insertIntoSQLServer(Arrays.asList(pay(100, "A1", 12.5), pay(100, "A2", 3), pay(200, "B1", 8)), r);
        assertNull(r.await().error);
        assertEquals("3", value("select count(*) from app_pay_record"));

        // With "1" both rows of master 100 come back in insertion order, and with "2" none do.
        List<BarCodePayInfoBean> ofMaster = db.getMasterBeanInSqlByMasterId("100", "1");
        assertEquals(2, ofMaster.size());
        assertEquals("TA1", ofMaster.get(0).tradeno);
        assertEquals(12.5, ofMaster.get(0).totalamount, 0);
        assertTrue(db.getMasterBeanInSqlByMasterId("100", "2").isEmpty());

        // The union lookup matches on uniontableno and uniontableid, which pay leaves unset, so
        // they are written here by SQL.
        execute("update app_pay_record set uniontableno = ?, uniontableid = ? where masterid = ?", "U5", 5, 200);
        List<BarCodePayInfoBean> union = db.getMasterBeanInSql("U5", 5, "1");
        assertEquals(1, union.size());
        assertEquals("B1", union.get(0).clientsn);

        // The one-argument lookup takes a record id as a string and gives null for an unknown id
        // such as 999.
        BarCodePayInfoBean one = db.getMasterBeanInSql(String.valueOf(ofMaster.get(1).id), "1");
        assertEquals("A2", one.clientsn);
        assertNull(db.getMasterBeanInSql("999", "1"));

        // The deletes report nothing, so the count is polled: removing A2 by id leaves 2, and
        // removing master 100 leaves only B1.
        db.deleteFromSqlserverInId(one.id);
        awaitValue("2", "select count(*) from app_pay_record");
        db.deleteFromSqlserverInMasterId(100);
        awaitValue("1", "select count(*) from app_pay_record");
    }

    @Test
    public void insertFailsWhenTheServerCannotBeReached() throws Exception {
        // Nothing is expected to listen on port 1, so every connection attempt fails.
        SharedPreferencesUtil.putString("SQL_SERVER_URL", "jdbc:h2:tcp://127.0.0.1:1/mem:none");
        Result r = new Result();
        // Each store reports its own failure message, even for an empty list.
        new SaleDetailDB(RuntimeEnvironment.getApplication()).insertIntoSQLServer(new ArrayList<>(), r);
        assertEquals("保存菜品失败！可能网络连接异常或输入IP地址有误！", r.await().error);
        r = new Result();
        new BarCodePayDB().insertIntoSQLServer(new ArrayList<>(), r);
        assertEquals(" 结账失败！", r.await().error);
        // A failed read gives an empty list rather than throwing.
        assertTrue(new BarCodePayDB().getMasterBeanInSqlByMasterId("1", "1").isEmpty());
    }

    @Test
    public void warningProductsAreReadAndUpdatedOnTheServer() throws Exception {
        // The third row has sid 2, so the lookup for ("1", "10") returns only products 501 and
        // 502, in that order.
        execute("insert into t_product_warn (sid,spid,productid,specid,warnqty,saleqty,updateid,updatetime) values "
                + "(?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?), (?,?,?,?,?,?,?,?)", 1, 10, 501, 0, 5, 1, 7, "2026-12-17 09:00:00",
                1, 10, 502, 0, 8, 2, 7, "2026-12-17 09:00:00", 2, 10, 503, 0, 9, 0, 7, "");
        WarnProductDb db = new WarnProductDb(RuntimeEnvironment.getApplication());
        ArrayList<WarnProductBean> list = db.getWarnProductFromSql("1", "10");
        assertEquals(2, list.size());
        assertEquals(501, list.get(0).productid);
        assertEquals(5.0, list.get(0).warnqty, 0);

        // Only 502 changes; 501 keeps its inserted 1, and quantities read back with two decimals.
        list.get(1).saleqty = 6;
        db.updateWarnProductsFromSql(list);
        awaitValue("6.00", "select saleqty from t_product_warn where productid = ?", 502);
        assertEquals("1.00", value("select saleqty from t_product_warn where productid = ?", 501));
    }

    /**
     * Copies name into productname and sets sqlflag to 1 on top of the local test bean.
     */
    static SaleDetailBean detail(int masterid, int productid, double qty) {
        SaleDetailBean d = LocalStoresTest.detail(masterid, productid, qty, "2026-12-17 09:00:00");
        d.productname = d.name;
        d.sqlflag = 1;
        return d;
    }

    @Test
    public void saleDetailsAreWrittenUpdatedMovedAndDeletedOnTheServer() throws Exception {
        SaleDetailDB db = new SaleDetailDB(RuntimeEnvironment.getApplication());
        SaleDetailBean suit = detail(100, 2, 1);
        suit.suitid = 55;
        Result r = new Result();
        // The suit row carries suitid 55; the row under master 200 must survive the deletes at the
        // end.
        db.insertIntoSQLServer(Arrays.asList(detail(100, 1, 2), suit, detail(200, 3, 1)), r);
        assertNull(r.await().error);

        List<SaleDetailBean> ofMaster = db.getAllPaymentDetailFromSqlServer(100);
        assertEquals(2, ofMaster.size());
        assertEquals(25.0, ofMaster.get(0).rramt, 0);
        assertEquals("菜1", ofMaster.get(0).productname);
        assertEquals(1, db.getPaymentDetailFromSqlServer(100).productid);
        assertNull(db.getPaymentDetailFromSqlServer(300));
        assertEquals(1, db.getAllSuitPaymenyDetailFromSql("55").size());
        int suitId = db.getAllSuitPaymenyDetailFromSql("55").get(0).id;
        // The overload returns only rows whose id is above the given bound: suitId - 1 finds the
        // suit row, suitId does not.
        assertEquals(1, db.getAllSuitPaymenyDetailFromSql("100", suitId - 1, "55").size());
        assertTrue(db.getAllSuitPaymenyDetailFromSql("100", suitId, "55").isEmpty());
        int firstId = ofMaster.get(0).id;
        assertEquals(1, db.getPrintDetailListFromSql(String.valueOf(firstId)).size());
        assertEquals(2.0, db.getPrintDetailFromSql(String.valueOf(firstId)).qty, 0);
        // An unknown id gives a bean with id 0 here, while getPaymentDetailFromSqlServer gives
        // null.
        assertEquals(0, db.getPrintDetailFromSql("999").id);
        assertEquals(firstId, db.getLastDataFromSql(firstId).id);

        SaleDetailBean changed = ofMaster.get(0);
        changed.qty = 4;
        changed.rramt = 50;
        r = new Result();
        db.updateIntoSQLServer(Arrays.asList(changed), r);
        assertNull(r.await().error);
        assertEquals("50.00", value("select rramt from t_sale_detail where id = ?", firstId));

        changed.qty = 5;
        // The unthreaded update returns the affected row count, 1, and accepts a null callback.
        assertEquals(1, db.updateIntoSQLServerNoThread(changed, null));
        assertEquals("5.00", value("select qty from t_sale_detail where id = ?", firstId));

        // the threaded single update answers with the last local row of the master
        db.savePaymentDetail(LocalStoresTest.detail(100, 9, 1, "2026-12-17 09:00:00"));
        // A local row for master 100 is saved first because the threaded single update answers
        // with the last local row, product 9.
        changed.qty = 6;
        r = new Result();
        db.updateIntoSQLServer(changed, r);
        assertEquals(9, ((SaleDetailBean) r.await().args[0]).productid);
        assertEquals("6.00", value("select qty from t_sale_detail where id = ?", firstId));

        // This update reports nothing, so the new quantity is polled.
        db.updateIntoSQLServerQty(firstId, 7.5);
        awaitValue("7.50", "select qty from t_sale_detail where id = ?", firstId);

        r = new Result();
        // Moves the row to master 300 and keeps the old master 100 in orgtableid.
        db.updateIntoSQLServerChangeTable(300, 100, Arrays.asList(changed), r);
        assertNull(r.await().error);
        assertEquals("300", value("select masterid from t_sale_detail where id = ?", firstId));
        assertEquals("100", value("select orgtableid from t_sale_detail where id = ?", firstId));

        r = new Result();
        // A raw SQL statement; on success the callback's first argument is a message string.
        db.updateIntoSQLServer("update t_sale_detail set hurryflag = 1 where masterid = 200", r);
        assertEquals("执行sql成功", r.await().args[0]);
        assertEquals("1", value("select hurryflag from t_sale_detail where masterid = ?", 200));

        db.deleteDetailFromDqlById(firstId);
        awaitValue("0", "select count(*) from t_sale_detail where masterid = ?", 300);
        // Unlike the delete by id, this one is checked without polling; only master 200's row
        // remains.
        db.deleteDetailFromDql(100);
        assertEquals("0", value("select count(*) from t_sale_detail where masterid = ?", 100));
        assertEquals("1", value("select count(*) from t_sale_detail"));
    }

    @Test
    public void singleUpdateFailsWithoutLocalRowsAfterTheServerUpdate() throws Exception {
        // The detail is inserted on the server only, so no local row exists for master 400.
        SaleDetailDB db = new SaleDetailDB(RuntimeEnvironment.getApplication());
        Result r = new Result();
        db.insertIntoSQLServer(Arrays.asList(detail(400, 1, 2)), r);
        r.await();
        SaleDetailBean row = db.getPaymentDetailFromSqlServer(400);
        row.qty = 3;
        r = new Result();
        // The server row is still updated to 3 even though the callback reports failure.
        db.updateIntoSQLServer(row, r);
        assertEquals("更新菜品失败！", r.await().error);
        assertEquals("3.00", value("select qty from t_sale_detail where masterid = ?", 400));
    }

    @Test
    public void addedDishNeedsItsMasterRowAndComesBackWithItsServerId() throws Exception {
        SaleDetailDB db = new SaleDetailDB(RuntimeEnvironment.getApplication());
        Result r = new Result();
        // With no master row the dish is refused and no detail row is written.
        db.insertIntoSQLServerReturnBean(detail(500, 1, 2), r);
        assertEquals("桌台主表信息不存在，不能加菜", r.await().error);
        assertEquals("0", value("select count(*) from t_sale_detail"));

        // A master row is added by SQL, and its generated id is read back for the second attempt.
        execute("insert into t_sale_master (tableid, tableno, billno) values (?, ?, ?)", 3, "A3", "B001");
        int masterid = Integer.parseInt(value("select id from t_sale_master"));
        r = new Result();
        db.insertIntoSQLServerReturnBean(detail(masterid, 1, 2), r);
        SaleDetailBean saved = (SaleDetailBean) r.await().args[0];
        // The returned bean carries the server's generated id and today's creation date.
        assertEquals(value("select id from t_sale_detail"), String.valueOf(saved.id));
        assertEquals(masterid, saved.masterid);
        assertTrue(saved.createtime.startsWith(com.example.bycloudrestaurant.utils.DateUtils.getTimeStamp("yyyy-MM-dd")));
    }
}
