/*
 * Broadcast receiver that calls WifiProtector's updateStatus for every broadcast it gets, without
 * looking at the intent.
 */
package com.lorlera.wifiprotector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WifiProtectorReceiver extends BroadcastReceiver {

	final WifiProtector protector;

	WifiProtectorReceiver(WifiProtector protector) {
		this.protector = protector;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		this.protector.updateStatus();
	}

}
