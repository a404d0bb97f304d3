/*
 * Broadcast receiver tied to one WPExpertView. Each broadcast it receives is logged and then
 * refreshes that view's status; the intent's action and extras are never read.
 */
package com.lorlera.wifiprotector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ExpertStatusReceiver extends BroadcastReceiver {

    final WPExpertView expertView;

    ExpertStatusReceiver(WPExpertView expertView) {
        this.expertView = expertView;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {        
        Log.d("WiPr_WPExpertView", "onReceive()");
        this.expertView.setActivityStatus(null);
    }

}
