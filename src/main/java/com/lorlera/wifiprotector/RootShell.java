/*
 * Runs shell input through su to check for and use root privileges. Each method starts a fresh su
 * process per call and writes commands to its stdin. Both return false rather than throw when su
 * is missing or refuses.
 */
package com.lorlera.wifiprotector;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class RootShell {

	/**
	 * Root is confirmed only when the first line printed by the id command contains uid=0. The
	 * read blocks until su answers or closes its output.
	 */
	public static boolean hasRootAccess() {
		boolean r = false;
		try {
			Process p = Runtime.getRuntime().exec("su");
			// get process streams
			DataOutputStream os = new DataOutputStream(p.getOutputStream());
			DataInputStream is = new DataInputStream(p.getInputStream());

			// request root uid
			os.writeBytes("id\n");
			os.flush();

			String res = null;
			// get response
			if ((res = is.readLine()) != null) {
				if (res.contains("uid=0")) {
					r = true;
					Log.d("WiPr_WPExecutor", "Root access granted");
				} else {
					Log.d("WiPr_WPExecutor", "Root access rejected: " + res);
				}
			} else {
				Log.d("WiPr_WPExecutor", "Can't get root access or denied by user");
			}

			// leave the root shell only if it answered
			if (res != null) {
				os.writeBytes("exit\n");
				os.flush();
			}
			p.destroy();

			return r;
		} catch (Exception e) {
			Log.d("WiPr_WPExecutor", "Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns true only when the su process exits with status 0. A null or empty command returns
	 * false without starting a process.
	 */
	public static boolean executeAsRoot(String cmd) {
		boolean r = false;
		if (cmd == null || cmd.length() <= 0) return r;
		try {
            Process p = Runtime.getRuntime().exec("su");
            // get process streams					
            DataOutputStream os = new DataOutputStream(p.getOutputStream());
            // run command
            os.writeBytes(cmd + "\n");
            os.flush();
            // exit from root shell
            os.writeBytes("exit\n");
            os.flush();            
            try {
            	if (p.waitFor() == 0) r = true;
            } catch (Exception e) {
        		Log.e("WiPr_WPExecutor", "Error executing root action", e);
        	}
            p.destroy();
        } catch (IOException ex) {
            Log.w("WiPr_WPExecutor", "Can't get root access", ex);
        } catch (SecurityException ex) {
            Log.w("WiPr_WPExecutor", "Can't get root access", ex);
        } catch (Exception ex) {
            Log.w("WiPr_WPExecutor", "Error executing internal operation", ex);
        }
        return r;
	}

}
