/*
 * Caches the device OAID in static fields and defers callbacks until a lookup ends. The first call
 * sets getting to 1 and starts DeviceID.getOAID. Calls made while a lookup is running only queue
 * their runnable. Completion, an error reported to the getter, or a throw from the call all reset
 * getting and run the queued runnables.
 */
package com.ixdevel.mwsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class CHOaid {

    public static String choaid = "";
    public static int getting = 0;
    private static List<Runnable> queue;


    public static void getOaid(Context context, Runnable runnable) {

        // Once an id is cached, the runnable runs at once on the caller's thread and no lookup
        // starts.
        if (!TextUtils.isEmpty(choaid)) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        if (queue == null) {
            queue = new ArrayList<>();
        }

        if (runnable != null) {
            queue.add(runnable);
        }

        // The runnable is already queued here, so it will run when the running lookup ends.
        if (getting == 1) {
            OAIDLog.print("正在获取ing");
            return;
        }


        getting = 1;
        try {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    getting = 0;
                    OAIDLog.print("onOAIDGetComplete:" + result);
                    // An empty result leaves the cache empty, so the next call starts a new
                    // lookup, as it also does after an error.
                    choaid = result;
                    runQueued();
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    getting = 0;
                    OAIDLog.print("onOAIDGetError:" + error);
                    runQueued();
                }
            });
        } catch (Throwable throwable) {
            getting = 0;
            OAIDLog.print("getOAID Throwable:" + throwable);
            runQueued();
        }
    }

    /**
     * Empties the queue and then runs every runnable it held, so one that calls getOaid again
     * queues for the next lookup.
     */
    private static void runQueued() {
        if (queue != null && !queue.isEmpty()) {
            List<Runnable> queued = new ArrayList<>(queue);
            queue.clear();
            for (Runnable runnable : queued) {
                runnable.run();
            }
        }
    }
}
