package com.example.bycloudrestaurant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the local SQLite stores: each store keeps one table in its own database file, built from
 * createSql and built again when the version changes.
 */
public class SqliteDB extends SQLiteOpenHelper {
    protected SQLiteDatabase db;
    private final String tableName;
    private final String[] createSql;

    public SqliteDB(Context ctx, String name, String tableName, String[] createSql, int version) {
        super(ctx, name, null, version);
        this.tableName = tableName;
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase sqlite) {
        for (String sql : createSql) {
            sqlite.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqlite, int oldVersion, int newVersion) {
        sqlite.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(sqlite);
    }

    public SQLiteDatabase getConnection() {
        return getWritableDatabase();
    }
}
