/*
 * Covers SDK start-up against the TestApp backend: sdkInit and its failure and retry dialogs,
 * loading of the channel config, device-active reporting, event posting with disk caching of
 * failed events, and the HTTP layer's signing, timestamps and error codes. Tests change SDK
 * singletons before the step they affect: plugin maps through reflection with field, developer
 * config through config, and backend switches through TestApp.backend. They then wait on the
 * requests the backend records. The static helpers post, awaitRequests, settle, config and field
 * are also imported by PayTest, so any change to them affects both suites.
 */
package com.ixdevel.mwsdk.internal.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Base64;

import com.ixdevel.game.GameActivity;
import com.ixdevel.game.TestApp;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.EventBean;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.internal.biz.http.callback.OkHttpManager;
import com.ixdevel.mwsdk.utils.PreferenceUtil;
import com.ixdevel.mwsdk.utils.ResponseUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.OkHttpClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import cn.mibetia.supersdk.channel.ChSplashActivity;

/** sdkInit, device active, events and the request rules. Also holds helpers PayTest uses. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetTest {

    @Test
    public void initKeepsSwitchesLoadsChannelConfigThenReportsDevice() throws Exception {
        Application app = TestApp.start(false);
        // Both permissions are granted before the splash starts, so its start-up does not stop at
        // a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Channel 1009 ships its own developer config (naming channel 1008) but no plugin config.
        String config = new Scanner(app.getAssets().open("ch_developer_config.properties")).useDelimiter("\\A").next();
        // The copy differs from the default config only in its channel id, so reading 1008
        // afterwards proves this file was loaded.
        addAsset(app, "ch_developer_config_1009.properties", config.replace("CH_CHANNEL_ID=1001", "CH_CHANNEL_ID=1008"));
        // No user plugin: FakeUser's init dialog waits for a click, so only sdkInit can give the result.
        ((Map<?, ?>) field(PluginFactory.getInstance(), "pluginTypes")).remove(1);
        // The switch is set to 1 first, so reading 0 after init shows that sdkInit's reply
        // overwrote it.
        InternalConfig.getInstance().setSwitchAdault(1);
        TestApp.backend.setSecurity(1);
        // The backend answers with channel 1009, which selects the ch_developer_config_1009 asset
        // added above.
        TestApp.backend.setChannel("1009");

        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        // The splash starts the game's action only after init has succeeded.
        assertEquals("com.ixdevel.game.GAME", TestApp.waitForStartedActivity(splash).getAction());

        assertEquals(TestApp.backend.url() + "h5/", field(WebCommandController.class, "baseUrl"));
        assertEquals(0, InternalConfig.getInstance().getSwitchAdault());
        assertTrue(PreferenceUtil.getBoolean(app, "Flag", false));
        assertEquals(1008, CHPlatform.getInstance().getChannelInfo().getChannelId());
        // The default plugin config was read again in place of the missing channel file.
        assertEquals(2, PluginFactory.getInstance().createDataPlugins(3).size());
        // The device-active report sends the channel from the loaded config as pfid.
        assertEquals("1008", awaitRequests("stat/deviceActive", 1).get(0).get("pfid"));
    }

    @Test
    public void initAfterLoginKeepsTheSavedChannelsConfig() {
        final GameActivity game = TestApp.startToGame();
        CHPlatform.getInstance().login(game);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting for a saved channel id ensures login has stored it before init runs
                // again.
                return !PreferenceUtil.getChannelId(game).isEmpty();
            }
        });
        TestApp.backend.setSecurity(1);
        CHPlatform.getInstance().init(game);
        awaitRequests("stat/deviceActive", 2);
        // Only one type-3 data plugin is created here, which shows the second init kept the config
        // saved at login.
        assertEquals(1, PluginFactory.getInstance().createDataPlugins(3).size());
        // A reply whose data is no object (ResponseUtil gives null) still completes the init.
        new InitListener().success(null);
        awaitRequests("stat/deviceActive", 3);
    }

    @Test
    public void failedInitAsksAgainShowsMiuiDialogAndCancelEndsApp() {
        TestApp.start(false);
        // A wrong app key breaks the request sign, so every sdkInit fails.
        config("CH_APPKEY", "not-the-key");
        ShadowSystemProperties.override("ro.miui.ui.version.code", "13");
        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.grantPermissions(splash);

        AlertDialog error = awaitDialog(null, "初始化失败");
        // The positive button retries sdkInit, and awaitDialog must then find a new dialog, not
        // the one just clicked.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitRequests("sdk/sdkInit", 2);
        error = awaitDialog(error, "初始化失败");
        // The second failure in a row on MIUI 13: the network settings hint, whose cancel asks again.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog miui = awaitDialog(error, "MIUI13");
        miui.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitRequests("sdk/sdkInit", 3);
        error = awaitDialog(miui, "初始化失败");
        // The exit is posted, so it only surfaces as ExitException when the main looper is idled.
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        try {
            shadowOf(Looper.getMainLooper()).idle();
            fail("cancel should end the app");
        } catch (TestApp.ExitException expected) {
            // No further sdkInit followed the cancel.
            assertEquals(3, TestApp.backend.requests("sdk/sdkInit").size());
        }
    }

    @Test
    public void deviceActiveAtMostOnceIn30s() throws Exception {
        GameActivity game = TestApp.startToGame();
        awaitRequests("stat/deviceActive", 1);
        // lastActiveTime belongs to this reporter instance, so its first reportActive sends at
        // once.
        DeviceActiveReporter reporter = new DeviceActiveReporter(game);
        reporter.reportActive();
        assertEquals(2, TestApp.backend.requests("stat/deviceActive").size());
        Field last = DeviceActiveReporter.class.getDeclaredField("lastActiveTime");
        last.setAccessible(true);
        // 29 s since the last report is inside the 30 s window, so no request is sent; 31 s below
        // is outside it, so one is sent.
        last.setLong(reporter, System.currentTimeMillis() - 29000);
        reporter.reportActive();
        assertEquals(2, TestApp.backend.requests("stat/deviceActive").size());
        last.setLong(reporter, System.currentTimeMillis() - 31000);
        reporter.reportActive();
        assertEquals(3, TestApp.backend.requests("stat/deviceActive").size());
    }

    @Test
    public void eventsPostAndFailedOneIsUploadedAtNextInit() {
        GameActivity game = TestApp.startToGame();
        CHPlatform sdk = CHPlatform.getInstance();
        UserExtraData role = new UserExtraData();
        role.setRoleID("10001");
        sdk.event(event("e1"), role);
        sdk.eventJson("{\"k\":1}", role);
        assertEquals("10001", awaitRequests("event/index", 1).get(0).get("cpRoleId"));
        assertEquals("{\"k\":1}", awaitRequests("event/json", 1).get(0).get("eventJson"));

        // From here every request is badly signed, so e2 and e3 fail and are written under
        // cacheDir/event.
        config("CH_APPKEY", "not-the-key");
        // Two that fail in the same second are both kept.
        sdk.event(event("e2"), role);
        sdk.event(event("e3"), role);
        final File dir = new File(game.getCacheDir(), "event");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dir.list() != null && dir.list().length == 2;
            }
        });
        // The cached file names are sorted, so they can be compared with the uploaded names
        // regardless of order.
        TreeSet<String> cached = new TreeSet<>(Arrays.asList(dir.list()));
        config("CH_APPKEY", TestApp.APP_KEY);
        sdk.init(game);
        TreeSet<String> ids = new TreeSet<>(), names = new TreeSet<>();
        // The first three event/index requests are e1 and the failed e2 and e3 posts, so the
        // uploads at init are entries 3 and 4, and each names its cached file in fileName.
        for (Map<String, String> upload : awaitRequests("event/index", 5).subList(3, 5)) {
            ids.add(upload.get("eventId"));
            names.add(upload.get("fileName"));
        }
        assertEquals("[e2, e3]", ids.toString());
        assertEquals(cached, names);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cache directory empties once the uploads succeed.
                return dir.list().length == 0;
            }
        });
    }

    @Test
    public void transportRules() throws Exception {
        TestApp.start(false);
        Map<String, String> fields = new HashMap<>();
        fields.put("b", "2");
        fields.put("a", "1");
        // getBodyParameter returns Base64 of a JSON body; decoding it exposes the sn field.
        JSONObject body = new JSONObject(new String(Base64.decode(HttpClient.getBodyParameter(fields), Base64.DEFAULT), "UTF-8"));
        // The expected sign is MD5 over the fields sorted by key, joined as key=value with &, with
        // the app key appended. The fields went in as b then a, yet the string begins a=1. %032X
        // gives 32 uppercase hex digits, padded with zeros.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(("a=1&b=2" + TestApp.APP_KEY).getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), body.getString("sn"));

        assertEquals("200 main", post("event/json"));
        // At half past twelve local time, "ts" is still the current epoch second.
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // The offset is floorMod(24.5 h - UTC time of day, 24 h) - 12 h, which lies in [-12 h, 12
        // h) and makes local time 12:30. For example, at 03:00 UTC: floorMod(21.5 h, 24 h) = 21.5
        // h, minus 12 h gives +9.5 h, so local time is 12:30.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(88200000L - now % 86400000L, 86400000L) - 43200000L), "noon"));
        try {
            post("event/json");
        } finally {
            TimeZone.setDefault(zone);
        }
        List<Map<String, String>> sent = TestApp.backend.requests("event/json");
        // ts must stay within 60 s of the epoch second taken before the zone change, so the local
        // zone must not shift it.
        assertEquals(now / 1000, Long.parseLong(sent.get(sent.size() - 1).get("ts")), 60);
        // A reply's data that is no object reads as none.
        assertNull(ResponseUtil.getData(new JSONObject("{\"data\":[1]}")));
        assertNull(ResponseUtil.getData(new JSONObject("{\"data\":\"text\"}")));
        // Asking for an order the backend does not know returns its error code and message, not a
        // success.
        assertEquals("404 order not found", post("pay/getAmount"));
        config("CH_APPKEY", "not-the-key");
        assertEquals("403 bad sign", post("event/json"));
        // The mwsdk.api.url system property overrides the base URL, and loopback port 1 refuses
        // connections, so the failure code is -1.
        System.setProperty("mwsdk.api.url", "http://127.0.0.1:1/");
        assertTrue(post("event/json").startsWith("-1 "));
        System.clearProperty("mwsdk.api.url");
        // With the property cleared, a relative path resolves against the built-in base URL again.
        Params params = new Params();
        params.setUrl("event/json");
        assertEquals("https://data-api.example/event/json", params.getUrl());
    }

    private static String post(String path) {
        Params params = new Params();
        params.setUrl(path);
        return post(params);
    }

    /** Posts a request and waits for its outcome: "200 main" (success on the main thread), else "code msg". */
    static String post(Params params) {
        // A one-element array lets the anonymous listener store the outcome, and waitFor polls it
        // until it is set.
        final String[] outcome = new String[1];
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                // The looper check reports on which thread the success callback ran.
                outcome[0] = "200 " + (Looper.myLooper() == Looper.getMainLooper() ? "main" : "other");
            }

            @Override
            public void failed(int code, String msg) {
                outcome[0] = code + " " + msg;
            }
        });
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return outcome[0] != null;
            }
        });
        return outcome[0];
    }

    private static EventBean event(String id) {
        EventBean event = new EventBean();
        event.setEventId(id);
        return event;
    }

    /** Adds an asset to the app's assets the way a channel package would ship it. */
    private static void addAsset(Application app, String name, String text) throws Exception {
        File apk = new File(app.getCacheDir(), "channel.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        zip.putNextEntry(new ZipEntry("assets/" + name));
        zip.write(text.getBytes("UTF-8"));
        zip.close();
        // addAssetPath is called by reflection; after that, the zip's assets/ entry opens through
        // app.getAssets() like a bundled asset.
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(app.getAssets(), apk.getPath());
    }

    private static AlertDialog awaitDialog(final AlertDialog previous, final String text) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // The message only has to contain the text. Excluding previous makes the wait end
                // on a newly shown dialog.
                return d != previous && d != null && d.isShowing() && shadowOf(d).getMessage().toString().contains(text);
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits until the backend got at least n requests to path; returns them all. */
    static List<Map<String, String>> awaitRequests(final String path, final int n) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.backend.requests(path).size() >= n;
            }
        });
        return TestApp.backend.requests(path);
    }

    /** Waits until no request is under way and the main looper has nothing left to run. */
    static void settle() throws Exception {
        // The private OkHttp client is read so that its dispatcher can report when no call is
        // running.
        final OkHttpClient client = (OkHttpClient) field(OkHttpManager.getInstance(), "client");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions must hold in the same poll, because a finished call may post to
                // the looper and a looper task may start a new call.
                return client.dispatcher().runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
    }

    /** Changes one developer config value the way the SDK reads them: SDKParams and the ChannelInfo made from it. */
    static void config(String key, String value) {
        SDKParams params = InternalConfig.getInstance().getSDKParams();
        params.put(key, value);
        // The changed params are set back so that everything built from the developer info sees
        // the new value.
        InternalConfig.getInstance().setDevelopInfo(params);
    }

    /** A private field's value; owner is the object, or the class for a static field. */
    static Object field(Object owner, String name) throws Exception {
        // A Class owner means a static field of that class; otherwise the field is looked up on
        // the object's runtime class. getDeclaredField searches only that exact class, not its
        // superclasses.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }
}
