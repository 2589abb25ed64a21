/*
 * Stores a sale's line items, the rows of t_sale_detail, in two places: a local SQLite table
 * reached through the SqliteDB base class, and a remote SQL database reached through JDBC
 * connections from ServerSqlUtil. Local writes bind bean fields to positional statements. Local
 * reads project queryColumns and turn each cursor row into a bean with getSaleDetail, so the two
 * must list columns in the same order. Remote methods open a fresh connection per call, bind
 * values in array order with nulls sent as empty strings, close it, then report through
 * ResultInterface. Many remote methods run on a new Thread, so their callbacks fire on that
 * thread. Remote reads turn each row into a JSON object keyed by column label and let fastjson map
 * it onto SaleDetailBean.
 */
package com.example.bycloudrestaurant.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.bycloudrestaurant.bean.ItemBean;
import com.example.bycloudrestaurant.bean.SaleDetailBean;
import com.example.bycloudrestaurant.interf.ResultInterface;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.DateUtils;
import com.example.bycloudrestaurant.utils.DbUtil;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.MapUtils;
import com.example.bycloudrestaurant.utils.ServerSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaleDetailDB extends SqliteDB {
    /**
     * Schema version passed to the SqliteDB constructor together with createSql.
     */
    public static final int version = 12;
    static final String tableName = "t_sale_detail";
    /**
     * Local schema. createtime defaults to datetime('now','localtime'), which stores text in the
     * layout "YYYY-MM-DD HH:MM:SS". The report queries below compare that text directly with their
     * bounds.
     */
    static final String create_sql = "CREATE TABLE t_sale_detail (  [id] integer PRIMARY KEY AUTOINCREMENT,   [sid] integer ,   [spid] integer ,   [masterid] integer ,   [productid] integer ,   [typeid] integer ,   [flowflag] integer ,   [unit] VARCHAR(24),   [name] VARCHAR(30),   [specid] integer default 0,   [qty] DECIMAL(10, 2),   [subqty] DECIMAL(10, 2),   [priceorg] DECIMAL(10, 2),   [price] DECIMAL(10, 2),   [discount] DECIMAL(10, 2),   [disoperid] integer ,   [amt] DECIMAL(10, 2),   [presentamt] DECIMAL(10, 2),   [dscamt] DECIMAL(10, 2),   [otheramt] DECIMAL(10, 2),   [rramt] DECIMAL(10, 2),   [addamt] DECIMAL(10, 2),   [decamt] DECIMAL(10, 2),   [deliveramt] DECIMAL(10, 2),   [packageamt] DECIMAL(10, 2),   [suitflag] integer ,   [suitid] integer ,   [suitgroupid] integer ,   [presentoperid] integer ,   [presenttime] VARCHAR(60),   [saleDetailFalg] integer ,   [presentflag] integer ,   [machno] VARCHAR(60),   [operid] integer ,   [memberid] integer ,   [saleductamt] DECIMAL(10, 2),   [togoductamt] DECIMAL(10, 2),   [createtime] TIMESTAMP default (datetime('now', 'localtime')) NOT NULL,   [cancelid] integer ,   [canceltime] VARCHAR(60),   [curflag] integer,   [editnumflag] integer,   [favourid] integer,   [favourflag] integer,   [specpriceflag] integer,   [dscflag] integer,   [promproductid] integer,   [promspecid] integer,   [promflag] integer,   [prombatchno] VARCHAR(30),   [promusedqty] DECIMAL(10, 4),   [hangdishflag] integer,   [servetype] integer,   [serveamt] DECIMAL(10, 4),   [printcount] integer,   [hurryflag] integer,   [calldishflag] integer,   [hangprnflag] integer,   [callprnflag] integer,   [discountreason] VARCHAR(30),   [presentreason] VARCHAR(30),   [retirereason] VARCHAR(30),   [pointflag] integer,   [packflag] integer);";
    /**
     * Creation statements in the order they are handed to the base class: the table first, then a
     * non-unique index over the columns that the getOperidData filters use.
     */
    public static final String[] createSql = { create_sql,
            "CREATE INDEX t_sale_detail_spid_creatime_operid_qty_flowflag ON t_sale_detail (spid, createtime,operid,qty,flowflag);" };

    /**
     * Local REPLACE statement. id is not in the column list, so AUTOINCREMENT assigns a new one,
     * and the schema has no other unique constraint, so each call adds a row. Placeholders bind by
     * position, so the args arrays in savePaymentDetail must keep this exact column order, with
     * name after specpriceflag and pointflag last.
     */
    static final String sql = "replace into t_sale_detail (sid,  spid, masterid, productid, unit, specid,  qty,subqty,  priceorg,price,discount,disoperid,amt,dscamt,otheramt,rramt,suitflag,suitid,suitgroupid,presentoperid,presenttime,presentflag,machno,operid,saleductamt,togoductamt,createtime,cancelid,canceltime,curflag,editnumflag,favourid,favourflag,specpriceflag,name,typeid,flowflag,presentamt,addamt,memberid,dscflag,hangdishflag,servetype,serveamt,deliveramt,packageamt,saleDetailFalg,decamt,promproductid,promspecid,promflag,prombatchno,promusedqty,hurryflag,calldishflag,hangprnflag,callprnflag,discountreason,presentreason,retirereason,pointflag) values ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Server-side insert. It lists columns the local schema lacks (sqlflag, printflag,
     * originalflag, productname, datatype) and writes some names in mixed case. The args arrays in
     * insertIntoSQLServer and insertIntoSQLServerReturnBean follow this order.
     */
    static final String insert_sql = "insert into t_sale_detail (sid, spid,masterid, productid, unit, specid,  qty,subqty,  priceorg,price,discount,disoperid,amt,dscamt,otheramt,rramt,suitflag,suitid,suitgroupid,presentoperid,presenttime,presentflag,machno,operid,saleductamt,togoductamt,createtime,cancelid,canceltime,curflag,editnumflag,favourid,favourflag,specpriceflag,typeid,presentamt,addamt,deliveramt,packageamt,sqlflag,printflag,originalflag,productname,promproductid, promspecid,promflag,prombatchno,promusedqty,dscflag,HangDishFlag,hurryflag,CallDishFlag,HangPrnFlag,CallPrnFlag,discountreason,presentreason,retirereason,datatype,pointflag) values ( ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Server update of a single row chosen by id. The id placeholder comes last, so every args
     * array built for it ends with sp.id. It binds neither dscflag nor the three reason columns.
     */
    static final String update_sql = "update t_sale_detail set sid=?,  spid=?, masterid=?, productid=?, unit=?, specid=?,  qty=?,subqty=?,  priceorg=?,price=?,discount=?,disoperid=?,amt=?,dscamt=?,otheramt=?,rramt=?,suitflag=?,suitid=?,suitgroupid=?,presentoperid=?,presenttime=?,presentflag=?,machno=?,operid=?,saleductamt=?,togoductamt=?,createtime=?,cancelid=?,canceltime=?,curflag=?,editnumflag=?,favourid=?,favourflag=?,specpriceflag=?,typeid=?,presentamt=?,addamt=?,deliveramt=?,packageamt=?,sqlflag=?,printflag=?,originalflag=?,productname=?,promproductid=?, promspecid=?,promflag=?,prombatchno=?,promusedqty=?,HangDishFlag=?,hurryflag=?, CallDishFlag=?,HangPrnFlag=?, CallPrnFlag=?,datatype=? ,pointflag=? where id=?";

    /**
     * Base text for the local delete methods, which append their own where clause.
     */
    static final String delete_sql = "delete from t_sale_detail";
    /**
     * Projection used by every local query. It has 58 entries, and getSaleDetail reads them by
     * position, so adding or moving a column here needs the same change there. createtime appears
     * twice, at index 27 and index 55. Fields that savePaymentDetail writes but this list omits,
     * such as hurryflag, calldishflag, hangprnflag, callprnflag, discountreason and presentreason,
     * keep their bean defaults when rows are read back locally.
     */
    static final String[] queryColumns = { "id", "sid", "spid", "masterid", "productid", "unit", "specid", "qty",
            "subqty", "priceorg", "price", "discount", "disoperid", "amt", "dscamt", "otheramt", "rramt", "suitflag",
            "suitid", "suitgroupid", "presentoperid", "presenttime", "presentflag", "machno", "operid", "saleductamt",
            "togoductamt", "createtime", "cancelid", "canceltime", "curflag", "editnumflag", "favourid", "favourflag",
            "specpriceflag", "packflag", "name", "typeid", "flowflag", "presentamt", "addamt", "memberid", "dscflag",
            "hangdishflag", "servetype", "serveamt", "promproductid", "promspecid", "promflag", "prombatchno",
            "promusedqty", "deliveramt", "packageamt", "saleDetailFalg", "decamt", "createtime", "retirereason",
            "pointflag" };

    /**
     * Server statement that moves a detail row to another master. It binds masterid, orgtableid,
     * id and productid, in that order.
     */
    private String updte_sql_changeTable="update t_sale_detail set masterid=?,orgtableid=? where id=? and productid=?";

    /**
     * Hands the table name, the creation statements and the version to SqliteDB.
     */
    public SaleDetailDB(Context ctx) {
        super(ctx, tableName, "t_sale_detail", createSql, version);
    }

    /**
     * Builds a bean from the cursor's current row by reading column positions 0 to 57 with a
     * running counter. The cursor must therefore come from a query projected with queryColumns and
     * already be moved onto a row. Callers here do that with moveToPosition before each call.
     */
    public static SaleDetailBean getSaleDetail(Cursor c) {

        SaleDetailBean msg = new SaleDetailBean();
        int i = 0;
        msg.id = c.getInt(i++);
        msg.sid = c.getInt(i++);
        msg.spid = c.getInt(i++);
        msg.masterid = c.getInt(i++);
        msg.productid = c.getInt(i++);
        msg.unit = c.getString(i++);
        msg.specid = c.getInt(i++);
        msg.qty = c.getDouble(i++);
        msg.subqty = c.getDouble(i++);
        msg.priceorg = c.getDouble(i++);
        msg.price = c.getDouble(i++);
        msg.discount = c.getDouble(i++);
        msg.disoperid = c.getInt(i++);
        msg.amt = c.getDouble(i++);
        msg.dscamt = c.getDouble(i++);
        msg.otheramt = c.getDouble(i++);
        msg.rramt = c.getDouble(i++);
        msg.suitflag = c.getInt(i++);
        msg.suitid = c.getInt(i++);
        msg.suitgroupid = c.getInt(i++);
        msg.presentoperid = c.getInt(i++);
        msg.presenttime = c.getString(i++);
        msg.presentflag = c.getInt(i++);
        msg.machno = c.getString(i++);
        msg.operid = c.getInt(i++);
        msg.saleductamt = c.getDouble(i++);
        msg.togoductamt = c.getDouble(i++);
        msg.createtime = c.getString(i++);
        msg.cancelid = c.getInt(i++);
        msg.canceltime = c.getString(i++);
        msg.curflag = c.getInt(i++);
        msg.editnumflag = c.getInt(i++);
        msg.favourid = c.getInt(i++);
        msg.favourflag = c.getInt(i++);
        msg.specpriceflag = c.getInt(i++);
        // packflag is read here because queryColumns places it between specpriceflag and name, not
        // at the end as in the schema.
        msg.packflag = c.getInt(i++);
        msg.name = c.getString(i++);
        msg.typeid = c.getInt(i++);
        msg.flowflag = c.getInt(i++);
        msg.presentamt = c.getDouble(i++);
        msg.addamt = c.getDouble(i++);
        msg.memberid = c.getInt(i++);
        msg.dscflag = c.getInt(i++);
        msg.hangdishflag = c.getInt(i++);
        msg.servetype = c.getInt(i++);
        msg.serveamt = c.getDouble(i++);
        msg.promproductid = c.getInt(i++);
        msg.promspecid = c.getInt(i++);
        msg.promflag = c.getInt(i++);
        msg.prombatchno = c.getString(i++);
        msg.promusedqty = c.getDouble(i++);
        msg.deliveramt = c.getDouble(i++);
        msg.packageamt = c.getDouble(i++);
        msg.saleDetailFalg = c.getInt(i++);
        msg.decamt = c.getDouble(i++);
        // Index 55 is the second createtime entry. It re-reads the same column, so the value set
        // from index 27 is replaced by an equal one.
        msg.createtime = c.getString(i++);
        msg.retirereason = c.getString(i++);
        msg.pointflag = c.getInt(i++);
        return msg;
    }

    /**
     * Lazily opens the writable database into the inherited db field and reuses it. Every local
     * method here gets its handle through this call.
     */
    @Override
    public SQLiteDatabase getConnection() {
        if (db == null)
            db = getWritableDatabase();
        // A handle that was closed elsewhere is replaced with a freshly opened one, so callers
        // never receive a closed database.
        if (!db.isOpen()) {
            db = getWritableDatabase();
        }
        return db;
    }

    /*
     * 插入支付信息到本地
     */
    public ArrayList<ItemBean> savePaymentDetail(List<SaleDetailBean> dataList) {
        // Writes one local row per bean and returns one ItemBean per bean, in input order, holding
        // the new row id, productid and qty. An empty list returns an empty list without touching
        // the table.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<ItemBean> data = new ArrayList<>();
        Cursor c = null;
        // The cursor variable is reassigned on each pass and closed inside the loop. Each bean's
        // id is therefore read before the next write.
        for(SaleDetailBean sp : dataList){
            ItemBean itemBean = new ItemBean();
            Object[] args = { sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty, sp.subqty,
                    sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt, sp.otheramt, sp.rramt,
                    sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid, sp.presenttime, sp.presentflag,
                    sp.machno, sp.operid, sp.saleductamt, sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime,
                    sp.curflag, sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.name, sp.typeid,
                    sp.flowflag, sp.presentamt, sp.addamt, sp.memberid, sp.dscflag, sp.hangdishflag, sp.servetype,
                    sp.serveamt, sp.deliveramt, sp.packageamt, sp.saleDetailFalg, sp.decamt, sp.promproductid,
                    sp.promspecid, sp.promflag, sp.prombatchno, sp.promusedqty, sp.hurryflag, sp.calldishflag,
                    sp.hangprnflag, sp.callprnflag, sp.discountreason, sp.presentreason, sp.retirereason, sp.pointflag };
            // execSQL binds args in array order against the REPLACE statement, so the array order
            // above must match the column list in sql.
            sqlite.execSQL(sql, args);
            // Selecting last_insert_rowid() from the table yields one row per table row, each
            // carrying the id of the row just written on this connection. Position 0 is enough.
            // This works because getConnection hands back the same handle that performed the
            // write.
            c = sqlite.query(tableName, new String[]{"last_insert_rowid()"}, null, null, null, null, null);
            String insertId = "";
            if (c.moveToPosition(0)) {
                insertId = c.getString(0);
            }
            c.close();
            // If the cursor had no row, insertId would stay "" and Integer.valueOf would throw
            // NumberFormatException. After a successful write the table holds at least that row.
            itemBean.item_id = Integer.valueOf(insertId);
            itemBean.productid = sp.productid;
            itemBean.item_number = sp.qty;
            data.add(itemBean);
        }
        if(c!=null)
            c.close();
        return data;
    }

    /*
     * 插入支付信息到本地
     */
    public String savePaymentDetail(SaleDetailBean sp) {
        // Single-bean form of the list version. It returns the new row id as text, or "" when the
        // id query yields no row.
        SQLiteDatabase sqlite = getConnection();
        Object[] args = { sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty, sp.subqty,
                sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt, sp.otheramt, sp.rramt,
                sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid, sp.presenttime, sp.presentflag,
                sp.machno, sp.operid, sp.saleductamt, sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime,
                sp.curflag, sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.name, sp.typeid,
                sp.flowflag, sp.presentamt, sp.addamt, sp.memberid, sp.dscflag, sp.hangdishflag, sp.servetype,
                sp.serveamt, sp.deliveramt, sp.packageamt, sp.saleDetailFalg, sp.decamt, sp.promproductid,
                sp.promspecid, sp.promflag, sp.prombatchno, sp.promusedqty, sp.hurryflag, sp.calldishflag,
                sp.hangprnflag, sp.callprnflag, sp.discountreason, sp.presentreason, sp.retirereason, sp.pointflag };

        sqlite.execSQL(sql, args);
        // Same last_insert_rowid() read-back as in the list version, through the same cached
        // connection.
        Cursor c = sqlite.query(tableName, new String[]{"last_insert_rowid()"}, null, null, null, null, null);
        String insertId = "";
        if (c.moveToPosition(0)) {
            insertId = c.getString(0);
        }
        c.close();
        return insertId;
    }

    /**
     * Inserts every bean on the server from a new background thread and returns immediately. It
     * calls success once after all rows are executed. It calls fail when no connection is
     * available or when the first exception is thrown, and rows after that point are not sent.
     */
    public void insertIntoSQLServer(final List<SaleDetailBean> dataList, final ResultInterface resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        // The statement is prepared once and rebound for every bean. Each bean's
                        // args array has to fill every placeholder of insert_sql.
                        ps = conn.prepareStatement(insert_sql);

                        // Each iteration builds its values in insert_sql's column order. For
                        // example, sp.typeid follows sp.specpriceflag, and sp.pointflag is last.
                        for(SaleDetailBean sp : dataList){
                            Object[] args = { sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty,
                                    sp.subqty, sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt,
                                    sp.otheramt, sp.rramt, sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid,
                                    sp.presenttime, sp.presentflag, sp.machno, sp.operid, sp.saleductamt,
                                    sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime, sp.curflag,
                                    sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.typeid,
                                    sp.presentamt, sp.addamt, sp.deliveramt, sp.packageamt, sp.sqlflag, sp.printflag,
                                    sp.originalflag, sp.productname,sp.promproductid,sp.promspecid,sp.promflag,sp.prombatchno,
                                    sp.promusedqty,sp.dscflag,sp.hangdishflag,sp.hurryflag,sp.calldishflag,sp.hangprnflag,sp.callprnflag,
                                    sp.discountreason, sp.presentreason,sp.retirereason,sp.datatype, sp.pointflag };

                            // JDBC parameter indexes start at 1. A null field is sent as an empty
                            // string, so every placeholder is bound before executeUpdate.
                            int i = 1;
                            for (Object arg : args) {
                                if (arg != null) {
                                    ps.setObject(i++, arg);
                                } else {
                                    ps.setObject(i++, "");
                                }
                            }

                            // One server round trip per bean. No batching is used.
                            ps.executeUpdate();
                        }

                        ps.close();
                        conn.close();
                        // Runs on the worker thread, so a listener that touches UI has to switch
                        // threads itself.
                        resultInterface.success();
                    } else {
                        resultInterface.fail("保存菜品失败！可能网络连接异常或输入IP地址有误！");
                        LogUtils.i("报错:保存菜品失败！可能网络连接异常或输入IP地址有误 ");
                        DLLog.i("报错：","保存菜品失败！可能网络连接异常或输入IP地址有误");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SaleDetail DB insertIntoSQLServer 报错：",e.getMessage());
                    resultInterface.fail("保存菜品失败！");
                }

            }
        }).start();

    }

    /**
     * 插入并获取表插入的数据的值
     * @param sp
     * @param resultInterface
     */
    public synchronized void insertIntoSQLServerReturnBean(final SaleDetailBean sp, final ResultInterface resultInterface) {
        // Runs on the caller's thread and is synchronized on this instance, so concurrent calls
        // through one SaleDetailDB run one after another. The sequence is: check that the master
        // row exists on the server, insert, take the generated key, re-read that row, and pass it
        // to success.
        PreparedStatement ps;
        try {
            // Overwrites the caller's bean createtime with the current time in "yyyy-MM-dd
            // HH:mm:ss" before binding. The server row and the bean both carry the submission
            // time.
            sp.createtime=DateUtils.getTimeStamp("yyyy-MM-dd HH:mm:ss");
            Connection conn = ServerSqlUtil.getSQLConnection();
            int autoid = 0;
            if (null != conn) {
                // RETURN_GENERATED_KEYS makes the driver expose the new row's identity value
                // through getGeneratedKeys after the insert.
                ps = conn.prepareStatement(
                        insert_sql, Statement.RETURN_GENERATED_KEYS);

                Object[] args = { sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty,
                        sp.subqty, sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt,
                        sp.otheramt, sp.rramt, sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid,
                        sp.presenttime, sp.presentflag, sp.machno, sp.operid, sp.saleductamt,
                        sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime, sp.curflag,
                        sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.typeid,
                        sp.presentamt, sp.addamt, sp.deliveramt, sp.packageamt, sp.sqlflag, sp.printflag,
                        sp.originalflag, sp.productname,sp.promproductid,sp.promspecid,sp.promflag,sp.prombatchno,
                        sp.promusedqty,sp.dscflag,sp.hangdishflag,sp.hurryflag,sp.calldishflag,sp.hangprnflag,sp.callprnflag,
                        sp.discountreason, sp.presentreason,sp.retirereason,sp.datatype, sp.pointflag };



                String billno="";
                String tableno="";
                // Looks up the master row by masterid, which is concatenated into the query text.
                // Its billno and tableno are used only in the log lines below.
                Map<String, Object> map= DbUtil.getMap(conn,"select tableid,tableno,billno,createtime from t_sale_master where id="+sp.masterid);
                // An empty map means no master row on the server. The statement and connection are
                // closed and the callback fails before anything is inserted.
                if (map.size() == 0){
                    ps.close();
                    conn.close();
                    resultInterface.fail("桌台主表信息不存在，不能加菜");
                    DLLog.i("加菜失败","主表ID:"+sp.masterid+"不存在 "+"菜品名:"+sp.productname+" 数量:"+sp.qty);
                    return;
                }
                // Missing values fall back to fixed placeholder text so the log line is always
                // complete.
                billno = MapUtils.getMapStr(map, "billno", "无单号");
                tableno = MapUtils.getMapStr(map, "tableno", "无台号");
                // Binds the values in insert_sql order, with nulls sent as empty strings, as in
                // insertIntoSQLServer.
                int i = 1;
                for (Object arg : args) {
                    if (arg != null) {
                        ps.setObject(i++, arg);
                    } else {
                        ps.setObject(i++, "");
                    }
                }

                ps.executeUpdate();
                // The loop keeps the last key returned. A one-row insert yields at most one, and
                // autoid stays 0 if none comes back.
                ResultSet rs =  ps.getGeneratedKeys();
                while(rs.next()){//得到自增长的id
                    autoid=rs.getInt(1);
                }
                ps.close();
                conn.close();
                // Without a positive generated key the new row can't be read back, so the callback
                // gets a failure.
                if(autoid<=0){
                    resultInterface.fail("保存菜品失败！");
                    return;
                }
                try {
                    // The connection above is already closed, and getLastDataFromSql opens its
                    // own. That method catches its own errors and returns a blank bean when the
                    // row isn't found, so success can receive a bean with default fields.
                    SaleDetailBean returnBean = getLastDataFromSql(autoid);
                    DLLog.i("加菜成功","自增ID:"+autoid+" 主表ID:"+sp.masterid+"　台号:"+tableno+" 单号:"+billno+" 菜品名:"+sp.productname+" 数量:"+sp.qty);
                    resultInterface.success(returnBean);
                } catch (Exception e) {
                    DLLog.i("加菜成功","自增ID:"+autoid+" 主表ID:"+sp.masterid+"　台号:"+tableno+" 单号:"+billno+" 菜品名:"+sp.productname+" 数量:"+sp.qty);
                }
            } else {
                resultInterface.fail("保存菜品失败！可能网络连接异常或输入IP地址有误！");
                LogUtils.i("报错:保存菜品失败！可能网络连接异常或输入IP地址有误 ");
                DLLog.i("报错：","保存菜品失败！可能网络连接异常或输入IP地址有误");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i(" insertIntoSQLServerReturnBean 报错：","保存菜品失败"+e.getMessage());
            resultInterface.fail("保存菜品失败！");
        }

    }

    /**
     * Updates each bean's server row, matched by sp.id, on a background thread. A bean whose id
     * matches no row changes nothing and is still counted toward the single success call made
     * after the loop.
     */
    public void updateIntoSQLServer(final List<SaleDetailBean> dataList, final ResultInterface
            resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        // One prepared statement is reused for every bean in the list.
                        ps = conn.prepareStatement(update_sql);

                        for(SaleDetailBean sp : dataList) {

                            // Order follows update_sql: hangdishflag follows promusedqty with no
                            // dscflag, and sp.id binds the trailing where id=? placeholder.
                            Object[] args = {sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty,
                                    sp.subqty, sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt,
                                    sp.otheramt, sp.rramt, sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid,
                                    sp.presenttime, sp.presentflag, sp.machno, sp.operid, sp.saleductamt,
                                    sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime, sp.curflag,
                                    sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.typeid,
                                    sp.presentamt, sp.addamt, sp.deliveramt, sp.packageamt, sp.sqlflag, sp.printflag,
                                    sp.originalflag, sp.productname,sp.promproductid,sp.promspecid,sp.promflag,sp.prombatchno,
                                    sp.promusedqty,sp.hangdishflag,sp.hurryflag,sp.calldishflag,sp.hangprnflag,sp.callprnflag, sp.datatype,sp.pointflag, sp.id};


                            int i = 1;
                            for (Object arg : args) {
                                if (arg != null) {
                                    ps.setObject(i++, arg);
                                } else {
                                    ps.setObject(i++, "");
                                }
                            }
                            ps.executeUpdate();
                        }

                        ps.close();
                        conn.close();
                        resultInterface.success();

                    } else {
                        resultInterface.fail("更新菜品失败！可能网络连接异常或输入IP地址有误！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SaleDetail DB updateIntoSQLServer 报错：",e.getMessage());
                    resultInterface.fail("更新菜品失败！");
                }
            }
        }).start();
    }


    /**
     * Moves the listed detail rows to master masterid and records orgtableid on each, from a
     * background thread. A row changes only if both its id and its productid match the bean. The
     * same masterid and orgtableid apply to every bean.
     */
    public void updateIntoSQLServerChangeTable(final int masterid,final int orgtableid, final List<SaleDetailBean> dataList, final ResultInterface
            resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        ps = conn.prepareStatement(updte_sql_changeTable);

                        for(SaleDetailBean sp : dataList) {

                            // Four values for the four placeholders of updte_sql_changeTable, in
                            // its where-clause order.
                            Object[] args = {masterid, orgtableid, sp.id,sp.productid};


                            int i = 1;
                            for (Object arg : args) {
                                if (arg != null) {
                                    ps.setObject(i++, arg);
                                } else {
                                    ps.setObject(i++, "");
                                }
                            }
                            ps.executeUpdate();
                        }

                        ps.close();
                        conn.close();
                        resultInterface.success();

                    } else {
                        resultInterface.fail("更新菜品失败！可能网络连接异常或输入IP地址有误！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SaleDetail DB updateIntoSQLServerChangeTable 报错：",e.getMessage());
                    resultInterface.fail("更新菜品失败！");
                }
            }
        }).start();
    }

    /**
     * Updates one server row on a background thread. resultInterface may be null, and then the
     * update runs without any report.
     */
    public void updateIntoSQLServer(final SaleDetailBean sp, final ResultInterface
            resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        ps = conn.prepareStatement(update_sql);
                        // Same binding order as update_sql, ending with sp.id for the where
                        // clause.
                        Object[] args = { sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty,
                                sp.subqty, sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt,
                                sp.otheramt, sp.rramt, sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid,
                                sp.presenttime, sp.presentflag, sp.machno, sp.operid, sp.saleductamt,
                                sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime, sp.curflag,
                                sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.typeid,
                                sp.presentamt, sp.addamt, sp.deliveramt, sp.packageamt, sp.sqlflag, sp.printflag,
                                sp.originalflag, sp.productname,sp.promproductid,sp.promspecid,sp.promflag,sp.prombatchno,
                                sp.promusedqty,sp.hangdishflag,sp.hurryflag,sp.calldishflag,sp.hangprnflag,sp.callprnflag, sp.datatype,sp.pointflag, sp.id};



                            int i = 1;
                            for (Object arg : args) {
                                if (arg != null) {
                                    ps.setObject(i++, arg);
                                } else {
                                    ps.setObject(i++, "");
                                }
                            }
                            ps.executeUpdate();

                        ps.close();
                        conn.close();
                        if(resultInterface!=null){
                            // The bean passed to success comes from the local SQLite table, not
                            // the server. It is the last row getallDetailsData returns for this
                            // master among rows with suitid 0, and that query has no ORDER BY. An
                            // empty local result makes get(size-1) throw, which the catch reports
                            // as a failure even though the server row was already updated.
                            ArrayList<SaleDetailBean>  saleDetailBeens=   getallDetailsData(""+sp.masterid);
                            resultInterface.success(saleDetailBeens.get(saleDetailBeens.size()-1));
                        }

                    } else {
                        if(resultInterface!=null)
                            resultInterface.fail("更新菜品失败！可能网络连接异常或输入IP地址有误！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SaleDetail DB updateIntoSQLServer 报错：",e.getMessage());
                    if(resultInterface!=null)
                        resultInterface.fail("更新菜品失败！");
                }
            }
        }).start();
    }

    /**
     * Same update as the threaded single-bean version, but on the caller's thread. It returns 1
     * after the statement runs and -1 when there is no connection or an exception is thrown.
     */
    public int updateIntoSQLServerNoThread(SaleDetailBean sp, final ResultInterface
            resultInterface) {
        PreparedStatement ps;
        try {
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                ps = conn.prepareStatement(update_sql);

                Object[] args = { sp.sid, sp.spid, sp.masterid, sp.productid, sp.unit, sp.specid, sp.qty,
                        sp.subqty, sp.priceorg, sp.price, sp.discount, sp.disoperid, sp.amt, sp.dscamt,
                        sp.otheramt, sp.rramt, sp.suitflag, sp.suitid, sp.suitgroupid, sp.presentoperid,
                        sp.presenttime, sp.presentflag, sp.machno, sp.operid, sp.saleductamt,
                        sp.togoductamt, sp.createtime, sp.cancelid, sp.canceltime, sp.curflag,
                        sp.editnumflag, sp.favourid, sp.favourflag, sp.specpriceflag, sp.typeid,
                        sp.presentamt, sp.addamt, sp.deliveramt, sp.packageamt, sp.sqlflag, sp.printflag,
                        sp.originalflag, sp.productname,sp.promproductid,sp.promspecid,sp.promflag,sp.prombatchno,
                        sp.promusedqty,sp.hangdishflag,sp.hurryflag,sp.calldishflag,sp.hangprnflag,sp.callprnflag, sp.datatype,sp.pointflag, sp.id};



                int i = 1;
                for (Object arg : args) {
                    if (arg != null) {
                        ps.setObject(i++, arg);
                    } else {
                        ps.setObject(i++, "");
                    }
                }
                // The affected-row count is not checked, so a bean id that matches no server row
                // still ends with a return of 1.
                ps.executeUpdate();

                ps.close();
                conn.close();
                // As in the threaded version, the reported bean is the last local row with suitid
                // 0 for the master. An empty local list throws into the catch and returns -1.
                if(resultInterface!=null) {
                    ArrayList<SaleDetailBean> saleDetailBeens = getallDetailsData("" + sp.masterid);
                    resultInterface.success(saleDetailBeens.get(saleDetailBeens.size() - 1));
                }

            } else {
                if(resultInterface!=null)
                    resultInterface.fail("更新菜品失败！可能网络连接异常或输入IP地址有误！");
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB updateIntoSQLServerNoThread 报错：",e.getMessage());
            if(resultInterface!=null)
                resultInterface.fail("更新菜品失败！");
            return -1;
        }
        return  1;
    }

    /**
     * Fire-and-forget quantity change on a background thread. No callback is given, and errors
     * only reach the logs.
     */
    public void updateIntoSQLServerQty(final int id, final double qty) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        // Both values are concatenated into the statement text. Java prints the
                        // double as, for example, 2.0 or 1.5.
                        String sql = "update t_sale_detail set  qty = " + qty + " where id = " + id;
                        ps = conn.prepareStatement(sql);
                        ps.executeUpdate();
                        ps.close();
                        conn.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SaleDetail DB updateIntoSQLServerQty 报错：",e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Deletes every server detail row of the master on the caller's thread. Nothing is returned.
     * When no connection is available the call silently does nothing.
     */
    public void deleteDetailFromDql(int masterid) {
        PreparedStatement ps;
        try {
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                // masterid is an int concatenated into the text, so the where clause is always a
                // plain number.
                String sql = "delete from t_sale_detail where masterid = " + masterid;
                ps = conn.prepareStatement(sql);
                ps.executeUpdate();
                ps.close();
                conn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB deleteDetailFromDql 报错：",e.getMessage());
        }
    }

    /**
     * Deletes one server detail row by id from a background thread. It gives no callback and
     * reports errors only to the logs.
     */
    public void deleteDetailFromDqlById(final int id) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        String sql = "delete from t_sale_detail where id = " + id;
                        ps = conn.prepareStatement(sql);
                        ps.executeUpdate();
                        ps.close();
                        conn.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SaleDetail DB deleteDetailFromDqlById 报错：",e.getMessage());
                }

            }
        }).start();
    }

    /**
     * Reads all server detail rows of a master on the caller's thread, synchronized on this
     * instance. It returns an empty list both when the master has no rows and when there is no
     * connection or an error, so callers cannot tell these cases apart.
     */
    public synchronized List<SaleDetailBean> getAllPaymentDetailFromSqlServer(int masterid) {
        PreparedStatement ps;
        ResultSet rs;
        List<SaleDetailBean> saleDetailBeens = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                // masterid is concatenated, and no ORDER BY is given, so the list follows whatever
                // order the server returns.
                String sql = "select * from t_sale_detail where masterid = " + masterid;
                ps = conn.prepareStatement(sql);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    // Column indexes in ResultSetMetaData start at 1, hence i + 1. Every column is
                    // read as a string under its label.
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        // Numbers arrive as strings. fastjson converts them to the bean's field
                        // types when parsing, and any label with no matching bean field is
                        // ignored.
                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                // The JSON array is serialized to text and parsed again so that fastjson's
                // parseArray can build the typed bean list.
                String arrayStr = JSON.toJSONString(array);
                saleDetailBeens = JSON.parseArray(arrayStr, SaleDetailBean.class);

                ps.close();
                conn.close();
                return saleDetailBeens;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getAllPaymentDetailFromSqlServer 报错：",e.getMessage());
        }
        return saleDetailBeens;
    }

    /**
     * Returns the first server detail row of a master, or null. With no rows, get(0) throws
     * IndexOutOfBoundsException, which the catch logs before null is returned. Without an ORDER
     * BY, which row counts as first depends on the server.
     */
    public SaleDetailBean getPaymentDetailFromSqlServer(int masterid) {
        PreparedStatement ps;
        ResultSet rs;
        List<SaleDetailBean> saleDetailBeens = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                String sql = "select * from t_sale_detail where masterid = " + masterid;
                ps = conn.prepareStatement(sql);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                saleDetailBeens = JSON.parseArray(arrayStr, SaleDetailBean.class);

                ps.close();
                conn.close();
                // The null check covers a null result from parseArray. An empty list reaches
                // get(0).
                if(saleDetailBeens!=null)
                    return (saleDetailBeens.get(0));
                else
                    return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getPaymentDetailFromSqlServer 报错：",e.getMessage());
        }
        return null;
    }

    /**
     * Reads every server row whose suitid equals the argument, using the same row-to-JSON-to-bean
     * conversion. It returns an empty list on no connection or error.
     */
    public ArrayList<SaleDetailBean> getAllSuitPaymenyDetailFromSql(String suitid) {
        PreparedStatement ps;
        ResultSet rs;
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                String sql = "select * from t_sale_detail where suitid = ?";
                ps = conn.prepareStatement(sql);
                // suitid is bound as a string, so the server converts it to the column's type when
                // comparing.
                ps.setString(1, suitid);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                saleDetailList = new ArrayList<>(JSON.parseArray(arrayStr, SaleDetailBean.class));

                ps.close();
                conn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getAllSuitPaymenyDetailFromSql 报错：",e.getMessage());
        }
        return saleDetailList;
    }

    /**
     * Incremental read of the rows for one suit and one master. Only rows with an id above maxid
     * are returned, in ascending id order. For example, maxid 0 returns all of them, and passing
     * the largest id already seen returns only newer rows.
     */
    public ArrayList<SaleDetailBean> getAllSuitPaymenyDetailFromSql(String masterid,int maxid,String suitid) {
        PreparedStatement ps;
        ResultSet rs;
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                // maxid is concatenated into the text, while suitid and masterid are bound as
                // strings at positions 1 and 2.
                String sql = "select * from t_sale_detail where suitid = ? and masterid = ?  and id > "+maxid +" order by id";
                ps = conn.prepareStatement(sql);
                ps.setString(1, suitid);
                ps.setString(2, masterid);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                saleDetailList = new ArrayList<>(JSON.parseArray(arrayStr, SaleDetailBean.class));

                ps.close();
                conn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getAllSuitPaymenyDetailFromSql 报错：",e.getMessage());
        }
        return saleDetailList;
    }

    /**
     * Returns the server rows with the given id as a list. It returns an empty list when nothing
     * matches or on error.
     */
    public ArrayList<SaleDetailBean> getPrintDetailListFromSql(String id) {
        PreparedStatement ps;
        ResultSet rs;
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                String sql = "select * from t_sale_detail where id = ?";
                ps = conn.prepareStatement(sql);
                ps.setString(1, id);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                saleDetailList = new ArrayList<>(JSON.parseArray(arrayStr, SaleDetailBean.class));

                ps.close();
                conn.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getPrintDetailListFromSql 报错：",e.getMessage());
        }
        return saleDetailList;
    }

    /**
     * Returns the server row with this id, or a blank new SaleDetailBean, never null. Callers such
     * as insertIntoSQLServerReturnBean must look at the bean's fields to detect a miss.
     */
    public SaleDetailBean getLastDataFromSql(int id) {
        PreparedStatement ps;
        ResultSet rs;
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean saleDetail = new SaleDetailBean();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                // "top 1" is SQL Server syntax. Combined with the id filter, it yields at most one
                // row.
                String sql = "select top 1 * from t_sale_detail where id="+id +" order by id desc" ;
                ps = conn.prepareStatement(sql);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                saleDetailList = new ArrayList<>(JSON.parseArray(arrayStr, SaleDetailBean.class));

                ps.close();
                conn.close();
                // The blank bean created above is replaced only when a row came back.
                if(saleDetailList.size()!=0)
                    saleDetail = saleDetailList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getLastDataFromSql 报错：",e.getMessage());
        }
        return saleDetail;
    }

    /**
     * Single-bean form of getPrintDetailListFromSql. It binds id as a string and returns a blank
     * bean instead of null when nothing matches or an error occurs.
     */
    public SaleDetailBean getPrintDetailFromSql(String id) {
        PreparedStatement ps;
        ResultSet rs;
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean saleDetail = new SaleDetailBean();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (null != conn) {
                String sql = "select * from t_sale_detail where id = ?";
                ps = conn.prepareStatement(sql);
                ps.setString(1, id);
                rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {

                        String columnName = rsMetaData.getColumnLabel(i + 1);

                        String value = rs.getString(columnName);

                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                saleDetailList = new ArrayList<>(JSON.parseArray(arrayStr, SaleDetailBean.class));

                ps.close();
                conn.close();
                if(saleDetailList.size()!=0)
                saleDetail = saleDetailList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("SaleDetail DB getPrintDetailFromSql 报错：",e.getMessage());
        }
        return saleDetail;
    }

    public ArrayList<SaleDetailBean> getOperidData(String starttime, String endtime, String parentstoreid,
                                                   String cashier, String storeid) {// 某前台某收银员报表
        // Local report rows for one cashier: createtime within both bounds inclusive, matching
        // spid, operid and sid, with flowflag and saleDetailFalg both 0, ordered by createtime
        // ascending. The bounds are compared as text, so they must use the stored "yyyy-MM-dd
        // HH:mm:ss" layout.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> userid_data = new ArrayList<>();
        SaleDetailBean saledetailbean = null;
        // Arguments bind to the placeholders in order: starttime, endtime, parentstoreid, cashier,
        // storeid.
        Cursor cursor = sqlite.query("t_sale_detail", queryColumns,
                "createtime >= ? and createtime <=? and spid = ? and operid = ? and sid=? and flowflag=0 and saleDetailFalg=0",
                new String[]{starttime, endtime, parentstoreid, cashier, storeid}, null, null, "createtime asc");
        int total = cursor.getCount();
        for (int i = 0; i < total; i++) {
            // Positions are visited from 0 upward, and a failed move ends the loop early rather
            // than reading a stale row.
            if (!cursor.moveToPosition(i))
                break;
            saledetailbean = getSaleDetail(cursor);
            userid_data.add(saledetailbean);
        }
        cursor.close();
        return userid_data;
    }

    public ArrayList<SaleDetailBean> getOperidData(String starttime, String endtime, String parentstoreid) {// 某前台报表
        // Front-desk report without operator or store filters. Unlike the cashier version, it
        // keeps only rows with qty above 0.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> userid_data = new ArrayList<>();
        SaleDetailBean saledetailbean = null;
        // As above, createtime is compared as text against the inclusive bounds.
        Cursor cursor = sqlite.query("t_sale_detail", queryColumns,
                "createtime >= ? and createtime <= ? and spid = ? and qty>0 and flowflag=0 and saleDetailFalg=0",
                new String[]{starttime, endtime, parentstoreid}, null, null, "createtime asc");
        int total = cursor.getCount();
        for (int i = 0; i < total; i++) {
            if (!cursor.moveToPosition(i))
                break;
            saledetailbean = getSaleDetail(cursor);
            userid_data.add(saledetailbean);
        }
        cursor.close();
        return userid_data;
    }

    /*
     * 获取支付明细
     */
    public ArrayList<SaleDetailBean> getAllPaymentDetail(String masterid) {
        // Every local row of the master, including suit member rows, since there is no suitid
        // filter. There is no ORDER BY.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean salemsg = null;
        // masterid is bound as a string. An unknown master gives an empty list.
        Cursor c = sqlite.query(tableName, queryColumns, "masterid = ?", new String[]{masterid}, null, null, null);
        int total = c.getCount();
        for (int i = 0; i < total; i++) {
            if (!c.moveToPosition(i))
                break;
            salemsg = getSaleDetail(c);
            saleDetailList.add(salemsg);
        }
        c.close();
        return saleDetailList;
    }

    /*
     * 统计打印明细的菜品
     */
    public ArrayList<SaleDetailBean> getallDetailsData(String masterid) {
        // Local rows of the master with suitid 0, which excludes rows that belong to a suit. The
        // single-bean server updates take the last element of this list as their result.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean salemsg = null;
        // No ORDER BY, so "last" means the last row SQLite happens to return.
        Cursor c = sqlite.query(tableName, queryColumns, "masterid = ? and suitid=0", new String[]{masterid}, null, null, null);
        int total = c.getCount();
        for (int i = 0; i < total; i++) {
            if (!c.moveToPosition(i))
                break;
            salemsg = getSaleDetail(c);
            saleDetailList.add(salemsg);

        }
        c.close();
        return saleDetailList;
    }

    /*
     * 统计打印明细的菜品
     */
    public ArrayList<SaleDetailBean> getallDetailsData() {
        // Same suitid 0 filter across every master in the local table. The empty argument array
        // matches a selection that has no placeholders.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean salemsg = null;
        Cursor c = sqlite.query(tableName, queryColumns, "suitid=0", new String[]{}, null, null, null);
        int total = c.getCount();
        for (int i = 0; i < total; i++) {
            if (!c.moveToPosition(i))
                break;
            salemsg = getSaleDetail(c);
            saleDetailList.add(salemsg);

        }
        c.close();
        return saleDetailList;
    }

    //获取套餐中的菜品明细
    public ArrayList<SaleDetailBean> getAllSuitPaymenyDetail(String suitid) {
        // Local rows whose suitid equals the argument, which are the members of that suit.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean salemsg = null;
        // The trailing space after the placeholder does not change the query.
        Cursor c = sqlite.query(tableName, queryColumns, "suitid = ? ", new String[]{suitid}, null, null, null);
        int total = c.getCount();
        for (int i = 0; i < total; i++) {
            if (!c.moveToPosition(i))
                break;
            salemsg = getSaleDetail(c);
            saleDetailList.add(salemsg);

        }
        c.close();
        return saleDetailList;
    }

    /*
     * 更新某主单下所有菜品的flowflag，并把saleDetailFalg置0
     */
    public void updateFlowflag(int params, String masterid) {
        // Sets the same flowflag on every local row of the master and resets saleDetailFalg to 0.
        // These are the two flags the report queries require to be 0.
        SQLiteDatabase sqlite = getConnection();
        String sql = "update " + tableName + " set flowflag=?,saleDetailFalg=0 where masterid = ?";
        sqlite.execSQL(sql, new Object[]{params, masterid});
    }

    /*
     * 删除菜品
     */
    public void delete(String masterid) {
        // Removes every local row of the master, suit members included.
        SQLiteDatabase sqlite = getConnection();
        String sql_del = delete_sql + " where masterid = ?";
        sqlite.execSQL(sql_del, new Object[]{masterid});

    }


    /*
     * 删除菜品
     */
    public void delete(List<String> ids) {
        // Deletes local rows one id at a time, one statement per id. A null list does nothing, and
        // an id with no row is skipped silently.
        SQLiteDatabase sqlite = getConnection();
        String sql = delete_sql + " where id =?";
        // Only the null check guards the loop. An empty list simply runs no statements.
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {

                sqlite.execSQL(sql, new Object[]{ids.get(i)});
            }

        }

    }

    public SaleDetailBean getPrintDetailList(String detailid) {
        // Returns the local row with this id only if it is not a suit member. It returns null when
        // the id is missing or the row has a non-zero suitid.
        SQLiteDatabase sqlite = getConnection();
        SaleDetailBean msg;
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        Cursor c = sqlite.query(tableName, queryColumns, "id=? and suitid=0", new String[]{detailid}, null, null, null);
        int total = c.getCount();
        for (int i = 0; i < total; i++) {
            if (!c.moveToPosition(i))
                break;
            msg = getSaleDetail(c);
            saleDetailList.add(msg);
        }
        c.close();
        // The id is the table's primary key, so the list holds at most one bean.
        if (saleDetailList.size() > 0) {
            return saleDetailList.get(0);
        } else {
            return null;
        }
    }

    public ArrayList<SaleDetailBean> getSuitDetail(String productid) {
        // Same query as getAllSuitPaymenyDetail. The argument, named productid, is matched against
        // the suitid column.
        SQLiteDatabase sqlite = getConnection();
        ArrayList<SaleDetailBean> saleDetailList = new ArrayList<>();
        SaleDetailBean salemsg = null;
        // Binds the argument as text for the suitid comparison.
        Cursor c = sqlite.query(tableName, queryColumns, "suitid = ? ", new String[]{productid}, null, null, null);
        int total = c.getCount();
        for (int i = 0; i < total; i++) {
            if (!c.moveToPosition(i))
                break;
            salemsg = getSaleDetail(c);
            saleDetailList.add(salemsg);
        }
        c.close();
        return saleDetailList;
    }

    /**
     * Runs the caller's statement text on the server exactly as given, from a background thread.
     * On success it reports a fixed message. A null resultInterface is allowed.
     */
    public void updateIntoSQLServer(final String sql, final ResultInterface
            resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                PreparedStatement ps;
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        // The text is prepared with no parameters, so any values must already be
                        // part of sql.
                        ps = conn.prepareStatement(sql);
                        ps.executeUpdate();
                        ps.close();
                        conn.close();
                        if(resultInterface!=null)
                            resultInterface.success("执行sql成功");

                    } else {
                          if(resultInterface!=null)
                              resultInterface.fail("连接数据库失败!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(resultInterface!=null)
                        resultInterface.fail("执行sql失败！");
                    DLLog.i("SaleDetail DB updateIntoSQLServer 报错：",e.getMessage());
                }

            }
        }).start();
    }
}
