/*
 * Reads the first row of a query into a map keyed by column label; later rows are ignored.
 */
package com.example.bycloudrestaurant.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DbUtil {

    /**
     * 查询的第一行，按列名取值；没有数据时为空 map
     */
    public static Map<String, Object> getMap(Connection conn, String sql) throws SQLException {
        Map<String, Object> map = new HashMap<>();
        // The statement and result set are closed here; the connection stays open and belongs to
        // the caller.
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            if (rs.next()) {
                ResultSetMetaData meta = rs.getMetaData();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // Labels honour aliases, so "select count(*) as n" keys the value by n; a
                    // repeated label keeps the later column.
                    map.put(meta.getColumnLabel(i), rs.getObject(i));
                }
            }
        }
        return map;
    }
}
