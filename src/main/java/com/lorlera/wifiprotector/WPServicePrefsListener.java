/*
 * Preference listener for WPService. Any change to shared preferences, whatever the key, makes the
 * service reload its whole preference set through loadPreferences.
 */
package com.lorlera.wifiprotector;

import android.content.SharedPreferences;
import android.util.Log;

final class WPServicePrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final WPService service;

    WPServicePrefsListener(WPService service) {
        this.service = service;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d("WiPr_WPService", "onSharedPreferenceChanged key = " + key);
        this.service.loadPreferences();
    }

}
