/*
 * Handles the init error dialog's retry button by requesting init again, except on MIUI above 12,
 * where a second retry shows the network settings dialog.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.DialogInterface;

import com.ixdevel.mwsdk.utils.LogUtil;

class RetryListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        boolean miuiAbove12 = InitAction.isMiuiAbove12();
        LogUtil.d("InitAction", miuiAbove12);
        if (!miuiAbove12) {
            InitAction.requestInit();
        } else {
            //MIUI13及以上需要做如下逻辑处理
            //判断是上一次弹窗点的重试，不为空，弹窗2次，显示提示窗口
            //否则是第一次弹窗
            long thisTime = System.currentTimeMillis();
            // Zero, a negative value or a time in the future counts as a first retry that records
            // now and retries; any earlier recorded time means a retry already failed, so the
            // settings prompt is shown.
            if (InitAction.lastDialogTime == 0
                    || InitAction.lastDialogTime < 0
                    || InitAction.lastDialogTime > thisTime) {
                InitAction.lastDialogTime = thisTime;
                InitAction.requestInit();
            } else {
                InitAction.showMiuiNetworkDialog();
            }
        }
    }
}
