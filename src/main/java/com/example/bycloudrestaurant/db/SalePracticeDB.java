/*
 * Inserts the practices of sold dishes into the SQL Server table t_sale_practice. The single-row
 * overload wraps its bean in a list and delegates. Each call therefore uses one worker thread,
 * with one connection and one prepared statement for the whole list, and the callback runs on that
 * worker thread.
 */
package com.example.bycloudrestaurant.db;

import com.example.bycloudrestaurant.bean.SalePracticeBean;
import com.example.bycloudrestaurant.interf.ResultInterface;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;
import com.example.bycloudrestaurant.utils.ServerSqlUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * The practices of sold dishes (t_sale_practice) on the SQL Server side.
 */
public class SalePracticeDB {
    static final String insert_sql = "insert into t_sale_practice (masterid,detailid,productid,memoname,price,itype) values (?,?,?,?,?,?)";

    public void insertIntoSQLServer(SalePracticeBean sp, ResultInterface resultInterface) {
        ArrayList<SalePracticeBean> dataList = new ArrayList<>();
        dataList.add(sp);
        insertIntoSQLServer(dataList, resultInterface);
    }

    /**
     * Inserts every practice on a new thread; success once after the last row, or fail.
     */
    public void insertIntoSQLServer(final List<SalePracticeBean> dataList, final ResultInterface resultInterface) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Connection conn = ServerSqlUtil.getSQLConnection();
                    if (null != conn) {
                        PreparedStatement ps = conn.prepareStatement(insert_sql);
                        // Each row is executed on its own; if one throws, rows already executed
                        // are not undone here and fail is reported.
                        for (SalePracticeBean sp : dataList) {
                            // The values follow the column order of insert_sql; id is never sent.
                            Object[] args = {sp.masterid, sp.detailid, sp.productid, sp.memoname, sp.price, sp.itype};
                            int i = 1;
                            for (Object arg : args) {
                                // Only memoname can be null here, and it is sent as "".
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
                        // An empty list still opens and closes a connection, inserts nothing and
                        // reports success.
                        resultInterface.success();
                    } else {
                        resultInterface.fail("保存做法失败！可能网络连接异常或输入IP地址有误！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("报错: " + e.getMessage());
                    DLLog.i("SalePractice DB insertIntoSQLServer 报错：", e.getMessage());
                    resultInterface.fail("保存做法失败！");
                }
            }
        }).start();
    }
}
