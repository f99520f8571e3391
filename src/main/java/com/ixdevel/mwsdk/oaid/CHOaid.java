package com.ixdevel.mwsdk.oaid;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the OAID and queues callers while one lookup is in flight.
 */
public class CHOaid {

    public static String choaid = "";
    public static int getting = 0;
    private static List<Runnable> list;


    public static void getOaid(Context context, Runnable runnable) {

        // Once a non-empty OAID is cached, the runnable runs at once and is not queued.
        if (!TextUtils.isEmpty(choaid)) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        if (list == null) {
            list = new ArrayList<>();
        }

        if (runnable != null) {
            list.add(runnable);
        }

        // A lookup is already running, so this runnable waits in the queue for its result.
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
                    choaid = result;
                    callback();
                }

                @Override
                public void onOAIDGetError(Exception error) {
                    // choaid is left unchanged, so a later call starts a new lookup.
                    getting = 0;
                    OAIDLog.print("onOAIDGetError:" + error);
                    callback();
                }
            });
        } catch (Throwable throwable) {
            getting = 0;
            OAIDLog.print("getOAID Throwable:" + throwable);
            callback();
        }
    }

    /**
     * Empties the queue and then runs every runnable it held, so one that calls getOaid again
     * queues for the next lookup.
     */
    private static void callback() {
        if (list != null && !list.isEmpty()) {
            List<Runnable> tmp = new ArrayList<>(list);
            list.clear();
            for (Runnable runnable : tmp) {
                runnable.run();
            }
        }
    }
}
