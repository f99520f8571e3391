/*
 * Robolectric tests of how the OAID is collected and looked up. OaidHelper runs at the splash
 * init: it takes the OAID from the cache in the chmwsdk_sp preferences or asks the MSA service,
 * and CH_NO_OAID switches collection off. The last test drives CHOaid's static state directly,
 * through getting and choaid. It counts lookups from the "getOAID by" lines in the OAID log, and
 * the count grows over the whole test.
 */
package com.ixdevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

import cn.mibetia.supersdk.channel.ChSplashActivity;
import com.ixdevel.mwsdk.internal.biz.DataManager;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.oaid.CHOaid;

/**
 * The OAID: OaidHelper at init (cache, the MSA service, the CH_NO_OAID switch) and CHOaid's lookup.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OaidTest {
    /**
     * The key under which the OAID is cached in chmwsdk_sp.
     */
    private static final String KEY = "CHMW_MSA_OAID";

    @Test
    public void oaidFromTheMsaServiceIsKeptAndSent() {
        GameActivity game = TestApp.startToGame();
        String oaid = InternalConfig.getInstance().getOAID();
        assertFalse(TextUtils.isEmpty(oaid));
        assertEquals(oaid, prefs(game).getString(KEY, null));
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestApp.backend.requests("stat/deviceActive").isEmpty();
            }
        });
        // The device activation request carries the same OAID.
        assertEquals(oaid, TestApp.backend.requests("stat/deviceActive").get(0).get("oaid"));
    }

    @Test
    public void cachedOaidIsUsedWithoutAskingTheService() {
        Application app = TestApp.start(false);
        // commit() writes at once, so the cached value is there before the splash init reads it.
        prefs(app).edit().putString(KEY, "cached-oaid").commit();
        Robolectric.buildActivity(ChSplashActivity.class).setup();
        assertEquals("cached-oaid", InternalConfig.getInstance().getOAID());
        assertEquals("cached-oaid", prefs(app).getString(KEY, null));
    }

    @Test
    public void noOaidSwitchTurnsCollectionOff() {
        Application app = TestApp.start(false);
        // The switch is set on the static config before the splash is built, so no OAID is stored
        // in the config or in preferences.
        DataManager.sdkExtraConfig = Collections.singletonMap("CH_NO_OAID", "1");
        Robolectric.buildActivity(ChSplashActivity.class).setup();
        assertNull(InternalConfig.getInstance().getOAID());
        assertNull(prefs(app).getString(KEY, null));
    }

    @Test
    public void lookupQueuesCallersAndLooksAgainAfterAnError() {
        Application app = TestApp.start(false);
        List<String> ran = new ArrayList<>();
        // While getting is 1, callers are only queued: no lookup runs and no callback runs.
        CHOaid.getting = 1; // a lookup is running
        CHOaid.getOaid(app, record(ran, "a"));
        CHOaid.getOaid(app, record(ran, "b"));
        assertEquals("[]", ran.toString());
        assertEquals(0, lookups());

        CHOaid.getting = 0;
        CHOaid.getOaid(app, record(ran, "c")); // DefaultImpl: "Unsupported"
        // The lookup after getting is cleared runs the queued a and b as well as c.
        assertEquals("[a, b, c]", ran.toString());
        CHOaid.getOaid(app, record(ran, "d"));
        assertEquals("[a, b, c, d]", ran.toString());
        // No OAID was found, so d starts a second lookup.
        assertEquals(2, lookups());

        CHOaid.choaid = "found";
        CHOaid.getOaid(app, record(ran, "e"));
        assertEquals("[a, b, c, d, e]", ran.toString());
        // Once choaid holds a value, callers run at once with no lookup.
        assertEquals(2, lookups());

        // A caller that looks again, once, from its callback waits for the next lookup.
        CHOaid.choaid = "";
        CHOaid.getOaid(app, new Runnable() {
            @Override
            public void run() {
                if (!ran.contains("retry")) {
                    ran.add("retry");
                    CHOaid.getOaid(app, record(ran, "again"));
                }
            }
        });
        assertEquals("[a, b, c, d, e, retry, again]", ran.toString());
        // Two more lookups: the outer call's lookup, and the one the retry from its callback
        // waited for.
        assertEquals(4, lookups());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OAID")) {
            // None of the lookups threw.
            assertFalse(item.msg, item.msg.startsWith("getOAID Throwable"));
        }
    }

    private static Runnable record(final List<String> ran, final String name) {
        return new Runnable() {
            @Override
            public void run() {
                ran.add(name);
            }
        };
    }

    private static int lookups() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("OAID")) {
            // Each "getOAID by" line in the OAID log counts as one lookup.
            n += item.msg.startsWith("getOAID by") ? 1 : 0;
        }
        return n;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("chmwsdk_sp", Context.MODE_PRIVATE);
    }
}
