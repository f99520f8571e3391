/*
 * Closes the owning BaseDialog on a single back key press, but only while that dialog's cancelable
 * flag is set.
 */
package com.ixdevel.mwsdk.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final BaseDialog dialog;

    BackKeyListener(BaseDialog dlg) {
        this.dialog = dlg;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = false;

        // Only the first key-down counts, so a held key or the key-up does not close the dialog
        // twice. closeDialog is called so that subclass overrides apply. Returning false leaves
        // every other key to the dialog's normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0 && this.dialog.cancelable) {
            this.dialog.closeDialog();
            ret = true;
        }
        return ret;
    }

}
