/*
 * Reacts to preference edits made from WifiProtector. A new poll interval restarts the repeating
 * alarm, and toggling hideNotificationIcon shows or cancels the service's notification. Other keys
 * are only logged. pollInterval is a static helper that turns the stored text into milliseconds.
 */
package com.lorlera.wifiprotector;

import android.content.SharedPreferences;
import android.util.Log;

final class WifiProtectorPrefsListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final WifiProtector protector;

    WifiProtectorPrefsListener(WifiProtector protector) {
        this.protector = protector;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Log.d("WiPr_WifiProtector", "onSharedPreferenceChanged key = " + key);
        if (key.compareTo("pollInterval") == 0) {
            int interval = pollInterval(prefs);
            // Cancelling first makes the new repeating alarm replace the old one instead of
            // running beside it.
            WifiUtils.cancelAlarm(this.protector.getApplicationContext());
            WifiUtils.startAlarm(this.protector.getApplicationContext(), interval);
        } else if (key.compareTo("hideNotificationIcon") == 0) {
            boolean hideIcon = prefs.getBoolean("hideNotificationIcon", false);
            try {
                if (!hideIcon) {
                    // The icon shows the current state: a red shield while the service reports an
                    // attack, blue otherwise.
                    if (this.protector.boundService.isUnderAttack()) {
                        this.protector.boundService.showNotification(R.drawable.shield_red, "Status: under attack");
                    } else {
                        this.protector.boundService.showNotification(R.drawable.shield_blue, "Status: normal");
                    }
                } else {
                    this.protector.boundService.cancelNotification();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // pollInterval is stored in seconds as text. The default "5" becomes 5000 ms, and
    // non-positive, empty or non-numeric values fall back to 5000.
    static int pollInterval(SharedPreferences prefs) {
        String scanInterval = prefs.getString("pollInterval", "5");
        int interval = 5000;
        try { interval = Integer.parseInt(scanInterval) * 1000; } catch (NumberFormatException e) { }
        if (interval <= 0) interval = 5000;
        return interval;
    }

}
