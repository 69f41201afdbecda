/*
 * SQLite helper for one account table keyed by userid. Order rests on rowid: save uses REPLACE,
 * which removes any row with the same userid and inserts a new one with a higher rowid, so reading
 * by rowid descending puts the latest login first. setState updates in place and leaves the order
 * unchanged.
 */
package com.obvanix.pd.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号表: 每个 userid 一行, 最近一次登录的在最前
 */
public class PDDBMaster extends SQLiteOpenHelper {
    private static final String DB_NAME = "pd_sdk_account.db";
    private static final String TABLE = "pd_account";

    public PDDBMaster(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // userid is the primary key, so there is one row per user; the implicit rowid is not
        // declared but is used for ordering.
        db.execSQL("CREATE TABLE " + TABLE + " (userid TEXT PRIMARY KEY, acc TEXT, token TEXT, acc_type TEXT, state INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 最近登录的 max 个账号, 新的在前
     */
    public List<PdAccBean> getAccList(int max) {
        List<PdAccBean> list = new ArrayList<PdAccBean>();
        // The limit is passed as text; for example, max 1 returns at most the single newest row,
        // and an empty table gives an empty list.
        Cursor cursor = getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid DESC", String.valueOf(max));
        try {
            while (cursor.moveToNext()) {
                // Columns are found by name, so the column order in the table does not matter.
                list.add(new PdAccBean(cursor.getString(cursor.getColumnIndex("acc")),
                        cursor.getString(cursor.getColumnIndex("token")),
                        cursor.getString(cursor.getColumnIndex("userid")),
                        cursor.getString(cursor.getColumnIndex("acc_type")),
                        cursor.getInt(cursor.getColumnIndex("state"))));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public void delete(PdAccBean bean) {
        // Removes the row whose userid matches the bean; the other fields of the bean are not
        // used.
        getWritableDatabase().delete(TABLE, "userid=?", new String[]{bean.getmUserID()});
    }

    /**
     * 写入 (或替换) 账号, 替换后排到最前
     */
    void save(PdAccBean bean) {
        ContentValues values = new ContentValues();
        values.put("userid", bean.getmUserID());
        values.put("acc", bean.getmAcc());
        values.put("token", bean.getmToken());
        values.put("acc_type", bean.getAccountType());
        values.put("state", bean.getmState());
        // Replace acts as an insert when no row has this userid.
        getWritableDatabase().replace(TABLE, null, values);
    }

    void setState(String userid, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        // With an unknown userid no row matches, and nothing changes.
        getWritableDatabase().update(TABLE, values, "userid=?", new String[]{userid});
    }
}
