/*
 * Stores search keywords in a one-column SQLite table keyed by the keyword itself. addKey relies
 * on replace-on-conflict to give a repeated keyword the newest rowid, and getSearchKeysHistory
 * sorts by rowid descending, so the most recent search comes first.
 */
package com.garlavel.changxue.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlavel.changxue.model.SearchModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史，保存在SQLite中；同一关键字只保留一条，最近搜索的在前（重新插入的行rowid最大）
 */
public class SearchManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "search.db";
    private static final String TABLE = "search_history";

    public SearchManager(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key makes a repeated keyword conflict instead of adding a second row.
        db.execSQL("CREATE TABLE " + TABLE + " (search_key TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 记录一次搜索
     */
    public void addKey(String key) {
        ContentValues values = new ContentValues();
        values.put("search_key", key);
        // CONFLICT_REPLACE deletes the old row and inserts a new one with a fresh rowid, e.g.
        // searching java again moves it to the top.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 包含text的搜索历史，text为空时返回全部
     */
    public List<SearchModel> getSearchKeysHistory(String text) {
        List<SearchModel> list = new ArrayList<SearchModel>();
        Cursor cursor = getReadableDatabase().rawQuery("SELECT search_key FROM " + TABLE
                + " WHERE instr(search_key, ?) > 0 ORDER BY rowid DESC", new String[]{text == null ? "" : text});
        try {
            while (cursor.moveToNext()) {
                SearchModel model = new SearchModel();
                model.setKey(cursor.getString(0));
                list.add(model);
            }
        } finally {
            // The cursor is closed in finally even if reading a row throws.
            cursor.close();
        }
        return list;
    }

    /**
     * 清空搜索历史
     */
    public void drop() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
