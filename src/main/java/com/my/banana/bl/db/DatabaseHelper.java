package com.my.banana.bl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.banana.common.util.StoragePaths;

/**
 * The works database: saved works (TtsData, read through TtsDataDao) and favourite voices
 * (AnchorCollection, read through AnchorCollectionDao).
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	public DatabaseHelper(Context context) {
		super(context, StoragePaths.getVoiceDataDir() + "tts.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The work itself is kept as JSON in data; the columns beside it are what rows are found by.
		db.execSQL("CREATE TABLE IF NOT EXISTS TtsData (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "userId TEXT," + "uploadId INTEGER," + "data TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS AnchorCollection (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "anchorId TEXT," + "name TEXT," + "type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
