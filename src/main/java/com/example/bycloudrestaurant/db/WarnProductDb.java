/*
 * Keeps product warning-quantity records in two places: a local SQLite table through SqliteDB, and
 * a SQL Server table of the same name reached through ServerSqlUtil. getWarnProductFromSql pulls a
 * store's rows from the server and turns them into WarnProductBean objects by column name.
 * saveWarnProducts can then copy them locally with their ids kept. updateWarnProductsFromSql
 * writes bean values back to the server by id on a background thread. getWarnProduct reads the
 * local copy by store, using positional cursor reads.
 */
package com.example.bycloudrestaurant.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.bycloudrestaurant.bean.WarnProductBean;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.ServerSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

public class WarnProductDb extends SqliteDB {

    /**
     * The same name is used for the local SQLite table and for the remote SQL Server table.
     */
    static final String tableName = "t_product_warn";
    public static final int version = 1;
    static final String insert_sql = "insert into [" + tableName + "] ( [sid],[spid],[productid],[specid],[warnqty],[saleqty],[updateid],[updatetime]) values (?,?,?,?,?,?,?,?);";
    /**
     * Nine placeholders: the eight value columns, then id for the WHERE clause. The params array
     * in updateWarnProductsFromSql follows this order.
     */
    static final String update_sql = "update [" + tableName + "] set [sid]=?,[spid]=?,[productid]=?,[specid]=?,[warnqty]=?,[saleqty]=?,[updateid]=?,[updatetime]=? where id = ?";
    /**
     * createSql and version are passed to SqliteDB in the constructor.
     */
    public static final String[] createSql = {"CREATE TABLE [" + tableName + "] ("
            + "[id] [int] IDENTITY (1, 1) NOT NULL ,"
            + "[sid] [int] NULL ,"
            + "[spid] [int] NULL ,"
            + "[productid] [int] NULL ,"
            + "[specid] [int] NULL ,"
            + "[warnqty] [decimal](10, 2) NULL ,"
            + "[saleqty] [decimal](10, 2) NULL ,"
            + "[updateid] [int] NULL ,"
            + "[updatetime] [datetime] NULL"
            + ")"};
    /**
     * This order must match the positional reads in getWarnProduct(Cursor).
     */
    static final String[] queryColumns = new String[]{
            "id",
            "sid",
            "spid",
            "productid",
            "specid",
            "warnqty",
            "saleqty",
            "updateid",
            "updatetime"};

    public WarnProductDb(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    /**
     * Reads by index in queryColumns order. The quantities are read as doubles and updatetime as a
     * string.
     */
    private static WarnProductBean getWarnProduct(Cursor cursor) {
        WarnProductBean msg = new WarnProductBean();
        int index = 0;
        msg.id = cursor.getInt(index++);
        msg.sid = cursor.getInt(index++);
        msg.spid = cursor.getInt(index++);
        msg.productid = cursor.getInt(index++);
        msg.specid = cursor.getInt(index++);
        msg.warnqty = cursor.getDouble(index++);
        msg.saleqty = cursor.getDouble(index++);
        msg.updateid = cursor.getInt(index++);
        msg.updatetime = cursor.getString(index++);
        return msg;
    }

    /**
     * Leaves id out and writes only the eight value columns.
     */
    public void saveWarnProduct(WarnProductBean sp) {
        SQLiteDatabase sqlite = getConnection();
        String sql_dish = "insert into " + tableName + " (sid,spid,productid,specid,warnqty,saleqty,updateid,updatetime) values (?,?,?,?,?,?,?,?);";
        Object[] ways = {sp.sid, sp.spid, sp.productid, sp.specid, sp.warnqty, sp.saleqty, sp.updateid, sp.updatetime};
        sqlite.execSQL(sql_dish, ways);
    }

    /**
     * Unlike saveWarnProduct, this also writes each bean's id, so local rows keep the ids the
     * beans arrive with. One insert runs per bean, and an empty list writes nothing.
     */
    public void saveWarnProducts(ArrayList<WarnProductBean> sps) {
        SQLiteDatabase sqlite = getConnection();
        String sql_dish = "insert into " + tableName + " (id,sid,spid,productid,specid,warnqty,saleqty,updateid,updatetime) values (?,?,?,?,?,?,?,?,?);";
        for (WarnProductBean sp : sps) {
            Object[] ways = {sp.id, sp.sid, sp.spid, sp.productid, sp.specid, sp.warnqty, sp.saleqty, sp.updateid, sp.updatetime};
            sqlite.execSQL(sql_dish, ways);
        }
    }

    /**
     * 从sqlServer获取预警菜品的信息
     */
    public ArrayList<WarnProductBean> getWarnProductFromSql(String sid, String spid) {
        // Returned unchanged when there is no connection or a SQLException is thrown, so callers
        // get an empty list rather than null.
        ArrayList<WarnProductBean> warnProductBeans = new ArrayList<>();
        try {
            JSONArray array = new JSONArray();
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (conn != null)//判断是否为空
            {
                PreparedStatement ps = conn.prepareStatement("select * from " + tableName + " where sid = ? and spid = ?");
                ps.setString(1, sid);
                ps.setString(2, spid);
                ResultSet rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    // Column indexes start at 1 in JDBC, hence i + 1. Every value is taken as a
                    // string, and fastjson later converts it to the matching bean field.
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {
                        String columnName = rsMetaData.getColumnLabel(i + 1);
                        String value = rs.getString(columnName);
                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                String arrayStr = JSON.toJSONString(array);
                // Copied into an ArrayList because parseArray returns a List and this method's
                // return type is ArrayList.
                warnProductBeans = new ArrayList<>(JSON.parseArray(arrayStr, WarnProductBean.class));
                ps.close();//关闭连接
                conn.close();//关闭连接
                return warnProductBeans;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
        }
        return warnProductBeans;
    }

    /**
     * 更新server中库存的售卖情况
     */
    public void updateWarnProductsFromSql(final ArrayList<WarnProductBean> warnProductBeans) {
        // Runs on a new thread with no callback, so the caller cannot learn whether any row was
        // updated. A null list throws NullPointerException in the loop, which is caught and logged
        // below.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (conn != null)//判断是否为空
                    {
                        PreparedStatement ps = conn.prepareStatement(update_sql);
                        for (WarnProductBean sp : warnProductBeans) {
                            // Indexes 1 to 8 take the value columns and index 9 takes id for the
                            // WHERE clause. A null field is bound as an empty string.
                            int i = 1;
                            Object[] params = new Object[]{sp.sid, sp.spid, sp.productid, sp.specid, sp.warnqty, sp.saleqty, sp.updateid, sp.updatetime, sp.id};
                            for (Object param : params) {
                                if (param != null) {
                                    ps.setObject(i++, param);
                                } else {
                                    ps.setObject(i++, "");
                                }
                            }
                            // Each bean is updated on its own. The first exception stops the loop,
                            // so later beans are not written.
                            ps.executeUpdate();
                        }
                        ps.close();//关闭连接
                        conn.close();//关闭连接
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }

            }
        });
        thread.start();
    }

    /**
     * Reads only the local SQLite copy. It returns an empty list when getConnection gives null or
     * no row matches sid and spid.
     */
    public ArrayList<WarnProductBean> getWarnProduct(String sid, String spid) {
        ArrayList<WarnProductBean> data = new ArrayList<WarnProductBean>();
        SQLiteDatabase sqlite = getConnection();
        if (sqlite != null) {
            Cursor cursor = sqlite.query(tableName, queryColumns,
                    "sid=? and spid=?", new String[]{sid, spid}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    // A row the cursor cannot move to is skipped rather than ending the loop.
                    if (cursor.moveToPosition(i)) {
                        WarnProductBean msg = getWarnProduct(cursor);
                        data.add(msg);
                    }
                }
            }
            cursor.close();
        }

        return data;
    }
}
