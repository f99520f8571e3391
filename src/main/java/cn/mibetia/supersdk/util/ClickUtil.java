/*
 * Process-wide double-tap filter shared by every caller, based on the monotonic elapsedRealtime
 * clock.
 */
package cn.mibetia.supersdk.util;

import android.os.SystemClock;

public class ClickUtil {
    /**
     * Milliseconds that must pass since the last accepted click.
     */
    private static final long MIN_CLICK_INTERVAL = 500;
    // 初值让第一次点击总能通过
    private static long lastClickTime = -MIN_CLICK_INTERVAL;

    /**
     * 距上一次放行的点击不到 500ms 时返回 true
     */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Only accepted clicks move lastClickTime. For example, taps at 1000, 1300 and 1600 ms are
        // accepted, rejected and accepted, because 1600 - 1000 >= 500.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
