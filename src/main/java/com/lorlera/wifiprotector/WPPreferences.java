package com.lorlera.wifiprotector;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen; the listeners of WifiProtector and WPService apply the changes.
 */
public class WPPreferences extends PreferenceActivity {

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
