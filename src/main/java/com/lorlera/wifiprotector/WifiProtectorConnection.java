/*
 * Connects WifiProtector to WPService. On connect and on disconnect it sets or clears
 * boundService, then calls updateStatus so the screen shows whether the service is reachable.
 */
package com.lorlera.wifiprotector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

final class WifiProtectorConnection implements ServiceConnection {

    final WifiProtector protector;

    WifiProtectorConnection(WifiProtector protector) {
        this.protector = protector;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        Log.d("WiPr_WifiProtector", "onServiceConnected()");
        this.protector.boundService = ((WPServiceBinder) service).getService();
        this.protector.updateStatus();
        // The toast appears only while serviceBound is true, so callbacks that arrive before the
        // activity has marked itself bound stay silent.
        if (this.protector.serviceBound) Toast.makeText(this.protector, "Connected to service", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        Log.d("WiPr_WifiProtector", "onServiceDisconnected()");
        this.protector.boundService = null;
        this.protector.updateStatus();
        if (this.protector.serviceBound) Toast.makeText(this.protector, "Disconnected from service", Toast.LENGTH_SHORT).show();
    }

}
