/*
 * Reads and writes barcode-payment records in the remote SQL Server table app_pay_record over
 * JDBC. Each method opens its own connection through ServerSqlUtil.getSQLConnection and, on the
 * normal path, closes the statement and connection before it finishes. The three lookups run on
 * the caller's thread. They turn each row into a JSONObject of column label to string value, then
 * let fastjson build BarCodePayInfoBean objects from that JSON by field name. The insert and both
 * deletes hand their work to a new thread, so the instance lock covers only starting that thread.
 */
package com.example.bycloudrestaurant.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.example.bycloudrestaurant.bean.BarCodePayInfoBean;
import com.example.bycloudrestaurant.interf.ResultInterface;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.ServerSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class BarCodePayDB {
    /**
     * Shared by the insert and every query. Only insert_sql wraps it in square brackets.
     */
    private static String tableName = "app_pay_record";
    /**
     * The twelve placeholders are bound by position from the params array built in
     * insertIntoSQLServer, so the two column orders must stay identical.
     */
    final static String insert_sql = "insert into [" + tableName + "] ( [sid],[spid],[masterid],[biztype],[tableid],[sn],[clientsn],[tradeno],[payway],[subpayway],[totalamount],[netamount]) values (?,?,?,?,?,?,?,?,?,?,?,?);";

    /**
     * Inserts every bean on a new thread, so this returns before any row is written. synchronized
     * only covers starting the thread, not the inserts. The result arrives through
     * resultInterface: success once after the last row, or fail on the first exception or when no
     * connection is returned.
     */
    public synchronized void insertIntoSQLServer(final List<BarCodePayInfoBean> barCodePayInfoBeans, final ResultInterface resultInterface) {
        // The connection and statement are created inside run, so they belong to the worker thread
        // and never to the caller.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (conn != null)//判断是否为空
                    {
                        // One prepared statement is reused for the whole list. Every parameter is
                        // rebound for each bean before it is executed.
                        PreparedStatement ps = conn.prepareStatement(insert_sql);
                        for (BarCodePayInfoBean sp : barCodePayInfoBeans) {
                            // JDBC parameter indexes start at 1, so the counter restarts here for
                            // each bean. For example, sid is bound to index 1 and netamount to
                            // index 12.
                            int i = 1;
                            Object[] params = new Object[]{sp.sid, sp.spid, sp.masterid, sp.biztype, sp.tableid, sp.sn, sp.clientsn, sp.tradeno, sp.payway, sp.subpayway, sp.totalamount, sp.netamount};
                            for (Object param : params) {
                                // A null bean field is bound as an empty string rather than as SQL
                                // NULL. The database receives "" for that column.
                                if (param != null) {
                                    ps.setObject(i++, param);
                                } else {
                                    ps.setObject(i++, "");
                                }
                            }
                            // Each bean is sent with its own executeUpdate. If one throws, the
                            // loop stops, the beans after it are never sent, and control jumps to
                            // the catch.
                            ps.executeUpdate();
                        }
                        ps.close();//关闭连接
                        conn.close();//关闭连接
                        // Reached only after every bean has been executed and both handles are
                        // closed. An empty list therefore still reports success.
                        resultInterface.success();
                    } else {
                        // A missing connection and any exception in the catch below report the
                        // same message, so the caller cannot tell them apart.
                        resultInterface.fail(" 结账失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("BarCodePay DB insertIntoSQLServer 报错：", e.getMessage());
                    resultInterface.fail(" 结账失败！");
                }

            }
        });
        thread.start();
    }

    /**
     * Looks up rows by union table number, union table id and store id. It returns an empty list
     * when there is no connection or the query fails. uniontableid is an int and is written
     * straight into the SQL text, while the two strings are bound as parameters.
     */
    public synchronized List<BarCodePayInfoBean> getMasterBeanInSql(String uniontableno, int uniontableid, String storeid) {
        JSONArray array = new JSONArray();
        List<BarCodePayInfoBean> BarCodePayInfoBeanArrayList = new ArrayList<>();
        try {
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (conn != null)//判断是否为空
            {
                PreparedStatement ps = conn.prepareStatement("select  * from " + tableName + " where uniontableno = ? and uniontableid = " + uniontableid + " and sid = ?");
                ps.setString(1, uniontableno);
                ps.setString(2, storeid);
                ResultSet rs = ps.executeQuery();
                ResultSetMetaData rsMetaData = rs.getMetaData();
                while (rs.next()) {
                    JSONObject jsonObject = new JSONObject();
                    // The loop counts from 0, but JDBC column indexes start at 1, hence i + 1.
                    // Every value is read as a string whatever its column type.
                    for (int i = 0; i < rsMetaData.getColumnCount(); i++) {
                        String columnName = rsMetaData.getColumnLabel(i + 1);
                        String value = rs.getString(columnName);
                        jsonObject.put(columnName, value);
                    }
                    array.add(jsonObject);
                }
                // Serialising the rows and parsing them back lets fastjson match each column label
                // to the bean field of the same name.
                String arrayStr = JSON.toJSONString(array);
                BarCodePayInfoBeanArrayList = JSON.parseArray(arrayStr, BarCodePayInfoBean.class);
                ps.close();//关闭连接
                conn.close();//关闭连接
                return BarCodePayInfoBeanArrayList;

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("BarCodePay DB  getMasterBeanInSql 报错：", e.getMessage());
        }
        return BarCodePayInfoBeanArrayList;
    }


    /**
     * Same row-to-bean path as the three-argument lookup, filtered by masterid and store id. It
     * returns an empty list when there is no connection or on error.
     */
    public synchronized List<BarCodePayInfoBean> getMasterBeanInSqlByMasterId(String masterid, String storeid) {
        JSONArray array = new JSONArray();
        List<BarCodePayInfoBean> BarCodePayInfoBeanArrayList = new ArrayList<>();
        try {
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (conn != null)//判断是否为空
            {
                PreparedStatement ps = conn.prepareStatement("select  * from " + tableName + " where masterid = ? and sid = ?");
                ps.setString(1, masterid);
                ps.setString(2, storeid);
                ResultSet rs = ps.executeQuery();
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
                BarCodePayInfoBeanArrayList = JSON.parseArray(arrayStr, BarCodePayInfoBean.class);
                ps.close();//关闭连接
                conn.close();//关闭连接
                return BarCodePayInfoBeanArrayList;

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("BarCodePay DB getMasterBeanInSqlByMasterId 报错：", e.getMessage());
        }
        return BarCodePayInfoBeanArrayList;
    }


    /**
     * Takes two Strings, which sets it apart from the three-argument overload. It returns only the
     * first matching row, or null when there is no connection, no match or an exception.
     */
    public synchronized BarCodePayInfoBean getMasterBeanInSql(String id, String storeid) {
        JSONArray array = new JSONArray();
        try {
            Connection conn = ServerSqlUtil.getSQLConnection();
            if (conn != null)//判断是否为空
            {
                PreparedStatement ps = conn.prepareStatement("select  * from " + tableName + " where id = ? and sid = ?");
                ps.setString(1, id);
                ps.setString(2, storeid);
                ResultSet rs = ps.executeQuery();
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
                List<BarCodePayInfoBean> BarCodePayInfoBeanArrayList = JSON.parseArray(arrayStr, BarCodePayInfoBean.class);
                ps.close();//关闭连接
                conn.close();//关闭连接

                // Both handles are already closed here, so the empty check works only on the
                // parsed list.
                if (BarCodePayInfoBeanArrayList.size() == 0) {
                    return null;
                }

                return BarCodePayInfoBeanArrayList.get(0);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("BarCodePay DB getMasterBeanInSql 报错：", e.getMessage());
        }
        return null;
    }

    /**
     * 根据id删除该条信息
     */
    public synchronized void deleteFromSqlserverInId(final int id) {
        // Deletes on a new thread and reports nothing back. Only SQLException is caught, so any
        // other exception ends the thread uncaught.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (conn != null)//判断是否为空
                    {
                        // id is an int and is concatenated into the statement text, not bound.
                        PreparedStatement ps = conn.prepareStatement("delete from " + tableName + " where id = " + id);
                        ps.executeUpdate();
                        ps.close();//关闭连接
                        conn.close();//关闭连接
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("报错：", e.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * 根据masterid删除相关信息
     */
    public synchronized void deleteFromSqlserverInMasterId(final int masterid) {
        // Like deleteFromSqlserverInId but keyed by masterid, and it catches every Exception.
        // masterid is an int concatenated into the SQL text.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (conn != null)//判断是否为空
                    {
                        PreparedStatement ps = conn.prepareStatement("delete from " + tableName + " where masterid= " + masterid);
                        ps.executeUpdate();
                        ps.close();//关闭连接
                        conn.close();//关闭连接
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("BarCodePay DB deleteFromSqlserverInMasterId 报错：", e.getMessage());
                }
            }
        });
        thread.start();

    }
}
