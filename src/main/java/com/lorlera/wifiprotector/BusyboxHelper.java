package com.lorlera.wifiprotector;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copying the bundled busybox into the files dir and making it executable happens in the
 * constructor. All state is static, so getBusyboxPath() works once any instance has been built.
 */
public abstract class BusyboxHelper {
	private static Context appContext;
	private static String logTag = "WiPr_WPBusyboxHelper";
	private static String busyboxPath = "";
	private static String busyboxName = "busybox";
	
	public BusyboxHelper(Context con) {
		appContext = con;
		
		try {
			// check if local busybox file exists
			File filesDir = appContext.getFilesDir();
			// Ends with "/" because busyboxName is appended by plain concatenation.
			busyboxPath = filesDir.getAbsolutePath() + "/";
	
			Log.d(logTag,"busyboxPath = " + busyboxPath);
			
			// copy binary from local Android resources to private application data dir
			if (!isBusyboxInstalled()) {
				Log.d(logTag,"Local busybox doesn't exist. Creating...");
				try {
					// copy busybox binary to private application directory
					copyBusybox();
				} catch (IOException e) {
					Log.d(logTag,"copyBusybox() failed");
					e.printStackTrace();
				}
			} else {
				Log.d(logTag,"Local busybox exists");
			}
			
			// check if busybox exists
			if (isBusyboxInstalled() && !isBusyboxExecutable()) {
				Log.d(logTag,"Local busybox exist but is not executable. Calling 'chmod'...");
				
				// chmod 700 busybox
				try {
					RootShell.executeAsRoot("chmod 700 " + busyboxPath + busyboxName);
					// check chmod
					if (!isBusyboxExecutable()) {
						Log.d(logTag,"'chmod' failed");
					} else {
						Log.d(logTag,"'chmod' succeeded");
					}
				} catch (Exception e) {
					Log.d(logTag,"chmod failed");
					e.printStackTrace();
				}
			} else {
				Log.d(logTag,"Local busybox is executable");
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns "" unless the file is present and runs. Callers must check for an empty result.
	 */
	public static String getBusyboxPath() {
		String retVal = "";
		// check for local busybox existence
		if (isBusyboxInstalled() && isBusyboxExecutable()) {
			retVal = busyboxPath + busyboxName;
		}
		
		return retVal;
	}
	
	// installed means: the file exists and its size equals the size of the bundled resource
	private static boolean isBusyboxInstalled() {
		boolean retVal = false;
		int systemBusyboxSize = 0;
		int localBusyboxSize = 0;
		
		if (new File(busyboxPath, busyboxName).exists()) {
			InputStream is = appContext.getResources().openRawResource(R.raw.busybox);
			
			// get sizes
			try {
				FileInputStream installedFile = new FileInputStream(busyboxPath + busyboxName);
				// available() serves as the file size here. A failed read leaves the size at 0.
				systemBusyboxSize = installedFile.available();
				installedFile.close();
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			try {
				localBusyboxSize = is.available();
				is.close();
			} catch(IOException e) {
				e.printStackTrace();
			}
			
			Log.d(logTag,"Local busybox size = " + localBusyboxSize);
			Log.d(logTag,"System busybox size = " + systemBusyboxSize);
			
			retVal = true;
		}
		
		if (retVal && localBusyboxSize == systemBusyboxSize) {
			retVal = true;
		} else {
			retVal = false;
		}
		
		return retVal;
	}
	
	private static boolean isBusyboxExecutable() {
		// Executable means running the binary with no arguments through the root shell succeeded.
		return RootShell.executeAsRoot(busyboxPath + busyboxName);
	}
	
	private static void copyBusybox() throws IOException {
		InputStream myInput = appContext.getResources().openRawResource(R.raw.busybox);
		String outFileName = busyboxPath + busyboxName;
		
		//Open the destination file as the output stream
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
	}
}
