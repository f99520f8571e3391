/*
 * Handles the init error dialog's cancel button by stopping the platform's progress indicator,
 * with no further init request.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.DialogInterface;

import com.ixdevel.mwsdk.CHPlatform;

class StopProgressListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        CHPlatform.getInstance().stopProgress();
    }
}
