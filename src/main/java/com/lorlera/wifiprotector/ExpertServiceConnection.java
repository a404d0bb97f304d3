/*
 * Binds WPExpertView to the running WPService. On connect it stores the service taken from the
 * WPServiceBinder and refreshes the view's status. On disconnect it clears that reference.
 */
package com.lorlera.wifiprotector;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

final class ExpertServiceConnection implements ServiceConnection {

    final WPExpertView expertView;

    ExpertServiceConnection(WPExpertView expertView) {
        this.expertView = expertView;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {        
        // The binder is cast to WPServiceBinder, so this expects the in-process binder that
        // WPService hands out.
        this.expertView.service = ((WPServiceBinder) service).getService();
        if (this.expertView.bound) Toast.makeText(this.expertView, "Connected to service", Toast.LENGTH_SHORT).show();      
        this.expertView.setActivityStatus(null);
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.expertView.service = null;
        if (this.expertView.bound) Toast.makeText(this.expertView, "Disconnected from service", Toast.LENGTH_SHORT).show();        
    }

}
