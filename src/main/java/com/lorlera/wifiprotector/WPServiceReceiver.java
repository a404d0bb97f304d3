/*
 * Routes system broadcasts to WPService handlers by action. Wi-Fi state, connectivity, supplicant
 * state, supplicant connection and screen-on each go to their own method.
 */
package com.lorlera.wifiprotector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.util.Log;

final class WPServiceReceiver extends BroadcastReceiver {

	final WPService service;

	WPServiceReceiver(WPService service) {
		this.service = service;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("WiPr_WPService", "onReceive() called with " + intent);
		// Only the supplicant connection handler is called without the intent.
		if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			this.service.wifiStateChangedAction(intent);
		} else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			this.service.connectivityAction(intent);
		} else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
			this.service.supplicantStateChangedAction(intent);						
		} else if (intent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			this.service.supplicantConnectionChangeAction();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			this.service.screenOnAction();
		}
		// Runs after every intent, matched or not, so listeners for serviceStateAction are told to
		// refresh even for actions the chain ignores.
		this.service.broadcastAction(AppConstants.serviceStateAction);
	}

}
