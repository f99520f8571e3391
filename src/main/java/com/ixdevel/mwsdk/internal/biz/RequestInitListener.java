/*
 * Requests init again when the MIUI network dialog's cancel button is pressed.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.DialogInterface;

class RequestInitListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        InitAction.requestInit();
    }
}
