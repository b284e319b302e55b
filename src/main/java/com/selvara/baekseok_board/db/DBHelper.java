/*
 * Keeps one local SQLite table, BB_Info, that holds a lastUpdateDay text for each category. The
 * database name and version come from the constructor's caller.
 */
package com.selvara.baekseok_board.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public DBHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // category is the primary key, so each category has at most one row.
        db.execSQL("CREATE TABLE BB_Info (category TEXT PRIMARY KEY, lastUpdateDay TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any upgrade discards every stored row: the table is dropped and then recreated empty by
        // onCreate.
        db.execSQL("DROP TABLE IF EXISTS BB_Info");
        onCreate(db);
    }
}
