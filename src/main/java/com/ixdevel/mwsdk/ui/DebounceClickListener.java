/*
 * Drops any click that comes within a set interval of the last accepted click and passes the
 * others to onSafeClick.
 */
package com.ixdevel.mwsdk.ui;

import android.view.View;

import com.ixdevel.mwsdk.utils.LogUtil;

public abstract class DebounceClickListener implements View.OnClickListener {

    private long lastClickTime = 0;//记录上次点击的时间

    protected int getIntervalMillis() {
        return 800;//判断是否快速点击的间隔毫秒值
    }

    @Override
    public void onClick(View v) {

        long currentClickTime = System.currentTimeMillis();
        // A click in the same millisecond, or after the clock has gone back, is dropped and resets
        // the timestamp.
        if (currentClickTime <= lastClickTime) {
            lastClickTime = currentClickTime;
            LogUtil.e("duplicateClick1");
        } else if (currentClickTime - lastClickTime > getIntervalMillis()) {
            lastClickTime = currentClickTime;
            onSafeClick(v);
        } else {
            LogUtil.e("duplicateClick");
        }
    }

    public abstract void onSafeClick(View v);

    /**
     * Passing a null listener gives a debounced click that does nothing.
     */
    public static View.OnClickListener wrap(final View.OnClickListener listener) {

        return new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
    }
}
