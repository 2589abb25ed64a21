/*
 * Updates one bill's master row in the SQL Server table t_sale_master. Each call starts a new
 * thread for the JDBC work, so the method returns at once. The outcome arrives later through
 * ResultInterface, which is called on that worker thread rather than the caller's.
 */
package com.example.bycloudrestaurant.db;

import com.example.bycloudrestaurant.bean.SaleMasterBean;
import com.example.bycloudrestaurant.interf.ResultInterface;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.ServerSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * The sale master rows (t_sale_master) on the SQL Server side.
 */
public class SaleDB {
    static final String update_sql = "update t_sale_master set tableid=?,tableno=?,billno=?,amt=?,dscamt=?,decamt=?,presentamt=?,rramt=?,hangdishflag=? where id=?";

    /**
     * Writes the master row by its id on a new thread; the outcome arrives through resultInterface.
     */
    public void updateIntoSQLServer(final SaleMasterBean sp, final ResultInterface resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    // A null connection is reported as a network or IP problem without touching
                    // the database.
                    if (null != conn) {
                        PreparedStatement ps = conn.prepareStatement(update_sql);
                        // The values follow the placeholder order in update_sql, with id last for
                        // the where clause; reordering either list breaks the mapping.
                        Object[] args = {sp.tableid, sp.tableno, sp.billno, sp.amt, sp.dscamt, sp.decamt, sp.presentamt,
                                sp.rramt, sp.hangdishflag, sp.id};
                        int i = 1;
                        for (Object arg : args) {
                            // Only the String fields tableno and billno can be null here, and they
                            // are sent as "" instead of SQL NULL.
                            if (arg != null) {
                                ps.setObject(i++, arg);
                            } else {
                                ps.setObject(i++, "");
                            }
                        }
                        ps.executeUpdate();
                        ps.close();
                        conn.close();
                        // Reported after executeUpdate whatever the number of changed rows, so an
                        // id with no matching row still reports success.
                        resultInterface.success(sp);
                    } else {
                        resultInterface.fail("更新账单失败！可能网络连接异常或输入IP地址有误！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("Sale DB updateIntoSQLServer 报错：", e.getMessage());
                    resultInterface.fail("更新账单失败！");
                }
            }
        }).start();
    }
}
