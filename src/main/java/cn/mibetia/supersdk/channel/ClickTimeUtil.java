/*
 * Limits clicks for the whole process: clickTime returns true only when more than 3000 ms have
 * passed since the last accepted call; 3001 ms passes, 3000 ms does not.
 */
package cn.mibetia.supersdk.channel;

import java.util.Calendar;

public class ClickTimeUtil {
    private static long lastClickTime;
    public static final int MIN_CLICK_DELAY_TIME = 3000;

    public static boolean clickTime() {
        boolean flag = false;
        long curClickTime = Calendar.getInstance().getTimeInMillis();
        if ((curClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME) {
            lastClickTime = curClickTime;
            flag = true;
        }
        return flag;
    }

}
