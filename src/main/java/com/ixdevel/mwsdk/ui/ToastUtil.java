/*
 * Shows toasts with a short or a given duration, and silently skips a null context or a null or
 * empty message.
 */
package com.ixdevel.mwsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Toast.makeText(context, msg, duration).show();
    }
}
