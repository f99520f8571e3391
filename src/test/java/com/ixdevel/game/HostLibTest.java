/*
 * Robolectric tests of the weldeno host library as the game uses it. They cover loading the plugin
 * at the app start and the calls that reach it, failed installs that end the app, and stats,
 * crashes and plugin errors posted to the log server. They also cover the lifecycle events the
 * plugin hears and the channels read from an APK's signing block and ZIP comment. Assertions read
 * Robolectric's ShadowLog and the requests the test backend recorded. The helpers logged and
 * waitForLog search log messages for a tag. writeApk builds the minimal APK that channel() reads,
 * after it clears PluginInvoker's cached channels.
 */
package com.ixdevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import cn.mibetia.supersdk.channel.ChSplashActivity;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.SourceInfo;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.weldeno.api.LoginCallBack;
import com.weldeno.api.WeldeNo;
import com.weldeno.config.HostConfig;
import com.weldeno.config.PluginInvoker;
import com.weldeno.error.ErrorLogReport;
import com.weldeno.error.bury.BuryHelper;
import com.weldeno.error.bury.PluginStat;
import com.weldeno.utils.SpHelper;

/**
 * The host library com.weldeno: the plugin loaded at the app start and its calls, the reports to
 * the log server, the keys the plugin asks, the lifecycle it hears and the channel in the APK.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostLibTest {
    /**
     * IDs of the APK Signing Block entries that writeApk writes. HUME, LEON and KWAI are the
     * sources named in the toutiao_channel comment, and WALLE holds the APK's own JSON channel.
     */
    private static final int HUME = 0x68756d65, LEON = 0x6c656f6e, KWAI = 0x6b776169, WALLE = 0x71777777;

    @Test
    public void appStartLoadsPluginAndItsCallsReachIt() {
        GameActivity game = TestApp.startToGame();
        assertEquals("com.weldeno.external.WeldeNo", WeldeNo.getSdkImpl().getClass().getName());
        // The loaded plugin was copied to weldeno.data in the files folder.
        assertTrue(new File(game.getFilesDir(), "weldeno.data").isFile());
        String bury = BuryHelper.getInstance().getLoadMsg();
        // The bury message is passed as the assertion message, so a failure prints it.
        assertTrue(bury, bury.contains("installEvent:s_5022004") && !bury.contains("loadError"));
        // The plugin's init asked auth_dialog_noshow through the PluginInvoker it was handed.
        assertTrue(logged("chmw_tag", "onResult:7001, 0,not_show"));
        // The auth state is 0 before login and 1 after it; with no plugin it is -1, as
        // pluginThatCannotInstallIsReportedAndEndsTheApp shows.
        assertEquals(0, WeldeNo.getAuthState());
        assertEquals("{\"uid\":\"\"}", WeldeNo.getWebData());

        game.onButton(0);
        waitForLog(GameActivity.TAG, "onResult 32,1,enter game success");
        assertTrue(logged(GameActivity.TAG, "onLoginResult LoginResult{success=true"));
        assertTrue(logged(GameActivity.TAG, "hasAdult=1}"));
        assertEquals(1, WeldeNo.getAuthState());
        // After login the web data holds a numeric uid in place of the empty one.
        assertTrue(WeldeNo.getWebData().matches("\\{\"uid\":\"\\d+\"}"));

        new PluginInvoker().invokeSync("auth_dialog_show");
        new PluginInvoker().invokeSync("auth_dialog_dismiss");
        // Waiting for the dismiss result is enough, since the show result came before it.
        waitForLog(GameActivity.TAG, "onResult 7001,2,dismiss");
        assertTrue(logged(GameActivity.TAG, "onResult 7001,1,show"));
    }

    @Test
    public void pluginThatCannotInstallIsReportedAndEndsTheApp() throws Exception {
        // Robolectric keeps the app's data in <temp>/<package>-dataDir. The install record's folder
        // is taken there by a file, so RePlugin cannot record the install.
        File files = RuntimeEnvironment.getTempDirectory().createIfNotExists("com.ixdevel.game-dataDir")
                .resolve("files").toFile();
        files.mkdirs();
        assertTrue(new File(files, "replugin").createNewFile());
        Application app = TestApp.start(false);
        // Checks that this folder really is the app's files folder; otherwise the blocking file
        // would not stop the install record.
        assertEquals(files.getCanonicalFile(), app.getFilesDir().getCanonicalFile());

        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.grantPermissions(splash);
        try {
            // No log ever carries tag "none", so this wait ends only when the app's exit raises
            // ExitException; fail() catches the case where it returned.
            waitForLog("none", "the exit");
            fail();
        } catch (TestApp.ExitException e) {
            assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        }
        String bury = BuryHelper.getInstance().getLoadMsg();
        assertTrue(bury, bury.contains("loadError:13&") && bury.contains("installEvent:f_RECORD_FAILED"));
        // Both biz events are posted in the background, so the test waits until two have arrived.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.backend.requests("log/bizEvent").size() == 2;
            }
        });
        List<String> events = new ArrayList<>();
        for (Map<String, String> r : TestApp.backend.requests("log/bizEvent")) {
            JSONObject d = new JSONObject(r.get("d"));
            // Keeps the event name and the first comma-separated part of its value, for example
            // "10001:13".
            events.add(d.getInt("event_name") + ":" + d.getString("event_value").split(",")[0]);
        }
        assertTrue(events.toString(), events.contains("10001:13"));
        File copy = new File(app.getFilesDir(), "weldeno.data");
        assertTrue(events.toString(), events.contains("10002:InstallPluginFailed:" + copy));

        // With no plugin, FakeSdk still answers.
        final String[] failed = new String[1];
        WeldeNo.login(splash, new LoginCallBack() {
            @Override
            public void success(String nickName, String uid, String token) {
            }

            @Override
            public void failed(String msg) {
                failed[0] = msg;
            }

            @Override
            public void exit() {
            }
        }, true);
        assertEquals("SDK功能异常", failed[0]);
        assertEquals(-1, WeldeNo.getAuthState());
    }

    @Test
    public void pluginStatsArePostedUntilTheDaysLimitIsSpent() {
        GameActivity game = TestApp.startToGame();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three stat posts follow the launch. The types are sorted below because their
                // order is not fixed.
                return TestApp.backend.requests("log/stat").size() == 3;
            }
        });
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : TestApp.backend.requests("log/stat")) {
            types.add(r.get("type"));
            assertEquals("", r.get("value"));
            assertEquals("1001", r.get("g"));
            assertEquals("weldeno", r.get("hc"));
            assertEquals("weldeno", r.get("hpt"));
            assertEquals("5022004", r.get("hpv"));
            // Every stat shares the session id, which is the recorded launch time.
            assertEquals(String.valueOf(PluginStat.getLauchTime()), r.get("sid"));
        }
        Collections.sort(types);
        assertEquals("[1001, 1002, 1011]", types.toString());
        // This day's one launch spends a limit of 1: the next launch and init post nothing.
        SpHelper.saveLimitStatCount(game, 1);
        PluginStat.lauch(game);
        PluginStat.init();
        // The error post is used as a marker. Once it has arrived, the test checks that the stat
        // count is still 3.
        ErrorLogReport.getIntance().postErrorEventInThread("after");
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.backend.requests("log/error").size() == 1;
            }
        });
        assertEquals(3, TestApp.backend.requests("log/stat").size());
    }

    @Test
    public void crashIsPostedOnceIn15sAndHandedOn() throws Exception {
        // The previous default handler is restored in finally, so later tests keep it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<>();
        // Installed before TestApp.start, so the crash handler the app sets up has this recorder
        // to hand each crash on to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            TestApp.start(false);
            crash("first crash");
            crash("second crash");
            // Both crashes are handed on, but only the first one is posted to log/error.
            assertEquals(2, handedOn.size());
            List<Map<String, String>> posted = TestApp.backend.requests("log/error");
            assertEquals(1, posted.size());
            String error = new JSONObject(posted.get(0).get("d")).getString("error");
            assertTrue(error, error.startsWith("java.lang.IllegalStateException: first crash"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void pluginErrorsAreRoutedByType() throws Exception {
        TestApp.start(false);
        // A bizEvent of type 0 is dropped, type 7 goes to log/bizEvent, stat content goes to
        // log/stat, and js content becomes the error posted to log/error.
        HostConfig.postError("{\"type\":\"bizEvent\",\"content\":\"{\\\"type\\\":0,\\\"value\\\":\\\"dropped\\\"}\"}");
        HostConfig.postError("{\"type\":\"bizEvent\",\"content\":\"{\\\"type\\\":7,\\\"value\\\":\\\"v7\\\"}\"}");
        HostConfig.postError("{\"type\":\"stat\",\"content\":\"{\\\"type\\\":\\\"k\\\",\\\"value\\\":\\\"v\\\"}\"}");
        HostConfig.postError("{\"type\":\"js\",\"content\":\"oops\"}");
        // One worker posts in order: the biz event, then the error; the log server takes their signatures.
        waitForLog("weldeno_tag", "/log/error`");
        assertTrue(logged("weldeno_tag", "/log/bizEvent`200`") && logged("weldeno_tag", "/log/error`200`"));
        assertEquals("oops", new JSONObject(TestApp.backend.requests("log/error").get(0).get("d")).getString("error"));
        List<Map<String, String>> events = TestApp.backend.requests("log/bizEvent");
        assertEquals(1, events.size());
        JSONObject d = new JSONObject(events.get(0).get("d"));
        assertEquals(7, d.getInt("event_name"));
        assertEquals("v7", d.getString("event_value"));
        // The g parameter carries the channel id.
        assertEquals("1001", events.get(0).get("g"));
        List<String> stats = new ArrayList<>();
        for (Map<String, String> r : TestApp.backend.requests("log/stat")) {
            stats.add(r.get("type") + "=" + r.get("value"));
        }
        assertTrue(stats.toString(), stats.contains("k=v"));
    }

    @Test
    public void pluginHearsStartedAndStoppedOnlyAtForegroundAndBackground() {
        TestApp.start(false);
        ActivityController<ChSplashActivity> splash = Robolectric.buildActivity(ChSplashActivity.class).setup();
        TestApp.grantPermissions(splash.get());
        Intent next = TestApp.waitForStartedActivity(splash.get());
        // Clears the logs, so only lifecycle events from the game activity's creation on are
        // compared.
        ShadowLog.clear();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, next).setup();
        // Pausing and stopping both activities in turn puts the app in the background; restarting
        // the game brings it back.
        splash.pause().stop();
        game.pause().stop();
        game.start().resume();
        List<String> heard = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WeldeNoPlugin")) {
            heard.add(item.msg.replace(game.get().toString(), "game").replace(splash.get().toString(), "splash"));
        }
        // The splash's stop and the game's first start are not heard, because the other activity
        // was still started. The plugin hears stopped only when the app goes to the background and
        // started only when it comes back.
        assertEquals("[created game, resumed game, paused splash, paused game, stopped game, started game, resumed game]",
                heard.toString());
    }

    @Test
    public void channelsAreReadFromTheApk() throws Exception {
        Application app = TestApp.start(false);
        File apk = new File(app.getFilesDir(), "base.apk");
        // Both the application info and the package manager's copy point at the written file, so
        // either lookup reads it.
        app.getApplicationInfo().sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.sourceDir = apk.getPath();

        // The channel value splits on '&' into user id, source id and version: 100, 25 and 1.5.
        writeApk(apk, null, WALLE, "{\"channel\":\"100&25&1.5\"}");
        PluginFactory.getInstance().loadNewSourceInfo(app);
        SourceInfo info = CHPlatform.getInstance().getSouceInfo();
        assertEquals("100 25 1.5", info.getUserId() + " " + info.getSourceId() + " " + info.getVersion());
        assertEquals("100&25&1.5", channel("ch_channel"));
        assertEquals("100&25&1.5", channel("toutiao_channel"));
        // Any other shape leaves the source info as it was.
        writeApk(apk, null, WALLE, "{\"channel\":\"7&8\"}");
        PluginFactory.getInstance().loadNewSourceInfo(app);
        // A value with two parts is ignored, so the user id is still 100 from the earlier write.
        assertEquals(100, CHPlatform.getInstance().getSouceInfo().getUserId());

        // toutiao_channel: Hume, then Tencent (signing block, then ZIP comment), then KuaiShou, then the APK's.
        writeApk(apk, "v1", HUME, "hume", LEON, "leon", KWAI, "kwai", WALLE, "{\"channel\":\"walle\"}");
        assertEquals("hume", channel("toutiao_channel"));
        writeApk(apk, "v1", LEON, "leon", KWAI, "kwai");
        assertEquals("leon", channel("toutiao_channel"));
        writeApk(apk, "v1", KWAI, "kwai");
        // With no Hume or LEON entry, the ZIP comment "v1" wins over KuaiShou.
        assertEquals("v1", channel("toutiao_channel"));
        writeApk(apk, null, KWAI, "kwai", WALLE, "{\"channel\":\"walle\"}");
        // Without a comment, KuaiShou wins over the APK's own WALLE channel.
        assertEquals("kwai", channel("toutiao_channel"));
        // ch_channel still reads the APK's own after another source gave toutiao_channel.
        assertEquals("walle", new PluginInvoker().invokeSync("ch_channel"));
        assertEquals("kwai", new PluginInvoker().invokeSync("toutiao_channel"));
    }

    /** The plugin's key asked afresh: PluginInvoker keeps the first channel it found. */
    private static String channel(String key) throws Exception {
        for (String name : new String[]{"channelInfo", "chChannelInfo"}) {
            // Clears both static caches by reflection, so invokeSync reads the APK again.
            Field f = PluginInvoker.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        return new PluginInvoker().invokeSync(key);
    }

    /**
     * An empty ZIP whose APK Signing Block holds the given id/value pairs, with an optional ZIP
     * comment: what a packaging step leaves in an APK.
     */
    private static void writeApk(File file, String comment, Object... pairs) throws Exception {
        // Little-endian as the signing block format needs; all pairs must fit in 4096 bytes.
        ByteBuffer values = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < pairs.length; i += 2) {
            byte[] v = ((String) pairs[i + 1]).getBytes(StandardCharsets.UTF_8);
            // Each pair starts with a 64-bit length covering its 4-byte id and value, so "hume"
            // takes 8 + 4 + 4 = 16 bytes.
            values.putLong(4 + v.length).putInt((Integer) pairs[i]).put(v);
        }
        byte[] commentBytes = comment == null ? new byte[0] : comment.getBytes(StandardCharsets.UTF_8);
        // The block size leaves out the leading size field. It counts the pairs, the trailing
        // 8-byte size and the 16-byte magic, so one "hume" pair gives 16 + 24 = 40.
        long size = values.position() + 24;
        // 30 bytes beyond size: the leading 8-byte size plus the 22-byte end-of-central-directory
        // record; for one "hume" pair and no comment the file is 70 bytes.
        ByteBuffer apk = ByteBuffer.allocate((int) size + 30 + commentBytes.length).order(ByteOrder.LITTLE_ENDIAN);
        apk.putLong(size).put(values.array(), 0, values.position()).putLong(size)
                .put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        // The central directory is empty, so it starts where the end record starts. Its offset
        // therefore points just past the signing block, which is where readers find the block.
        int centralDirectory = apk.position();
        // End-of-central-directory record: signature, zeroed disk numbers and entry counts,
        // directory size 0, the directory offset, then the comment length and the comment.
        apk.putInt(0x06054b50).putLong(0).putInt(0).putInt(centralDirectory).putShort((short) commentBytes.length).put(commentBytes);
        FileOutputStream out = new FileOutputStream(file);
        out.write(apk.array());
        out.close();
    }

    /**
     * join() returns only after the thread has died, and by then the default handler has already
     * dealt with the exception.
     */
    private static void crash(final String msg) throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(msg);
            }
        });
        t.start();
        t.join();
    }

    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Matches a substring of any message logged under the tag.
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    private static void waitForLog(final String tag, final String text) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged(tag, text);
            }
        });
    }
}
