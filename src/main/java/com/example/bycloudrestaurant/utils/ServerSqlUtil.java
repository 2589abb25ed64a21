/*
 * Builds the jTDS URL from settings unless SQL_SERVER_URL supplies one, then opens a connection.
 * On any failure it logs to logcat and to the DLLog file and returns null, so callers must check
 * for null and close any connection they get.
 */
package com.example.bycloudrestaurant.utils;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * 门店 SQL Server 的连接。服务器在 LOCAL_CONNECT_IP 所指的电脑上；SQL_SERVER_URL 可给出整条 JDBC 地址。
 */
public class ServerSqlUtil {

    public static Connection getSQLConnection() {
        String url = SharedPreferencesUtil.getString("SQL_SERVER_URL", "");
        if (StringUtils.isBlank(url)) {
            // The port is fixed at 1433, and the database name defaults to bycloud.
            url = "jdbc:jtds:sqlserver://" + SharedPreferencesUtil.getString("LOCAL_CONNECT_IP", "") + ":1433/"
                    + SharedPreferencesUtil.getString("SQL_SERVER_DATABASE", "bycloud");
        }
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(url, SharedPreferencesUtil.getString("SQL_SERVER_USER", "sa"),
                    SharedPreferencesUtil.getString("SQL_SERVER_PASSWORD", ""));
        } catch (Exception e) {
            LogUtils.e("连接数据库失败: " + e.getMessage());
            DLLog.i("连接数据库失败：", e.getMessage());
            return null;
        }
    }
}
