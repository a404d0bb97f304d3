/*
 * Binder handed to in-process clients so they can reach the WPService instance directly through
 * getService.
 */
package com.lorlera.wifiprotector;

import android.os.Binder;

public final class WPServiceBinder extends Binder {

    final WPService service;

    public WPServiceBinder(WPService service) {
        this.service = service;
    }

    final WPService getService() {
        return this.service;
    }

}
