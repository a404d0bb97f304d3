/*
 * Defines the schema of the event log kept in log.db and creates it through SQLiteOpenHelper. That
 * class calls onCreate the first time the file is opened and onUpgrade when DATABASE_VERSION is
 * above the version stored in the file. LogDatabase uses the column constants to build its inserts
 * and queries.
 */
package com.lorlera.wifiprotector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class LogDatabaseHelper extends SQLiteOpenHelper {
	static final String KEY_ID = "_id";
	static final String KEY_DATE = "date";
    static final String KEY_LOG_TYPE = "log_type";
    static final String KEY_DETECTION_TYPE = "detection_type";
    static final String KEY_SSID = "ssid";
    static final String KEY_GW_IP = "gateway_ip";
    static final String KEY_BSSID = "bssid";
    static final String KEY_GW_MAC = "gateway_mac";
    static final String KEY_ATTACKER_MAC = "attacker_mac";
    static final String KEY_ATTACKER_IP = "attacker_ip";
	static final String DATABASE_NAME = "log.db";
	static final String DATABASE_TABLE = "log";
	private static final int DATABASE_VERSION = 1;
	/**
	 * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. After deleteBelowId removes
	 * the oldest entries, new rows still sort after the ones kept.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE " + DATABASE_TABLE + " (" +
 			KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
			KEY_DATE + " INTEGER, " +
			KEY_LOG_TYPE + " INTEGER, " +
			KEY_DETECTION_TYPE + " INTEGER, " +
			KEY_SSID + " TEXT, " +
			KEY_GW_IP + " TEXT, " +
			KEY_BSSID + " TEXT, " +
			KEY_GW_MAC + " TEXT, " +
			KEY_ATTACKER_MAC + " TEXT, " +
			KEY_ATTACKER_IP + " TEXT" +
			");";
	private static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
	
	LogDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("WiPr_WPDbLog", "Upgrading Log database from version " + oldVersion + " to " + newVersion);
		// Upgrading drops the table and recreates it empty, so every stored log entry is lost
		// whenever DATABASE_VERSION is raised.
		db.execSQL(DATABASE_DROP);
		onCreate(db);
	}
}
