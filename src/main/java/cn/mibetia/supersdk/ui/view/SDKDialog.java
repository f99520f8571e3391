/*
 * Shows a standard two-button AlertDialog with a message.
 */
package cn.mibetia.supersdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class SDKDialog {

    /**
     * 两个按钮的确认框，不可取消，只能点按钮关闭
     */
    public static void showConfirm(Context context, String msg,
                                   String left, DialogInterface.OnClickListener leftListener,
                                   String right, DialogInterface.OnClickListener rightListener) {
        // Left maps to the negative button and right to the positive button. Because cancelable is
        // false, Back and outside touches do nothing, and the dialog closes only through a button
        // click.
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setNegativeButton(left, leftListener)
                .setPositiveButton(right, rightListener)
                .setCancelable(false)
                .show();
    }
}
