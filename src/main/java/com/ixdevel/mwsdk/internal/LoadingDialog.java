/*
 * Keeps the SDK's single progress dialog in a static field shared by all callers. start shows a
 * fresh dialog and stop dismisses and clears it. Both methods touch a dialog, so they belong on
 * the main thread.
 */
package com.ixdevel.mwsdk.internal;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One loading indicator for the whole SDK: start shows it over the activity, stop hides it.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    /**
     * A null or finishing activity shows nothing. A dialog already showing is replaced.
     */
    public static void start(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        stop();
        dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        // The dialog cannot be cancelled, so the back key does not close it; only stop removes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void stop() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // The field is cleared even when the dialog was already hidden, so a second call to
            // stop does nothing.
            dialog = null;
        }
    }
}
