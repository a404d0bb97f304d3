/*
 * BusyboxHelper subclass built from a context that also keeps a reference to its owning WPService.
 */
package com.lorlera.wifiprotector;

import android.content.Context;

final class WPServiceHelper extends BusyboxHelper {

    final WPService service;

    WPServiceHelper(WPService service, Context context) {
        super(context);
        this.service = service;
    }    

}
