/*
 * Wraps two Android dialogs for the host library. One is a single non-cancelable progress dialog
 * tracked in a static field. The other is a quit confirmation whose callback runs only on confirm.
 * These calls belong on the UI thread.
 */
package com.weldeno.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * The host library's dialogs: one shared progress dialog and the quit confirmation.
 */
public class DialogUtils {
    /**
     * Only one progress dialog is kept. Showing a new one dismisses the previous.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(Activity activity, String msg) {
        // Closing the old dialog first means no dialog is left open with nothing holding a
        // reference to dismiss it.
        dismissProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(msg);
        // The back key cannot close it, so callers must call dismissProgress.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Cleared even when the dialog was not showing, so a later dismiss does nothing and
            // the activity is no longer held.
            progressDialog = null;
        }
    }

    /**
     * Asks whether to quit. Only the confirm button runs onQuit; cancel just closes the dialog.
     */
    public static void showQuitDialog(Activity activity, final Runnable onQuit) {
        // Not cancelable, so back presses and outside taps do nothing; only one of the two buttons
        // closes it.
        new AlertDialog.Builder(activity)
                .setMessage("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before onQuit runs; a null onQuit just closes
                        // it.
                        dialog.dismiss();
                        if (onQuit != null) {
                            onQuit.run();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
