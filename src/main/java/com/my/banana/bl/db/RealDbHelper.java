/*
 * Opens a SQLite database file named real.db in the voice data directory, and on first creation
 * builds one RealData table with an autoincrementing ID and text columns.
 */
package com.my.banana.bl.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.my.banana.common.util.StoragePaths;

public class RealDbHelper extends SQLiteOpenHelper {

	private static RealDbHelper instance;


	public RealDbHelper(Context context) {
		super(context, StoragePaths.getVoiceDataDir() + "real.db", null, 1);

	}

	/**
	 * Synchronized so that concurrent first calls share one helper; later calls ignore their
	 * context argument.
	 */
	public static synchronized RealDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new RealDbHelper(context);
		}
		return instance;
	}

	private void createRealDataTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS RealData (ID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "realId TEXT," + "title TEXT," + "mp3worksName TEXT," + "shareUrl TEXT)";

		db.execSQL(sql);
	}



	@Override
	public void onCreate(SQLiteDatabase db) {
		createRealDataTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}


}
