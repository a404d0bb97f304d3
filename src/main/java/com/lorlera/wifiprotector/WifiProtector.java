/*
 * Main screen: shows a shield image and a status text for WPService, starts and binds that
 * service, and lets the user trigger countermeasures. onCreate starts the service if needed and
 * binds to it. updateStatus reads the service through boundService and treats a null field as not
 * yet bound. Status broadcasts on AppConstants.serviceStateAction are received only between
 * onResume and onPause, so onResume also redraws the status. The options menu opens an about
 * dialog and the expert, preferences and log screens.
 */
package com.lorlera.wifiprotector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class WifiProtector extends Activity {
	boolean serviceBound = false;
	/**
	 * Stays null until a binding delivers the service. Every use below either checks for null or
	 * sits inside a try block.
	 */
	WPService boundService;
	private BroadcastReceiver statusReceiver = new WifiProtectorReceiver(this);
	private ServiceConnection serviceConnection = new WifiProtectorConnection(this);
	private SharedPreferences preferences;
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly. A listener
	 * referenced nowhere else could be collected and stop firing.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("WiPr_WifiProtector","onCreate()");
		setContentView(R.layout.main);
		
		// initialize default values for Preference Manager
		// this is necessary otherwise the default values are only loaded in the Settings activity
		// the boolean flags "readAgain" has to remain false, because otherwise the settings will
		// be loaded with their default values permanently, meaning there is no save in the settings
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
        // check if to load background image
        if (preferences.getBoolean("loadBackgroundImage", false)==true) {
        	// load background image
	    	findViewById(R.id.shieldImageButton).getRootView().setBackgroundResource(R.drawable.background);
        }
        
		// start service
		if (!WifiUtils.isServiceRunning(getApplicationContext())){
			// startService keeps the service running independently of this activity, so it
			// survives when the activity is destroyed and unbinds.
			startService(new Intent(this, WPService.class));
		}
		// bind to service
		if (WifiUtils.isServiceRunning(getApplicationContext())){
			// Flags 0 mean the bind does not create the service; it only connects if the service
			// is running. This is why the service is started just before and the running check is
			// repeated here.
			bindService(new Intent(this, WPService.class), serviceConnection, 0);
		}
		// register for status change broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.serviceStateAction);
		registerReceiver(statusReceiver, filter);
		
		preferenceListener = new WifiProtectorPrefsListener(this);
		preferences.registerOnSharedPreferenceChangeListener(preferenceListener);
	}
	
	@Override
	public void onPause() {
		// Broadcasts are not delivered while the activity is paused; onResume registers the
		// receiver again.
		super.onPause();
		Log.d("WiPr_WifiProtector","onPause()");
		// unregister for status change broadcasts
		unregisterReceiver(statusReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("WiPr_WifiProtector","onResume()");
		// bind to service
		if (WifiUtils.isServiceRunning(getApplicationContext())){
			bindService(new Intent(this, WPService.class), serviceConnection, 0);
		}
		
		// register for status change broadcasts
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.serviceStateAction);
		registerReceiver(statusReceiver, filter);
		
		// Redraws at once, because any status broadcasts sent while the activity was paused were
		// missed.
		updateStatus();
		
		// hide the notification icon
		if(preferences.getBoolean("hideNotificationIcon", false) == true){
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Removes the notification posted with id 1 when the user chose to hide the icon.
			nm.cancel(1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("WiPr_WifiProtector","onDestroy()");
		// unbind service
		if (WifiUtils.isServiceRunning(getApplicationContext())){
			// remove the notification icon
			if(preferences.getBoolean("hideNotificationIcon", true) == true){
				// boundService may still be null if the binding never completed; the catch lets
				// destruction continue in that case.
				try{ boundService.cancelNotification(); }catch(Exception e){e.printStackTrace();}
			}
		}
		// A bind with flags 0 stays registered after the service stops, so it is released here too.
		try{ unbindService(serviceConnection); }catch(Exception e){e.printStackTrace();}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		
	    switch (item.getItemId()) {
	    	case R.id.menu_item_about:
	    		// handle about menu item
	    		retVal = true;
	    		String aboutMessage = "";
	    		PackageManager pm = this.getPackageManager();
	    		PackageInfo pInfo;
				try {
					pInfo = pm.getPackageInfo(this.getPackageName(), 0);
		    		int versionCode = pInfo.versionCode;
		    		String versionName = pInfo.versionName;
					aboutMessage += String.format("\nVersion %s (%d)\n\n", versionName, versionCode);
					aboutMessage += "Detection of and protection against all kinds of ARP (Address Resolution Protocol) related attacks in WiFi Networks, like DOS (Denial Of Service) or MITM (Man In The Middle). \n\n";
					aboutMessage += "Detection and basic protection works on all phones, advanced protection and prevention works ONLY ON ROOTED phones. \n\n";
					aboutMessage += "Easy to use: If the shield is blue you're fine, if the shield is red you may decide for countermeasures or to stop communication until the attack stops.\n\n";
					aboutMessage += "Send questions, suggestions, comments, bug reports to feedback@support.example";
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
				}
	    		
	    		// If getPackageInfo failed, aboutMessage is still empty and the dialog shows only
	    		// its title and OK button. Because it is not cancelable, only that button closes
	    		// it.
	    		new AlertDialog.Builder(this)
	    		.setTitle("Wifi Protector")
	    		.setMessage(aboutMessage)
	    		.setCancelable(false)
	    		.setNeutralButton(android.R.string.ok, new WifiProtectorDialogListener(this))
	    		.show();
	    		break;
	    	case R.id.menu_item_expert_view:
	    		// handle expert view menu item
	    		Intent expertViewIntent = new Intent(this, WPExpertView.class);
	    		startActivity(expertViewIntent);
	    		retVal = true;
	    		break;
	    	case R.id.menu_item_preferences:
	    		// handle preferences menu item
	    		Intent preferencesIntent = new Intent(this, WPPreferences.class);
	    		startActivity(preferencesIntent);
	    		retVal = true;
	    		break;
	    	case R.id.menu_item_log_view:
	    		// handle log view menu item
	    		Intent logViewIntent = new Intent(this, WPLogView.class);
	    		startActivity(logViewIntent);
	    		retVal = true;
	    		break;
	    	// Items not handled here go to the superclass, which returns false for items it does
	    	// not know.
	    	default:
	    		retVal = super.onOptionsItemSelected(item);
	    }
	    
	    return retVal;
	}
	
	/**
	 * Chooses one of three displays. If the service is bound and running, it shows the attack or
	 * normal state reported by the service. If the service is running but not yet bound, it shows
	 * a blue shield with the normal text. If the service is not running, it shows a grey shield
	 * with a start hint or an expiry date.
	 */
	public final void updateStatus() {
		// check if Service is running and bound
		if (this.boundService != null && WifiUtils.isServiceRunning(getApplicationContext())) {
			// Service is running
			// is attacked?
			String msg = "";
			String attackerIp = "";
			String attackerMac;
			// If reading the attacker MAC throws, the method returns and leaves the previous
			// shield and text on screen.
			try { attackerMac = boundService.getAttackerMac(); } catch (Exception e) {e.printStackTrace(); return;}
			try { attackerIp = boundService.findIpByMac(attackerMac); } catch(Exception e) {e.printStackTrace(); }
			// A null or empty MAC means the service reports no attacker, which leads to the normal
			// display.
			if(attackerMac != null && attackerMac.length() > 0) {
				// being attacked
				msg = getString(R.string.status_text_under_attack);
				// check for attack reason
				if(boundService.getAttackType() != 0) {
					// Type 1 appends the MAC-compare reason and type 2 the BSSID-analysis reason,
					// in the same order as AppConstants.attackReasons. Type 2, for example, gives
					// the under-attack text followed by the BSSID reason in parentheses. Other
					// nonzero values add nothing.
					switch(boundService.getAttackType()){
						case 1:
							msg += " ("+getString(R.string.status_text_reason_mac_compare)+")";
							break;
						case 2:
							msg += " ("+getString(R.string.status_text_reason_bssid_analysis)+")";
							break;
						default:
							break;
					}
				}
				
				// add attacker MAC line
				msg += ".\n"+getString(R.string.status_text_attacker)+" MAC "+getString(R.string.status_text_address)+":\n" + attackerMac + "\n" +
						"(" + boundService.lookupVendor(attackerMac) + ")";
					
				// if attackerIp not null - add attacker text IP line
				if (attackerIp != null) {
					// attackerIp starts as "" and stays so when findIpByMac throws. In that case
					// it is not null, and an IP line with an empty address is still shown.
					msg += "\n"+getString(R.string.status_text_attacker)+" IP "+getString(R.string.status_text_address)+":\n" + attackerIp;
				}
				ImageButton imgBtn = (ImageButton) findViewById(R.id.shieldImageButton);
				imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.shield_red_150));
				
				TextView text = (TextView) findViewById(R.id.statusTextView);
				text.setText(msg);
			} else {
				// not attacked
				
				// check if attack prevention is running
				msg = getString(R.string.status_text_normal);
				// Both branches show the blue shield; the static gateway MAC flag only adds the
				// attack-prevention line under the normal text.
				if(boundService.hasStaticGatewayMacFlag()) {
					ImageButton imgBtn = (ImageButton) findViewById(R.id.shieldImageButton);
					imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.shield_blue_150));
					msg += "\n" + getString(R.string.status_text_attack_prevention_active);
				} else {
					ImageButton imgBtn = (ImageButton) findViewById(R.id.shieldImageButton);
					imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.shield_blue_150));
				}
				
				TextView text = (TextView) findViewById(R.id.statusTextView);
				text.setText(msg);
			}
		} else if (WifiUtils.isServiceRunning(getApplicationContext())) {
			// service is running but not bound yet
			ImageButton imgBtn = (ImageButton) findViewById(R.id.shieldImageButton);
			imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.shield_blue_150));
			TextView text = (TextView) findViewById(R.id.statusTextView);
			text.setText(getString(R.string.status_text_normal));
		} else { // service is not running
			String dateString = WifiUtils.getCurrentDateString();
			String displayText = getString(R.string.status_text_service_not_running) + ".\n";
			
			// A null date string leads to the hint to touch the shield; any other value is shown
			// after "Expired on".
			if(dateString == null) {
				displayText += getString(R.string.status_text_touch_shield_to_start) + ".";
			} else {
				displayText += "Expired on " + dateString + ".";
			}
			
			ImageButton imgBtn = (ImageButton) findViewById(R.id.shieldImageButton);
			imgBtn.setImageDrawable(getResources().getDrawable(R.drawable.shield_grey_150));
			
			TextView text = (TextView) findViewById(R.id.statusTextView);
			text.setText(displayText);
		}
	}
	
	/**
	 * Handles a press with the clicked View. When the service runs, it only acts if an attacker is
	 * present; otherwise it starts and binds the service. In both cases it then redraws the
	 * status.
	 */
	public void toggleService(View view) {
		if(WifiUtils.isServiceRunning(getApplicationContext())) {
			try {									
				if (boundService.hasAttacker()) {
					// check if we have root access
			        if(RootShell.hasRootAccess()==false){
			        	Toast.makeText(this, "Countermeasures only available with root access", Toast.LENGTH_SHORT).show();
			        } else {
				        // runCountermeasures reports whether its command ran, and that result
				        // picks the toast.
				        boolean retVal = boundService.runCountermeasures();
				        if(retVal) {
				        	Toast.makeText(this, "Countermeasures started", Toast.LENGTH_SHORT).show();
				        } else {
				        	Toast.makeText(this, "Countermeasures: Error executing command", Toast.LENGTH_SHORT).show();
				        }
			        }
				}
			} catch (Exception e) {
				// Any exception, including a null boundService before binding completes, is
				// printed here, and the status is still refreshed below.
				e.printStackTrace();
			}
		} else {
			// Service is not running
			// start and bind Service
			startService(new Intent(this, WPService.class));
			// Connection callbacks arrive on the main thread only after this method returns. So
			// the updateStatus call below still sees the earlier value of boundService.
			bindService(new Intent(this, WPService.class), serviceConnection, 0);
			Toast.makeText(this, getString(R.string.detection_enabled), Toast.LENGTH_SHORT).show();
		}
		
		try { updateStatus(); } catch (Exception e) {e.printStackTrace();}
	}
}
