package com.lorlera.wifiprotector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm that WifiUtils.startAlarm sets; each tick makes WPService run one
 * check.
 */
public class WPScheduler extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, WPService.class));
	}
}
