/*
 * Stores dish categories in the local SQLite table t_type_info through the connection supplied by
 * SqliteDB. Rows come in three ways: a plain insert that lets SQLite assign the id, and REPLACE
 * statements that keep the caller's id, one row or a list at a time. Reads select the columns in
 * queryColumns order and turn each row into a CategoryBean by position. Only rows with status = 1
 * for the given spid are returned by the list and single-category lookups.
 */
package com.example.bycloudrestaurant.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.bycloudrestaurant.bean.CategoryBean;
import com.example.bycloudrestaurant.utils.DLLog;
import com.example.bycloudrestaurant.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryDb extends SqliteDB {

    // 数据库表名
    static final String tableName = "t_type_info";
    /**
     * Passed to the SqliteDB constructor together with createSql.
     */
    public static final int version = 3;
     /**
      * REPLACE removes any existing row that clashes on the primary key id or on the UNIQUE name
      * column, then inserts the new one. updatetime is not listed, so the new row takes that
      * column's default.
      */
     final static String sql = "replace into t_type_info (id,spid,pid,code,name,status,appupdateflag,sort) values (?,?,?,?,?,?,?,?);";
    public final static String[] createSql = {"CREATE TABLE t_type_info ("
            + "id INTEGER PRIMARY KEY NOT NULL ,"
            + "spid BIGINT NOT NULL,"
            + "pid BIGINT  NULL," + "code VARCHAR(20) DEFAULT '' ," + "name VARCHAR(20)    UNIQUE ,"
            + "appupdateflag INTEGER DEFAULT '''''''0''''''' NULL,"
            + "updatetime TIMESTAMP DEFAULT 'datetime(''now'', ''localtime'')' NULL,"
            + "status BIGINT NULL,"
            + "sort INTEGER DEFAULT '''''''0''''''' NULL);"

    };
    /**
     * This order must match the positional reads in getCategory(Cursor): id at 0 through sort at
     * 8.
     */
    static final String[] queryColumns = new String[]{"id", "spid", "pid", "code",
            "name", "status", "appupdateflag", "updatetime","sort"};

    public CategoryDb(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    /**
     * Reads by index, not by column name, so it relies on the cursor having been queried with
     * queryColumns.
     */
    private static CategoryBean getCategory(Cursor cursor) {
        CategoryBean msg = new CategoryBean();
        int index = 0;
        msg.id = cursor.getInt(index++);
        msg.spid = cursor.getInt(index++);
        msg.pid = cursor.getInt(index++);
        msg.code = cursor.getString(index++);
        msg.name = cursor.getString(index++);
        msg.status = cursor.getInt(index++);
        msg.appupdateflag = cursor.getInt(index++);
        msg.updatetime = cursor.getString(index++);
        msg.sort = cursor.getInt(index++);
        return msg;
    }

    /**
     * Sets appupdateflag to 2 for one id. Ids that do not exist change nothing.
     */
    public void updateflag(String id) {
        SQLiteDatabase sqlite = getConnection();
        String sql = "update t_type_info set appupdateflag = 2 where id = ?;";
        sqlite.execSQL(sql, new Object[]{id});

    }

    /**
     * id is left out, so SQLite assigns the next rowid for the INTEGER PRIMARY KEY. A name that
     * already exists breaks the UNIQUE constraint and execSQL throws.
     */
    public void saveCategory(CategoryBean sp) {
        SQLiteDatabase sqlite = getConnection();
        final String sql_dish = "insert into t_type_info (spid,pid,code,name,status,appupdateflag,sort) values (?,?,?,?,?,?,?);";
        Object[] ways = {sp.spid, sp.pid, sp.code, sp.name, sp.status,
                sp.appupdateflag, sp.sort};
        sqlite.execSQL(sql_dish, ways);
    }

    /**
     * Upsert through the REPLACE statement, keyed by the bean's own id.
     */
    public void UpdateParams(CategoryBean sp) {
        SQLiteDatabase sqlite = getConnection();
        Object[] ways = {sp.id, sp.spid, sp.pid, sp.code, sp.name, sp.status,
                sp.appupdateflag, sp.sort};
        sqlite.execSQL(sql, ways);
    }

    /**
     * Runs one REPLACE per bean on the same connection. An empty list writes nothing.
     */
    public void saveCategory(List<CategoryBean> parmss) {
        SQLiteDatabase sqlite = getConnection();
        for (CategoryBean sp : parmss) {
            Object[] ways = {sp.id, sp.spid, sp.pid, sp.code, sp.name,
                    sp.status, sp.appupdateflag, sp.sort};
            sqlite.execSQL(sql, ways);
        }
    }

    public synchronized void delCategory() {
        SQLiteDatabase sqlite = getConnection();
        sqlite.execSQL("delete from " + tableName);
    }

    /**
     * 根据类别的id返回该类别名称
     */
    public String getCategoryName(String id) {
        // Returns null when no row has this id, and "" when the query throws. Callers may see
        // either value for a missing name.
        String name = null;
        try {
            SQLiteDatabase sqlite = getConnection();
            Cursor cursor = sqlite.query(tableName, queryColumns,
                    "id = ?", new String[]{id}, null, null, null);
            int count = cursor.getCount();
            if (count > 0) {
                if (cursor.moveToPosition(0)) {
                    CategoryBean msg = getCategory(cursor);
                    name = msg.name;
                }
            }
            cursor.close();
            LogUtils.i("CategoryDb菜品类别：" + name + ",菜品id:" + id);
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("报错: " + e.getMessage());
            DLLog.i("报错：", e.getMessage());
            return "";
        }
    }

    /**
     * Only active categories (status = 1) of this parent store are returned. They are then sorted
     * with CategoryBean.CategoryComparator rather than left in table order.
     */
    public ArrayList<CategoryBean> getAllCategory(String parentstoreid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<CategoryBean> categories = new ArrayList<CategoryBean>();
        Cursor cursor = sqlite.query(tableName, queryColumns,
                "spid = ? and status=1", new String[]{parentstoreid}, null, null,
                null);
        int count = cursor.getCount();
        // Stops early if the cursor cannot move to row i, so the list may be shorter than count.
        for (int i = 0; i < count && cursor.moveToPosition(i); i++) {
            CategoryBean msg = getCategory(cursor);
            categories.add(msg);
        }
        cursor.close();
        CategoryBean.CategoryComparator comparator = new CategoryBean.CategoryComparator();
        Collections.sort(categories, comparator);
        return categories;
    }

    /**
     * Returns the active category with this id in this parent store, or null when none matches.
     * The cursor is closed on both paths.
     */
    public CategoryBean getCategory(String id, String parentstoreid) {
        SQLiteDatabase sqlite = getConnection();
        ArrayList<CategoryBean> parmss = new ArrayList<CategoryBean>();
        Cursor cursor = sqlite.query(tableName, queryColumns,
                "spid = ? and id = ?and status=1", new String[]{parentstoreid,
                        id}, null, null, null);
        int count = cursor.getCount();
        if (count > 0 && cursor.moveToPosition(0)) {
            CategoryBean msg = getCategory(cursor);
            cursor.close();
            return msg;
        }
        cursor.close();
        return null;
    }

}
