/*
 * Handles the MIUI network dialog's settings button: opens the system app details screen for the
 * host activity's package, then requests init again.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.utils.LogUtil;

class OpenSettingsListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Reset so the next retry after this attempt is again treated as a first one.
        InitAction.lastDialogTime = 0L;
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    CHPlatform.getInstance().getActivity().getPackageName(), null);
            intent.setData(uri);
            CHPlatform.getInstance().getActivity().startActivity(intent);
        } catch (Exception e) {
            // If the screen cannot be opened, the error is logged and init is still requested.
            LogUtil.e(e);
        }
        InitAction.requestInit();
    }
}
