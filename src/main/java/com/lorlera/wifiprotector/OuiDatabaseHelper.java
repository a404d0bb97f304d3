/*
 * Creates and versions the two-column oui table, keyed by OUI text with a non-null vendor name,
 * for OuiDatabase to query.
 */
package com.lorlera.wifiprotector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class OuiDatabaseHelper extends SQLiteOpenHelper {
	static final String KEY_OUI = "oui";
	static final String KEY_VENDOR = "vendor";
	static final String DATABASE_NAME = "oui";
	static final String DATABASE_TABLE = "oui";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The primary key lets each OUI appear at most once, so a lookup by OUI returns at most one
	 * row.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " (" +
			KEY_OUI + " text primary key, " +
			KEY_VENDOR + " text not null" +
			");";
	private static final String DATABASE_DROP = "DROP TABLE IF EXISTS " + DATABASE_TABLE;
	
	OuiDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE);
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("WiPr_WPDbOui", "Upgrading OUI database from version " + oldVersion + " to " + newVersion);
		// Dropping on upgrade empties the table. The vendor rows come back only when
		// OuiDatabaseInstaller copies the file again.
		db.execSQL(DATABASE_DROP);
		onCreate(db);
	}
}
