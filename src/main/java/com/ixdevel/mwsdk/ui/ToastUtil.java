package com.ixdevel.mwsdk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        // cycleTime is passed as the Toast duration, where 0 is Toast.LENGTH_SHORT.
        showToast(context, msg, 0);
    }

    public static void showToast(Context context, String msg, int cycleTime) {
        // A null context or empty message shows nothing.
        if (context == null || TextUtils.isEmpty(msg)) return;
        Toast.makeText(context, msg, cycleTime).show();
    }
}
