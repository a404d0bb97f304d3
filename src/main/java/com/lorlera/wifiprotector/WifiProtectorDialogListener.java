/*
 * Dialog click listener created for a WifiProtector activity. Its onClick returns at once, leaving
 * the dialog and the activity untouched.
 */
package com.lorlera.wifiprotector;

import android.content.DialogInterface;

final class WifiProtectorDialogListener implements DialogInterface.OnClickListener {

    final WifiProtector protector;

    WifiProtectorDialogListener(WifiProtector protector) {
        this.protector = protector;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }

	
}
