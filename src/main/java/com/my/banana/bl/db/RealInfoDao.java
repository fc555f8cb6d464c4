package com.my.banana.bl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.my.banana.bl.bizinterface.model.RealInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The local part of real-person orders (RealData table of RealDbHelper): the title, works file
 * name and share URL kept for each order id.
 */
public class RealInfoDao {

    private static RealInfoDao instance;
    private final RealDbHelper dbHelper;

    private RealInfoDao(Context context) {
        dbHelper = RealDbHelper.getInstance(context);
    }

    public static synchronized RealInfoDao getInstance(Context context) {
        if (instance == null) {
            instance = new RealInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The stored record of this order id; one with ID 0 when there is none. */
    public synchronized RealInfo getById(String id) {
        List<RealInfo> list = query("realId=?", new String[]{id == null ? "" : id});
        return list.isEmpty() ? new RealInfo() : list.get(0);
    }

    public synchronized List<RealInfo> getAll() {
        return query(null, null);
    }

    /** Stores a new record; one without an order id is given its row's ID as its id, so getById finds it. */
    public synchronized void insert(RealInfo info) {
        info.ID = (int) dbHelper.getWritableDatabase().insert("RealData", null, values(info));
        if (info.id == null) {
            info.id = String.valueOf(info.ID);
            dbHelper.getWritableDatabase().update("RealData", values(info), "ID=?", new String[]{info.id});
        }
    }

    /** Rewrites the record of info's order id. */
    public synchronized void update(RealInfo info) {
        dbHelper.getWritableDatabase().update("RealData", values(info), "realId=?", new String[]{info.id});
    }

    private ContentValues values(RealInfo info) {
        ContentValues values = new ContentValues();
        values.put("realId", info.id);
        values.put("title", info.title);
        values.put("mp3worksName", info.mp3worksName);
        values.put("shareUrl", info.shareUrl);
        return values;
    }

    private List<RealInfo> query(String where, String[] args) {
        List<RealInfo> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("RealData",
                new String[]{"ID", "realId", "title", "mp3worksName", "shareUrl"}, where, args, null, null, "ID");
        try {
            while (cursor.moveToNext()) {
                RealInfo info = new RealInfo();
                info.ID = cursor.getInt(0);
                info.id = cursor.getString(1);
                info.title = cursor.getString(2);
                info.mp3worksName = cursor.getString(3);
                info.shareUrl = cursor.getString(4);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
