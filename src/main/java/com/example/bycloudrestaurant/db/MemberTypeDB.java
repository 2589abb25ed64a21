/*
 * Reads a member type from the local SQLite table t_member_type, keyed by type id and store id
 * together. The table lives in a database file of the same name, which SqliteDB builds from
 * createSql and rebuilds empty when version rises.
 */
package com.example.bycloudrestaurant.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.bycloudrestaurant.bean.MemberTypeBean;

/**
 * Local SQLite store for member types.
 */
public class MemberTypeDB extends SqliteDB {

    static final String tableName = "t_member_type";
    public static final int version = 1;
    public final static String[] createSql = {"CREATE TABLE t_member_type ("
            + "id INTEGER NOT NULL,"
            + "spid BIGINT NOT NULL,"
            + "name VARCHAR(20),"
            + "PRIMARY KEY (id, spid));"
    };
    static final String[] queryColumns = new String[]{"id", "spid", "name"};

    public MemberTypeDB(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    /**
     * The member type of this store, or null when there is none.
     */
    public MemberTypeBean getMemberTypeBean(String parentstoreid, String typeid) {
        SQLiteDatabase sqlite = getConnection();
        // The arguments bind in where-clause order, parentstoreid to spid and typeid to id; the
        // columns are then read by index in queryColumns order.
        Cursor cursor = sqlite.query(tableName, queryColumns, "spid = ? and id = ?",
                new String[]{parentstoreid, typeid}, null, null, null);
        MemberTypeBean bean = null;
        // No matching row leaves bean null.
        if (cursor.moveToFirst()) {
            bean = new MemberTypeBean();
            bean.id = cursor.getInt(0);
            bean.spid = cursor.getInt(1);
            bean.name = cursor.getString(2);
        }
        cursor.close();
        return bean;
    }
}
