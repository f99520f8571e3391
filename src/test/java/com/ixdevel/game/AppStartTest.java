/*
 * Robolectric tests walk the app start and the splash activity's init. Each test starts the test
 * app, changes any config the case needs, then builds ChSplashActivity and clicks through its
 * agreement and permission dialogs. It then checks InternalConfig, the methods CHPlatform
 * supports, the requests the test backend recorded, and the game intent the splash starts. The
 * splash field is shared between a test and splashWithAgreement, which sets it before it returns
 * the dialog. Config changes come after TestApp.start and before the activity is built, so the
 * splash is set up with them.
 */
package com.ixdevel.game;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.bytedance.applog.AppLog;
import com.ixdevel.mwsdk.CHDeviceNo;
import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.biz.DeviceInfo;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.FileUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;
import com.qihoo360.replugin.RePlugin;
import com.weldeno.api.WeldeNo;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import cn.mibetia.supersdk.channel.ChSplashActivity;

/** The app start and the init that the splash runs, up to the game activity. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {
    /**
     * The action of the intent the splash starts once init is done; every test that reaches the
     * game compares against it.
     */
    private static final String GAME = "com.ixdevel.game.GAME";
    /**
     * Set by each test or by splashWithAgreement. JUnit makes a new instance for each test, so it
     * never carries over from one test to the next.
     */
    private ChSplashActivity splash;

    @Test
    public void appStartLoadsConfigAndProxyListeners() throws Exception {
        Application app = TestApp.start(false);
        InternalConfig config = InternalConfig.getInstance();
        // 1001 is the channel id; the device-file test below uses the same id in the mirrored
        // file's name.
        assertEquals(1001, config.getChannelInfo().getChannelId());
        assertEquals(1.0f, config.getSourceInfo().getVersion(), 0);
        // IxdeVelApplication hands the application to the plugin framework, TouTiaoApplication starts AppLog.
        assertSame(app, Recorder.field(RePlugin.App.class, null, "application"));
        assertEquals("164001", AppLog.EVENTS.get(0).get("appId"));
        // Right after the app start Login is not yet supported; splashInitOpensGameOnce shows it
        // becomes supported once the splash init has run.
        assertFalse(CHPlatform.getInstance().isSupportMethod(CHMethod.Login));
        // A developer config of another SDK version stops the start.
        Map<String, String> other = new HashMap<>();
        other.put("CH_VERSION", "1006000");
        try {
            config.setDevelopInfo(new SDKParams(other));
            // Reached only if setDevelopInfo accepted the mismatched version; the empty catch
            // below is the passing path.
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void splashInitOpensGameOnce() {
        TestApp.start(false);
        // setup() takes the activity through create, start and resume, and the permission dialog
        // is already showing when it returns.
        splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        Dialog permissions = ShadowDialog.getLatestDialog();
        // With phone state unticked, the OK click requests only WRITE_EXTERNAL_STORAGE, as the
        // next assertion checks.
        permissions.findViewById(R.id.layout_check2).performClick(); // phone state unticked
        permissions.findViewById(R.id.ch_dialog_alert_ok).performClick();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        // A cancelled request (no results) keeps init waiting; the next answer, even a refusal, goes on.
        splash.onRequestPermissionsResult(2, new String[0], new int[0]);
        // No device number yet means init has not run after the empty result.
        assertNull(InternalConfig.getInstance().getDeviceNo());
        splash.onRequestPermissionsResult(2, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(GAME, TestApp.waitForStartedActivity(splash).getAction());
        assertEquals("com.weldeno.external.WeldeNo", WeldeNo.getSdkImpl().getClass().getName());
        // The application and the data plugin set up AppLog; with debug logging off, it encrypts.
        List<Object> encrypted = new ArrayList<>();
        // The loop reads a copy of AppLog.EVENTS, so events that other code adds during the loop
        // cannot upset it.
        for (Map<String, Object> event : new ArrayList<>(AppLog.EVENTS)) {
            if ("init".equals(event.get("event"))) {
                encrypted.add(event.get("encryptAndCompress"));
            }
        }
        // Two init events, one from the application and one from the data plugin, and both report
        // true.
        assertEquals("[true, true]", encrypted.toString());
        for (CHMethod m : new CHMethod[]{CHMethod.Login, CHMethod.Logout, CHMethod.SetRoleInfo, CHMethod.Exit,
                CHMethod.SwitchLogin}) {
            assertTrue(CHPlatform.getInstance().isSupportMethod(m));
        }
        assertFalse(CHPlatform.getInstance().isSupportMethod(CHMethod.Pay));
        // Once the sdkInit reply is handled (the device activation follows it), no second result came.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestApp.backend.requests("stat/deviceActive").isEmpty();
            }
        });
        // Runs anything still posted to the main looper, so a second result, if one had been
        // queued, would have started its intent before the counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, TestApp.backend.requests("sdk/sdkInit").size());
        // Drains every intent left after the one waitForStartedActivity returned; none may carry
        // the game action, so the game was opened once.
        for (Intent intent; (intent = shadowOf(splash).getNextStartedActivity()) != null; ) {
            assertNotEquals(GAME, intent.getAction());
        }
    }

    @Test
    public void refusedPermissionsOnChannel1008OpenAppSettings() {
        TestApp.start(false);
        SDKParams params = InternalConfig.getInstance().getSDKParams();
        params.put("CH_CHANNEL_ID", "1008");
        // setDevelopInfo applies the changed channel id before the splash is built.
        InternalConfig.getInstance().setDevelopInfo(params);
        // MIUI, whose permission editor no activity answers here.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V130");
        splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        // OK with every box still ticked; the request shows up as a started activity with the
        // platform's REQUEST_PERMISSIONS action.
        ShadowDialog.getLatestDialog().findViewById(R.id.ch_dialog_alert_ok).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(splash).getNextStartedActivity().getAction());
        splash.onRequestPermissionsResult(2, new String[]{WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // On channel 1008 a refusal brings up an alert. Its positive button opens the app details
        // settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }

    @Test
    public void agreementDisagreeEndsApp() {
        // notShow 0: the helper waits until the agreement dialog, the one holding the webview, is
        // showing.
        Dialog agreement = splashWithAgreement(0, R.id.webview);
        try {
            // Disagreeing ends the app, which the test app raises as ExitException; fail() runs
            // only if the click returns.
            agreement.findViewById(R.id.ch_dialog_alert_cancel).performClick();
            fail();
        } catch (TestApp.ExitException expected) {
        }
        assertFalse(PreferenceUtil.getBoolean(splash, "ShowAgreement", false));
        // No device number shows init never ran after the refusal.
        assertNull(InternalConfig.getInstance().getDeviceNo());
    }

    @Test
    public void agreementAgreeGoesOnToInit() {
        Dialog agreement = splashWithAgreement(0, R.id.webview);
        agreement.findViewById(R.id.ch_dialog_alert_ok).performClick();
        // Agreeing stores ShowAgreement as true in preferences.
        assertTrue(PreferenceUtil.getBoolean(splash, "ShowAgreement", false));
        // The permission dialog follows; cancelling it still inits and opens the game.
        ShadowDialog.getLatestDialog().findViewById(R.id.ch_dialog_alert_cancel).performClick();
        assertEquals(GAME, TestApp.waitForStartedActivity(splash).getAction());
    }

    @Test
    public void agreementSkippedWhenServerSaysNotShow() {
        // notShow 1 skips the agreement page. The helper waits instead for the permission dialog,
        // identified by layout_check1.
        splashWithAgreement(1, R.id.layout_check1);
        assertTrue(PreferenceUtil.getBoolean(splash, "ShowAgreement", false));
        TestApp.grantPermissions(splash);
        assertEquals(GAME, TestApp.waitForStartedActivity(splash).getAction());
    }

    @Test
    public void fakeUserInitDialogGivesResult() throws Exception {
        TestApp.start(false);
        // Removes entry 1 from PluginFactory's plugin type map, so the splash shows the alert
        // dialog this test answers.
        Recorder.<Map<?, ?>>field(PluginFactory.class, PluginFactory.getInstance(), "pluginTypes").remove(1);
        Robolectric.buildActivity(ChSplashActivity.class).setup();
        Recorder rec = new Recorder();
        // The listener is set after setup, so rec records only what the negative click causes.
        CHPlatform.getInstance().setSDKListener(rec);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result comes before the init callback, and both report failure.
        assertEquals(Arrays.asList("result 1,0", "init false"), rec.events);
    }

    @Test
    public void deviceNumberStaysAndIsMirroredToStorage() {
        Application app = TestApp.start(false);
        // Mounted storage plus the read grant let DeviceInfo mirror the number to an external
        // file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE); // comes with WRITE on Android
        splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.grantPermissions(splash);
        TestApp.waitForStartedActivity(splash);
        String no = CHDeviceNo.getDeviceNo(app);
        assertEquals(32, no.length());
        // Asked twice after init, DeviceInfo gives back the number CHDeviceNo gave, so it stays
        // the same.
        assertEquals(no, DeviceInfo.getDeviceNo(app));
        assertEquals(no, DeviceInfo.getDeviceNo(app));
        // The mirrored file's name starts with the channel id 1001.
        File file = new File(Environment.getExternalStorageDirectory(), ".com.mwsdk.device/1001_device.dat");
        assertEquals(no, FileUtil.readFile(file.getPath()));
        // A file holding another number is rewritten; without the write permission none is written.
        FileUtil.writeFile(file.getPath(), "other", false);
        DeviceInfo.checkExternalDeviceFile(app, 1001, no);
        assertEquals(no, FileUtil.readFile(file.getPath()));
        // Removed so the last check shows whether anything was written without the permission.
        assertTrue(file.delete());
        shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE);
        DeviceInfo.checkExternalDeviceFile(app, 1001, no);
        assertFalse(file.exists());
    }

    /** Starts with SHOW_AGREEMENT set and the server's notShow, until the dialog holding viewId shows. */
    private Dialog splashWithAgreement(int notShow, final int viewId) {
        TestApp.start(false);
        // Points SHOW_AGREEMENT at the backend's wap page, so the agreement is fetched from the
        // test backend.
        InternalConfig.getInstance().getSDKParams().put("SHOW_AGREEMENT", TestApp.backend.url() + "wap");
        TestApp.backend.setNotShow(notShow);
        splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves main-looper time on by 100 ms. This lets dialog work that was
                // posted after the agreement request runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Dialog d = ShadowDialog.getLatestDialog();
                // A dialog is recognised by a view it holds: the webview for the agreement,
                // layout_check1 for the permission dialog.
                return d != null && d.isShowing() && d.findViewById(viewId) != null;
            }
        });
        // The agreement endpoint is asked exactly once, whether or not the page is then shown.
        assertEquals(1, TestApp.backend.requests("sdk/agreement").size());
        return ShadowDialog.getLatestDialog();
    }
}
