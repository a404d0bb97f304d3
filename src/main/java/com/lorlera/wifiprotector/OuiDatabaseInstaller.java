package com.lorlera.wifiprotector;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uses SQLiteOpenHelper only to create the database file. installDatabase() then overwrites it
 * with the bundled copy.
 */
public final class OuiDatabaseInstaller extends SQLiteOpenHelper {
	private final Context context;
	private SQLiteDatabase database;
	private String databasePath = "";
	private static String TAG = "WiPr_WPDbOuiHelper";
	private static String databaseName = "oui";
	
	public OuiDatabaseInstaller(Context con) {
		super(con, databaseName, null, 1);
		this.context = con;
		// Must resolve to the directory SQLiteOpenHelper uses for databaseName, since the copy is
		// written there.
		databasePath = con.getDatabasePath(databaseName).getParent() + "/";
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// do nothing here! The installation is happening in installDatabase()
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing here! The installation is happening in installDatabase()
	}
	
	@Override
	public final synchronized void close() {
	    if (database != null) {
	    	database.close();
	    }
	    super.close();
	}
	
    public final void installDatabase(){
        boolean installed = isDatabaseInstalled();

    	// check if database exists. If not copy database from the raw resource to the databases dir
    	try {
	    	if (!installed) {
	    		// Creates the databases directory and an empty file, so the FileOutputStream below
	    		// has somewhere to write.
	    		this.getReadableDatabase();
	    		try {
	    			InputStream myInput = context.getResources().openRawResource(R.raw.oui);
	    			String outFileName = databasePath + databaseName;
	    			
	    			//Open the empty db as the output stream
	    			OutputStream myOutput = new FileOutputStream(outFileName);

	    		    //transfer bytes from the inputfile to the outputfile
	    			byte[] buffer = new byte[1024];
	    			int length;
	    			while ((length = myInput.read(buffer))>0){
	    				myOutput.write(buffer, 0, length);
	    			}
	    			
	    			//Close the streams
	    			myOutput.flush();
	    			myOutput.close();
	    			myInput.close();
	    		} catch (IOException e){
	    			Log.e(TAG,"Error copying database");
	    			e.printStackTrace();
	    		}
	    	}
    	} catch (Exception e) {
    		Log.e(TAG,"Error getReadableDatabase");
    		e.printStackTrace();
    	}
    }
    
    // installed means: the database opens and its file size equals the size of the bundled resource
    private boolean isDatabaseInstalled() {
    	int systemDbSize = 0;
    	int localDbSize = 0;
    	boolean retVal = false;
    	SQLiteDatabase db = null;
    	try {
    		String myPath = databasePath + databaseName;
    		// Failure to open means the file is missing or unreadable, which is treated as not
    		// installed.
    		db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    	} catch (SQLiteException e) {
    		// database does not exist
    	}
    	if (db != null) {
    		//database does exist
    		db.close();
    		
    		InputStream is = context.getResources().openRawResource(R.raw.oui);
    		// get sizes
    		try {
				FileInputStream installedFile = new FileInputStream(databasePath + databaseName);
				// available() serves as the file size. A failed read leaves 0, which usually
				// forces a fresh copy.
				systemDbSize = installedFile.available();
				installedFile.close();
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
    		
    		try {
				localDbSize = is.available();
				is.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
    		
    		Log.d(TAG,"Local OUI DB size = " + localDbSize);
    		Log.d(TAG,"System OUI DB size = " + systemDbSize);
    	}
        // A size mismatch makes installDatabase() copy the bundled file over the existing one.
        if (db != null && localDbSize == systemDbSize) {
        	retVal = true;
        } else {
        	retVal = false;
        }
    	return retVal;
    }
}
