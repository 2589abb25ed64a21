/*
 * Reads a dish from the local SQLite table t_product_info, keyed by dish id and store id together.
 * Through SqliteDB the table lives in its own database file named after the table. It is built
 * from createSql on first use, and it is dropped and rebuilt empty whenever version is raised.
 * getSuitGoodsName builds on getDishInfo and turns a missing dish into an empty name.
 */
package com.example.bycloudrestaurant.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.bycloudrestaurant.bean.GoodsBean;

/**
 * Local SQLite store for dishes, with the columns that saving a bill and printing read.
 */
public class GoodsDB extends SqliteDB {

    static final String tableName = "t_product_info";
    public static final int version = 1;
    public final static String[] createSql = {"CREATE TABLE t_product_info ("
            + "id INTEGER NOT NULL,"
            + "spid BIGINT NOT NULL,"
            + "name VARCHAR(40),"
            + "unitname VARCHAR(20),"
            + "typeid INTEGER DEFAULT 0,"
            + "pointflag INTEGER DEFAULT 0,"
            + "PRIMARY KEY (id, spid));"
    };
    /**
     * getDishInfo reads the columns by index in this order, so adding or moving a column means
     * changing both places.
     */
    static final String[] queryColumns = new String[]{"id", "name", "unitname", "typeid", "pointflag"};

    public GoodsDB(Context ctx) {
        super(ctx, tableName, tableName, createSql, version);
    }

    /**
     * The dish of this store, or null when there is none.
     */
    public GoodsBean getDishInfo(String productid, String parentstoreid) {
        SQLiteDatabase sqlite = getConnection();
        Cursor cursor = sqlite.query(tableName, queryColumns, "id = ? and spid = ?",
                new String[]{productid, parentstoreid}, null, null, null);
        GoodsBean goods = null;
        // The primary key (id, spid) allows at most one match, so only the first row is read; no
        // row leaves goods null.
        if (cursor.moveToFirst()) {
            goods = new GoodsBean();
            int index = 0;
            goods.id = cursor.getInt(index++);
            goods.name = cursor.getString(index++);
            goods.unitname = cursor.getString(index++);
            goods.typeid = cursor.getInt(index++);
            goods.pointflag = cursor.getInt(index++);
        }
        cursor.close();
        return goods;
    }

    /**
     * The dish's name, "" when there is none.
     */
    public String getSuitGoodsName(String parentstoreid, String productid) {
        // The argument order is swapped here: this method takes the store id first, while
        // getDishInfo takes the product id first.
        GoodsBean goods = getDishInfo(productid, parentstoreid);
        return goods == null ? "" : goods.name;
    }
}
