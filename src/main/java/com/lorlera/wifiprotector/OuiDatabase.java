/*
 * Looks up vendor names by OUI in the oui table. That table lives in a file with the same name as
 * the one OuiDatabaseInstaller copies from the raw resource into the databases directory.
 */
package com.lorlera.wifiprotector;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Reads the oui database that OuiDatabaseInstaller copies into place. open() must be called before
 * getVendor().
 */
public final class OuiDatabase {
	private final Context context;
	private SQLiteDatabase database;
	private OuiDatabaseHelper helper;
	
	public OuiDatabase(Context con) {
		context = con;
		helper = new OuiDatabaseHelper(context);
	}
	
	public OuiDatabase open() {
		try {
			database = helper.getWritableDatabase();
		} catch (Exception e) { Log.e("WiPr_WPDbOui","Error DBHelper.getWritableDatabase()"); e.printStackTrace();}
		return this;
	}
	
	public void close() {
		helper.close();
	}
	
	public Cursor getVendor(String mac) {
		Cursor cursor = null;
		try {
			// The mac is bound as a parameter and compared for exact equality with the text key,
			// so it must have the same format as the stored keys. No match gives an empty cursor;
			// an exception gives null.
			cursor = database.query(true, OuiDatabaseHelper.DATABASE_TABLE, new String[] {OuiDatabaseHelper.KEY_VENDOR}, OuiDatabaseHelper.KEY_OUI + "=?", new String[] {mac}, null, null, null, null);
			if (cursor != null) cursor.moveToFirst();
		} catch (Exception e) { Log.e("WiPr_WPDbOui","Error getVendor()"); e.printStackTrace(); cursor = null;}
		
		return cursor;
	}
}
