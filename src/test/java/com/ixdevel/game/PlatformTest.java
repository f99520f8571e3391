/*
 * Runs CHPlatform through a full Robolectric app start and checks what the game, the channel
 * plugin, the data plugin and the server each receive. toGame resets the SDK through TestApp.start
 * and adds Data to PluginFactory's private dataPlugins list. It then passes the splash's
 * permission dialog and builds GameActivity from the intent the splash starts. Last, it swaps
 * WeldeNo's static sdkImpl for a proxy that writes each method name into plugin before forwarding
 * it. Tests compare rec.events, plugin, Data.CALLS and TestApp.backend requests, and wait through
 * TestApp.waitFor because replies come from other threads. Every test except the fake-user one
 * calls toGame first, since it sets game and the proxy.
 */
package com.ixdevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISpecialListener;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.DataAdapter;
import com.ixdevel.mwsdk.internal.PluginConfig;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.PreferenceUtil;
import com.weldeno.api.SdkInterface;
import com.weldeno.api.WeldeNo;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.mibetia.supersdk.channel.ChSplashActivity;
import cn.mibetia.supersdk.channel.SdkCallback;

/** What the game calls on CHPlatform once the splash has opened it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlatformTest {
    /**
     * Receives the SDK callbacks in order: toGame gives it to SdkCallback as the main activity
     * listener, and the fake-user test gives it to CHPlatform directly.
     */
    private final Recorder rec = new Recorder();
    /** The calls that reached the channel plugin. */
    private final List<String> plugin = new ArrayList<>();
    /**
     * Null until toGame runs; the tests drive the game's lifecycle (pause, resume, stop) through
     * this controller.
     */
    private ActivityController<GameActivity> game;

    /** A data plugin (type 3) added to the plugin config; keeps what it is told. */
    public static class Data extends DataAdapter {
        /**
         * Static because the test holds no Data instance to read. toGame clears it at the start of
         * each test, as statics outlive a test in the sandbox.
         */
        static final List<String> CALLS = new ArrayList<>();

        /**
         * Keeps nothing from the activity; the constructor only has to exist with this signature.
         */
        public Data(Activity activity) {
        }

        @Override
        public boolean isSupportMethod(CHMethod m) {
            // Reports exactly these four methods as supported; any other CHMethod gives false.
            return Arrays.asList(CHMethod.REGISTER, CHMethod.POST_START, CHMethod.ENTER_GAME, CHMethod.EXIT).contains(m);
        }

        @Override
        public void register() {
            CALLS.add("register");
        }

        @Override
        public void postStart() {
            CALLS.add("postStart");
        }

        @Override
        public void enterGame(UserExtraData data) {
            // Keeps the extra, so a new role ({"create_role":1}) can be told apart from the game's
            // own extra (null on the second entry).
            CALLS.add("enterGame " + data.getExtra());
        }

        @Override
        public void exit() {
            CALLS.add("exit");
        }
    }

    @Test
    public void loginReachesGameOnce() throws Exception {
        CHPlatform sdk = toGame();
        sdk.login(game.get());
        sdk.login(game.get()); // within 1 s of the last call: dropped
        // Recorder writes a successful login as "login " plus the SDK user id, so substring(6)
        // drops the six-character prefix and leaves the uid.
        String uid = rec.await("login ").substring(6);
        // postStart follows register, so waiting for it lets the login-side calls and requests
        // land before the lists are compared.
        waitFor(Data.CALLS, "postStart");
        // A single login event shows that the second call, made within 1 s, produced no second
        // login; the single transferAccount request below shows the same on the server side.
        assertEquals(Arrays.asList("login " + uid), rec.events);
        assertEquals(1, TestApp.backend.requests("ixdevel/transferAccount").size());
        // The uid given to the game is the pfuid that was sent to login/userLogin.
        assertEquals(uid, TestApp.backend.requests("login/userLogin").get(0).get("pfuid"));
        // The channel id and channel user that login stored are read back from PreferenceUtil and
        // InternalConfig.
        assertEquals("1001", PreferenceUtil.getChannelId(game.get()));
        assertEquals("100001", InternalConfig.getInstance().getChUserID());
        assertEquals("player100001", InternalConfig.getInstance().getChUserName());
        assertEquals(Arrays.asList("register", "postStart"), Data.CALLS);
    }

    @Test
    public void setRoleInfoEntersGameOrUpdatesLevel() throws Exception {
        CHPlatform sdk = toGame();
        sdk.login(game.get());
        rec.await("login ");
        game.get().enterGame(); // type 2, role 10001
        // The first entry of role 10001 counts as a new role, so the data plugin is told
        // {"create_role":1}.
        waitFor(Data.CALLS, "enterGame {\"create_role\":1}");
        assertEquals("10001", TestApp.backend.requests("game/enterGame").get(0).get("cprid"));
        // Recorder writes onResult as "result code,status", so this is code 32 with status 1.
        assertTrue(rec.events.contains("result 32,1"));
        assertTrue(plugin.contains("enterGame"));
        // Waits until the backend has received at least one stat/heartBeat after the game was
        // entered.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestApp.backend.requests("stat/heartBeat").isEmpty();
            }
        });
        // The same role again is no new role: the data plugins get the game's own extra.
        game.get().enterGame();
        waitFor(Data.CALLS, "enterGame null");
        // Other types only update the level with the channel.
        UserExtraData level = new UserExtraData();
        // Any type other than 2 is a level update and not an entry.
        level.setDataType(3);
        level.setRoleName("勇者");
        level.setRoleLevel("5");
        sdk.setRoleInfo(level);
        // A level update answers with code 31, status 1.
        rec.await("result 31,1");
        assertTrue(plugin.contains("updateLevel"));
        // Two enterGame requests come from the two type-2 calls; the type-3 call added none.
        assertEquals(2, TestApp.backend.requests("game/enterGame").size());
    }

    @Test
    public void logoutSwitchAndExitGoThroughChannel() throws Exception {
        CHPlatform sdk = toGame();
        // Both logout and switchLogin reach the channel as switchAccount and each gives the game a
        // "logout". Only switchLogin then logs in, which is the third event.
        sdk.logout();
        sdk.switchLogin();
        String login = rec.await("login ");
        assertEquals(Arrays.asList("logout", "logout", login), rec.events);
        assertEquals(Arrays.asList("switchAccount", "switchAccount", "login"), plugin.subList(0, 3));
        game.get().onBackPressed(); // the example game exits through the SDK on back
        // Index 3 is the event that follows the two logouts and the login.
        assertEquals("exit", rec.events.get(3));
        assertTrue(plugin.contains("handleBackAction"));
        assertTrue(Data.CALLS.contains("exit"));
    }

    @Test
    public void seaModeLifecycleAndRelease() throws Exception {
        CHPlatform sdk = toGame();
        sdk.switchRMBModel();
        // The amount is sent to pay/orderInfo in yuan: 600 fen / 100 = "6.0".
        game.get().onButton(1); // the example game pays 600 fen
        rec.await("pay ");
        assertEquals("6.0", TestApp.backend.requests("pay/orderInfo").get(0).get("amt"));
        // Cleared so only the lifecycle calls below are compared.
        plugin.clear();
        game.pause().resume();
        game.pause().stop();
        assertEquals(Arrays.asList("onPause", "onResume", "onPause", "onStop"), plugin);
        // exit(false) releases: lifecycle no longer reaches the channel, results no longer the game.
        sdk.exit(false);
        plugin.clear();
        rec.events.clear();
        // After the release, these lifecycle steps must add nothing to plugin. logout still
        // reaches the channel as switchAccount, but no callback reaches rec.
        game.start().resume();
        sdk.logout();
        assertEquals(Arrays.asList("switchAccount"), plugin);
        assertTrue(rec.events.isEmpty());
    }

    @Test
    public void specialEventCommands() throws Exception {
        CHPlatform sdk = toGame();
        sdk.login(game.get());
        String uid = rec.await("login ").substring(6);
        final List<String> answers = new ArrayList<>();
        ISpecialListener listener = new ISpecialListener() {
            @Override
            public void onResult(String result) {
                answers.add(result);
            }
        };
        // An empty command is answered with code 201 and does not throw.
        sdk.specialEvent("", listener);
        assertEquals("201", new JSONObject(answers.get(0)).getString("code"));
        String browser = "{\"function_name\":\"open_chmw_browser\",\"params\":\"x\"}";
        sdk.specialEvent(browser, listener);
        sdk.specialEvent(browser, listener); // within 2 s: refused
        // Three answers: the empty command's and one for each browser command.
        waitForAnswers(answers, 3);
        // The refused call answers at once, while the accepted one answers only after the
        // sdk/customWap reply, so error(1000) sits before success.
        assertEquals(Arrays.asList("error(1000)", "success"), Arrays.asList(msg(answers, 1), msg(answers, 2)));
        // The command's params value reaches the server as scode.
        assertEquals("x", TestApp.backend.requests("sdk/customWap").get(0).get("scode"));
        // The browser address is the backend url plus "wap" and the game, channel and user ids,
        // with the uid from login.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(TestApp.backend.url() + "wap?chmw_gameId=1001&chmw_channelId=1001&chmw_userId=" + uid,
                view.getDataString());
        // No params; then no url from the server.
        Thread.sleep(2000);
        sdk.specialEvent("{\"function_name\":\"open_chmw_browser\"}", listener);
        Thread.sleep(2000);
        // An empty url from the server is the second case below.
        TestApp.backend.setCustomWapUrl("");
        sdk.specialEvent(browser, listener);
        waitForAnswers(answers, 5);
        // Missing params give error(1002); an empty server url gives error(1003).
        assertEquals(Arrays.asList("error(1002)", "error(1003)"), Arrays.asList(msg(answers, 3), msg(answers, 4)));
        // Other commands go to the channel plugin.
        sdk.specialEvent("{\"function_name\":\"weldeno_wdata\"}", listener);
        // A channel command is answered before specialEvent returns, so no wait is needed.
        assertEquals("{\"uid\":\"" + uid + "\"}", answers.get(5));
        // Text that is not JSON throws a RuntimeException out of specialEvent rather than reaching
        // the listener.
        try {
            sdk.specialEvent("not json", listener);
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void fakeUserDialogsServeWithoutUserPlugin() throws Exception {
        TestApp.start(false);
        // Removing the entry keyed 1 from PluginFactory's private pluginTypes map leaves no user
        // plugin, so login shows the SDK's own dialog.
        Recorder.<Map<?, ?>>field(PluginFactory.class, PluginFactory.getInstance(), "pluginTypes").remove(1);
        Activity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        CHPlatform sdk = CHPlatform.getInstance();
        sdk.setSDKListener(rec);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)); // init
        sdk.login(splash);
        Dialog login = ShadowDialog.getLatestDialog();
        // Both fields are still empty, so OK only shows a toast.
        click(login.findViewById(R.id.ch_dialog_alert_ok));
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
        click(login.findViewById(R.id.ch_dialog_alert_cancel));
        Thread.sleep(1000); // past the 1 s login window
        sdk.login(splash);
        login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.edt_1)).setText("tester");
        ((EditText) login.findViewById(R.id.edt_2)).setText("secret");
        // The login answers with a user id that starts with "m", which is what the await matches.
        click(login.findViewById(R.id.ch_dialog_alert_ok));
        rec.await("login m");
        Map<String, String> sent = TestApp.backend.requests("test/loginMobile").get(0);
        assertEquals("tester", sent.get("un"));
        // The password does not arrive as typed; the fixed value pins the form it is sent in.
        assertEquals("5EBE2294ECD0E0F08EAB7690D2A6EE69", sent.get("pwd"));
        assertEquals("m1001", TestApp.backend.requests("login/userLogin").get(0).get("pfuid"));
        sdk.logout();
        sdk.switchLogin();
        // The first exit(true) is declined with the negative button (result 101,0). The second is
        // confirmed (result 101,1) and then reaches onExit.
        sdk.exit(true);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        sdk.exit(true);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The failed first login reports error code -1, so Recorder writes "login -1".
        assertEquals(Arrays.asList("result 1,1", "init true", "login -1", "login m1001", "logout", "switch true",
                "result 101,0", "result 101,1", "exit"), rec.events);
    }

    /** Starts the app with the data plugin Data configured, opens the game and records the channel plugin. */
    private CHPlatform toGame() throws Exception {
        // No update data, so nothing interrupts the way from the splash to the game.
        TestApp.start(false);
        Data.CALLS.clear();
        // Data is added before the splash is built, so the SDK starts with it configured.
        Recorder.<List<PluginConfig>>field(PluginFactory.class, PluginFactory.getInstance(), "dataPlugins")
                .add(new PluginConfig(3, Data.class.getName()));
        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.grantPermissions(splash);
        // The game is built from the exact intent the splash started, as Android would launch it.
        game = Robolectric.buildActivity(GameActivity.class, TestApp.waitForStartedActivity(splash)).setup();
        SdkCallback.setMainActivityListener(rec);
        // The real implementation is captured before the static field is replaced, and the proxy
        // forwards every call to it.
        final SdkInterface real = WeldeNo.getSdkImpl();
        Field impl = WeldeNo.class.getDeclaredField("sdkImpl");
        impl.setAccessible(true);
        // Static field, hence the null target. Each call adds its method name to plugin and then
        // runs on the real object with the same arguments.
        impl.set(null, Proxy.newProxyInstance(SdkInterface.class.getClassLoader(), new Class<?>[]{SdkInterface.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        plugin.add(method.getName());
                        return method.invoke(real, args);
                    }
                }));
        return CHPlatform.getInstance();
    }

    private static void click(View view) {
        view.performClick();
        // Idling the main looper runs what the click posted (dialog changes, toasts) before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String msg(List<String> answers, int i) throws Exception {
        // Reads the "msg" member of the i-th listener answer.
        return new JSONObject(answers.get(i)).getString("msg");
    }

    private static void waitForAnswers(final List<String> answers, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() >= count;
            }
        });
    }

    private static void waitFor(final List<String> list, final String item) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.contains(item);
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Polls through TestApp.waitFor, which idles the main looper between checks and fails
        // after 15 s.
        TestApp.waitFor(condition);
    }
}
