package com.my.banana.bl.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.my.banana.common.util.FileUtil;

import java.util.ArrayList;

/**
 * Saved works in the TtsData table. Each row belongs to the user who was signed in when the work
 * was first saved, and lists only show that user's works, newest first.
 */
public class TtsDataDao {

    private static volatile TtsDataDao instance;
    private final DatabaseHelper dbHelper;
    private final Gson gson = new Gson();

    private TtsDataDao(Context context) {
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public static TtsDataDao getInstance(Context context) {
        if (instance == null) {
            synchronized (TtsDataDao.class) {
                if (instance == null) {
                    instance = new TtsDataDao(context);
                }
            }
        }
        return instance;
    }

    /** Updates the work's row, or inserts a new one (owned by the current user) and sets data.ID. */
    public synchronized void save(TTSData data) {
        if (data.ID > 0 && update(data)) {
            return;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("userId", UserInfo.getInstance().userId);
        values.put("uploadId", data.uploadId);
        values.put("data", gson.toJson(data));
        data.ID = (int) db.insert("TtsData", null, values);
    }

    /** Rewrites the row with data.ID; false when there is none. */
    public synchronized boolean update(TTSData data) {
        ContentValues values = new ContentValues();
        values.put("uploadId", data.uploadId);
        values.put("data", gson.toJson(data));
        return dbHelper.getWritableDatabase().update("TtsData", values, "ID=?",
                new String[]{String.valueOf(data.ID)}) > 0;
    }

    /** Removes the row and the work's audio. */
    public synchronized void delete(TTSData data) {
        FileUtil.deleteIfExists(data.mixPcmFileName);
        FileUtil.deleteIfExists(data.getMp3worksPath());
        dbHelper.getWritableDatabase().delete("TtsData", "ID=?", new String[]{String.valueOf(data.ID)});
    }

    /** The current user's works. */
    public ArrayList<TTSData> getAll() {
        return getTtsList(UserInfo.getInstance().userId);
    }

    public synchronized ArrayList<TTSData> getTtsList(String userId) {
        return query("userId=?", userId == null ? "" : userId);
    }

    /** The work with this upload id, or null. */
    public synchronized TTSData findByUploadId(String uploadId) {
        ArrayList<TTSData> list = query("uploadId=?", uploadId);
        return list.isEmpty() ? null : list.get(0);
    }

    private ArrayList<TTSData> query(String where, String arg) {
        ArrayList<TTSData> list = new ArrayList<>();
        Cursor cursor = dbHelper.getReadableDatabase().query("TtsData", new String[]{"ID", "data"},
                where, new String[]{arg}, null, null, "ID DESC");
        try {
            while (cursor.moveToNext()) {
                TTSData data = gson.fromJson(cursor.getString(1), TTSData.class);
                data.ID = cursor.getInt(0);
                list.add(data);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
