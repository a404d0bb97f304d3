/*
 * Shows a text snapshot of WPService's state. onCreate binds to the service only when
 * WifiUtils.isServiceRunning reports it running, registers statusReceiver for the service's state
 * broadcast, and fills the text view at once. setActivityStatus(null) builds the text from
 * whatever service the field holds. onDestroy removes the receiver and, if the bind succeeded, the
 * binding.
 */
package com.lorlera.wifiprotector;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Expert screen: the detailed state of the bound WPService, refreshed on every state broadcast.
 */
public class WPExpertView extends Activity {
	/**
	 * Read by setActivityStatus; while it is null, the text says the service is not running or not
	 * bound.
	 */
	WPService service;
	/**
	 * True only if bindService succeeded, so onDestroy never unbinds a connection it did not make.
	 */
	boolean bound = false;
	private ServiceConnection serviceConnection = new ExpertServiceConnection(this);
	private BroadcastReceiver statusReceiver = new ExpertStatusReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_view);
		if (WifiUtils.isServiceRunning(getApplicationContext())) {
			// Flags 0, without BIND_AUTO_CREATE, so binding never creates the service; that is why
			// the running check comes first.
			bound = bindService(new Intent(this, WPService.class), serviceConnection, 0);
		}
		// WPService sends this action from setAttack on each state change, which keeps the text
		// current.
		registerReceiver(statusReceiver, new IntentFilter(AppConstants.serviceStateAction));
		setActivityStatus(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(statusReceiver);
		if (bound) unbindService(serviceConnection);
	}

	/**
	 * Shows the given text, or with null the status worked out from the bound service.
	 */
	void setActivityStatus(String status) {
		if (status == null) {
			if (service == null) {
				status = "Service not running or not bound.";
			} else {
				status = "Gateway IP: " + service.getGatewayIp()
						+ "\nGateway MAC: " + service.getGatewayMac() + " (" + service.lookupVendor(service.getGatewayMac()) + ")"
						+ "\nBSSID: " + service.getBssid()
						+ "\nSSID: " + service.getSsid()
						+ "\nGateway MAC static: " + (service.hasStaticGatewayMacFlag() ? "yes" : "no");
				if (service.isUnderAttack()) {
					// The attack type, 1 or 2 from checkStatus, indexes attackReasons; type 1
					// reads "MAC compare" in the tests.
					status += "\n\nUnder attack (" + AppConstants.attackReasons[service.getAttackType()] + ")"
							+ "\nAttacker MAC: " + service.getAttackerMac() + " (" + service.lookupVendor(service.getAttackerMac()) + ")"
							+ "\nAttacker IP: " + service.findIpByMac(service.getAttackerMac());
				} else {
					status += "\n\nNo attack detected.";
				}
			}
		}
		((TextView) findViewById(R.id.expertStatusTextView)).setText(status);
	}
}
