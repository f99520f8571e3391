/*
 * Lazily created singleton that sends numbered tracking events to CHPlatform.logEvent.
 */
package cn.mibetia.supersdk.core;

import android.util.Log;

import com.ixdevel.mwsdk.CHPlatform;

public class EventTracker {

    /**
     * Created without synchronization, so all callers are expected to use one thread.
     */
    private static EventTracker instance;

    public static EventTracker getInstance() {
        if (null == instance) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * 打点：事件号作为事件名交给 SDK 的 logEvent
     */
    public void track(int event) {
        Log.d("EventTracker", "track " + event);
        // The number becomes the event name with no parameters, so track(1001) logs event "1001".
        CHPlatform.getInstance().logEvent(String.valueOf(event), null);
    }
}
