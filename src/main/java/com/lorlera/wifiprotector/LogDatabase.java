/*
 * Stores detection events in the log table defined by LogDatabaseHelper and reads them back as
 * cursors. The constructor opens the database once, so the helper creates the table if the file is
 * new, then closes it again. Callers call open() before insertEntry or any query, since those all
 * go through the database field, and close() afterwards. Each read method returns a cursor already
 * moved to its first row, or null when the query throws.
 */
package com.lorlera.wifiprotector;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;

public final class LogDatabase {
	/**
	 * Indexed by the log type stored with an entry: 1 is an attack start and 2 an attack stop.
	 * Index 0 is an empty placeholder, so the stored type can be used directly as the index.
	 */
	public static final String[] logTypeNames = {"", "Attack start", "Attack stop"};
	private final Context context;
	private SQLiteDatabase database;
	private LogDatabaseHelper helper;

	public LogDatabase(Context con) {
		context = con;
		helper = new LogDatabaseHelper(context);
		this.open();
		helper.close();
	}
		
	public LogDatabase open() {
		try {
			// A failure is only logged and open() still returns this, so callers can chain open()
			// with a query without a try block.
			database = helper.getWritableDatabase();
		} catch (Exception e) { Log.e("WiPr_WPDbLog","Error DBHelper.getWritableDatabase()"); e.printStackTrace();}
		return this;
	}
	
	public void close() {
		helper.close();
	}

    public long insertEntry(int logType, int detectionType, String ssid, String gwIp, String bssid, String gwMac, String attackerMac, String attackerIp) {
        // Stored as whole seconds since the epoch. The integer division drops the milliseconds, so
        // 5,999 ms becomes 5.
        long date = Calendar.getInstance().getTimeInMillis() / 1000;
        ContentValues initialValues = new ContentValues();
        initialValues.put(LogDatabaseHelper.KEY_DATE, date);
        initialValues.put(LogDatabaseHelper.KEY_LOG_TYPE, logType);
        initialValues.put(LogDatabaseHelper.KEY_DETECTION_TYPE, detectionType);
        initialValues.put(LogDatabaseHelper.KEY_SSID, ssid);
        initialValues.put(LogDatabaseHelper.KEY_GW_IP, gwIp);
        initialValues.put(LogDatabaseHelper.KEY_BSSID, bssid);
        initialValues.put(LogDatabaseHelper.KEY_GW_MAC, gwMac);
        initialValues.put(LogDatabaseHelper.KEY_ATTACKER_MAC, attackerMac);
        initialValues.put(LogDatabaseHelper.KEY_ATTACKER_IP, attackerIp);
        // Returns the new row's _id, or -1 if SQLiteDatabase.insert fails. The id comes from
        // AUTOINCREMENT, so it is larger than every id used before.
        return database.insert(LogDatabaseHelper.DATABASE_TABLE, null, initialValues);
    }
        
    public Cursor getEntries() {
    	Cursor cursor = null;
    	try {
	    	// Ordering by _id descending puts the newest entry first, because ids only grow with
	    	// each insert.
	    	cursor = database.query(false, LogDatabaseHelper.DATABASE_TABLE, new String[] { LogDatabaseHelper.KEY_ID, LogDatabaseHelper.KEY_DATE, LogDatabaseHelper.KEY_LOG_TYPE,
	    			LogDatabaseHelper.KEY_DETECTION_TYPE, LogDatabaseHelper.KEY_SSID, LogDatabaseHelper.KEY_GW_IP, LogDatabaseHelper.KEY_BSSID,
	    			LogDatabaseHelper.KEY_GW_MAC, LogDatabaseHelper.KEY_ATTACKER_MAC, LogDatabaseHelper.KEY_ATTACKER_IP }, null, null, null, null, LogDatabaseHelper.KEY_ID + " DESC", null);
	    	
	    	if (cursor != null) cursor.moveToFirst();
    	} catch (Exception e) { Log.e("WiPr_WPDbLog","Error getEntries()"); e.printStackTrace(); cursor = null;}
    	return cursor;
    }
	
    public Cursor getEntryById(long id) {
    	Cursor cursor = null;
    	try {
	    	// The id is a long appended to the WHERE clause, so no string input reaches the SQL.
	    	// An unknown id yields an empty cursor whose moveToFirst() returns false, not a null
	    	// cursor.
	    	cursor = database.query(false, LogDatabaseHelper.DATABASE_TABLE, new String[] { LogDatabaseHelper.KEY_ID, LogDatabaseHelper.KEY_DATE, LogDatabaseHelper.KEY_LOG_TYPE,
	    			LogDatabaseHelper.KEY_DETECTION_TYPE, LogDatabaseHelper.KEY_SSID, LogDatabaseHelper.KEY_GW_IP, LogDatabaseHelper.KEY_BSSID,
	    			LogDatabaseHelper.KEY_GW_MAC, LogDatabaseHelper.KEY_ATTACKER_MAC, LogDatabaseHelper.KEY_ATTACKER_IP }, LogDatabaseHelper.KEY_ID + "=" + id, null,
	    			null, null, null, null);
	    	
	    	if (cursor != null) cursor.moveToFirst();
    	} catch (Exception e) { Log.e("WiPr_WPDbLog","Error getEntryById()"); e.printStackTrace(); cursor = null;}
    	return cursor;
    }
    
    public Cursor getTotalNumberOfEntries() {
    	Cursor cursor = null;
    	try {
    		// The result is a single row whose column 0 holds the count, which is 0 for an empty
    		// table.
    		cursor = database.rawQuery("SELECT COUNT(" + LogDatabaseHelper.KEY_ID + ") FROM " + LogDatabaseHelper.DATABASE_TABLE, null);
	    	if (cursor != null) cursor.moveToFirst();
    	} catch (Exception e) { Log.e("WiPr_WPDbLog","Error getTotalNumberOfEntries()"); e.printStackTrace(); cursor = null;}
    	return cursor;
    }
    
    public Cursor getMinId() {
    	Cursor cursor = null;
    	try {
    		// On an empty table the single row holds NULL in column 0, which callers can detect
    		// with isNull(0).
    		cursor = database.rawQuery("SELECT MIN(" + LogDatabaseHelper.KEY_ID + ") FROM " + LogDatabaseHelper.DATABASE_TABLE, null);
	    	if (cursor != null) cursor.moveToFirst();
    	} catch (Exception e) { Log.e("WiPr_WPDbLog","Error getMinId()"); e.printStackTrace(); cursor = null;}
    	return cursor;
    }
    
    public Cursor getMaxId() {
    	Cursor cursor = null;
    	try {
    		// Same shape as getMinId: one row with the value in column 0, and NULL there when the
    		// table is empty.
    		cursor = database.rawQuery("SELECT MAX(" + LogDatabaseHelper.KEY_ID + ") FROM " + LogDatabaseHelper.DATABASE_TABLE, null);
    		if (cursor != null) cursor.moveToFirst();
    	} catch (Exception e) { Log.e("WiPr_WPDbLog","Error getMaxId()"); e.printStackTrace(); cursor = null;}
    	return cursor;
    }
    
    public int deleteBelowId(long id) {
    	int rows = 0;
    	try {
    		// The comparison is strict, so the row with the given id survives. With ids 1 to 10,
    		// deleteBelowId(4) removes 1, 2 and 3 and returns 3. A failure is logged and reported
    		// as 0 rows.
    		rows = database.delete(LogDatabaseHelper.DATABASE_TABLE, LogDatabaseHelper.KEY_ID + "<" + id, null);
    	} catch (Exception e) { Log.e("WiPr_WPDbLog","Error deleteBelowId()"); e.printStackTrace();}
    	return rows;
    }
}
