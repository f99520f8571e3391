/*
 * Drives the SDK's in-game update flow under Robolectric against the TestApp backend.
 * startWithUpdate makes the backend announce an update, runs the splash and then the game, and
 * returns once the update dialog is showing on the game. Each test then clicks through that dialog
 * and checks what follows: skipping and being offered the update again on the heartbeat, the
 * download and install intent, the forced variant that can only update or exit, a failed download
 * that retries, and the storage-permission and browser paths. Work on other threads is awaited
 * with TestApp.waitFor, and work posted to the main thread is run by idling the main looper.
 */
package com.ixdevel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;
import com.ixdevel.mwsdk.internal.biz.update.UpdateDialog;
import com.ixdevel.mwsdk.internal.biz.update.UpdatePrefs;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cn.mibetia.supersdk.channel.ChSplashActivity;

/** The in-game update announced by sdkInit, its dialogs, download and install. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UpdateTest {

    /** Starts to the game with the backend announcing an update; returns once its dialog is on the game. */
    static GameActivity startWithUpdate(boolean force, boolean jumpToWeb) {
        TestApp.start(true);
        // The update mode is set before the splash starts, so the first sdkInit reply already
        // carries the update announcement.
        TestApp.backend.setUpdateMode(force, jumpToWeb);
        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.grantPermissions(splash);
        // The game is built from the intent the splash started, so it gets the same extras a real
        // launch would.
        final GameActivity game = Robolectric.buildActivity(GameActivity.class,
                TestApp.waitForStartedActivity(splash)).setup().get();
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Requiring activity == game skips an update dialog bound to another activity,
                // such as the splash.
                return d instanceof UpdateDialog && d.isShowing() && ((UpdateDialog) d).activity == game;
            }
        });
        // Draining every pending started intent leaves later getNextStartedActivity and
        // waitForStartedActivity calls seeing only intents the test itself caused.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // the permission request of the game's onCreate
        }
        return game;
    }

    /** Logs in through the game; the login result registers the heartbeat, which beats at once. */
    static void login(GameActivity game) {
        // Button 0 of the game starts login, and the wait ends at the first heartbeat request the
        // backend records.
        game.onButton(0);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestApp.backend.requests("stat/heartBeat").isEmpty();
            }
        });
    }

    static String text(Dialog dialog, int id) {
        // The cast assumes the id names a TextView in that dialog; a missing view fails with a
        // NullPointerException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static Intent waitForInstall(GameActivity game) {
        // The asserts require a view intent for an APK whose URI has the content scheme and the
        // game's file provider authority, not a file path.
        Intent install = TestApp.waitForStartedActivity(game);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.ixdevel.game.CHMWFileProvider", install.getData().getAuthority());
        return install;
    }

    private static Dialog latestUpdateDialog() {
        Dialog found = null;
        // Dialogs come back in the order they were shown, so the loop keeps the last UpdateDialog
        // even when other dialogs were shown after it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            found = d instanceof UpdateDialog ? d : found;
        }
        return found;
    }

    private static void heartbeat(Application app) {
        app.sendBroadcast(new Intent("game_heart"));
        // Idling runs the broadcast receiver and anything it posts, so the caller can inspect
        // dialogs straight away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateShownOnGameSkippedAndOfferedAgain() {
        GameActivity game = startWithUpdate(false, false);
        Dialog update = ShadowDialog.getLatestDialog();
        String version = GameActivityMonitor.getInstance().updateInfo.versionCode;
        assertTrue(text(update, R.id.ch_dialog_update_content).contains("Version " + version + ": fixes"));
        assertEquals("跳过更新", text(update, R.id.ch_dialog_update_cancel));
        // Skipping closes the dialog and records one ignore for this version code in UpdatePrefs.
        update.findViewById(R.id.ch_dialog_update_cancel).performClick();
        assertFalse(update.isShowing());
        assertEquals(1, UpdatePrefs.getIgnoreCount(version));

        // The heartbeat offers it again only 4 minutes after the later time.
        login(game);
        heartbeat(game.getApplication());
        // A heartbeat right after the skip shows nothing new, so the latest update dialog is still
        // the skipped instance.
        assertSame(update, latestUpdateDialog());
        // 250000 ms is 4 min 10 s, which is past the 4-minute gap of 240000 ms, so the next
        // heartbeat builds and shows a fresh dialog.
        UpdatePrefs.saveLaterTime(System.currentTimeMillis() - 250000L);
        heartbeat(game.getApplication());
        Dialog again = latestUpdateDialog();
        assertNotSame(update, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void updateDownloadsAndInstalls() {
        GameActivity game = startWithUpdate(false, false);
        // The update button starts the download, and the dialog shown next is the download
        // progress dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ch_dialog_update_btn).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        Intent install = waitForInstall(game);
        assertEquals("100%", text(download, R.id.ch_dialog_download_tv_process));
        assertEquals("/ch_mw_update/game.apk", install.getData().getPath());
        // The downloaded package stays on disk at the monitor's APK path with a nonzero size.
        assertTrue(new File(GameActivityMonitor.getInstance().getApkPath()).length() > 0);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !TestApp.backend.requests("stat/force").isEmpty();
            }
        });
        // Once the install starts, a stat/force report goes out with ty "2".
        assertEquals("2", TestApp.backend.requests("stat/force").get(0).get("ty"));

        // A package already downloaded for this version is installed at once.
        GameActivityMonitor.getInstance().startDownload(game);
        waitForInstall(game);
        // The backend saw only one package request in total, so the second startDownload reused
        // the saved file.
        assertEquals(1, TestApp.backend.requests("package/game.apk").size());
    }

    @Test
    public void forcedUpdateOnlyUpdatesOrExits() {
        startWithUpdate(true, false);
        Dialog update = latestUpdateDialog();
        assertEquals("退出游戏", text(update, R.id.ch_dialog_update_cancel));
        // expectExit passes only if the click throws TestApp.ExitException with status 0.
        expectExit(update.findViewById(R.id.ch_dialog_update_cancel));
        update.findViewById(R.id.ch_dialog_update_btn).performClick();
        // No "background" while a forced update downloads; closing asks first, then exits.
        Dialog download = ShadowDialog.getLatestDialog();
        // The whole button row, including the background button, is hidden for a forced download.
        assertEquals(View.GONE, download.findViewById(R.id.ch_dialog_btn_layout).getVisibility());
        download.findViewById(R.id.ch_dialog_download_close).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认要取消下载吗?", text(confirm, R.id.ch_dialog_alert_content));
        expectExit(confirm.findViewById(R.id.ch_dialog_alert_ok));
    }

    @Test
    public void failedDownloadRetriesAndGoesOnInBackground() {
        GameActivity game = startWithUpdate(false, false);
        login(game);
        GameActivityMonitor monitor = GameActivityMonitor.getInstance();
        String url = monitor.updateInfo.packageUrl;
        monitor.updateInfo.packageUrl = TestApp.backend.url() + "package/missing.apk";
        latestUpdateDialog().findViewById(R.id.ch_dialog_update_btn).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        // The download thread parks for a retry once it has posted its error.
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check passes only when at least one thread is named ch_mw_update and every
                // such thread is WAITING; a thread that is still running keeps the wait going.
                boolean parked = false;
                for (Thread t : Thread.getAllStackTraces().keySet()) {
                    if ("ch_mw_update".equals(t.getName())) {
                        if (t.getState() != Thread.State.WAITING) {
                            return false;
                        }
                        parked = true;
                    }
                }
                return parked;
            }
        });
        // The error text and the retry button are set by work posted to the main thread, so the
        // looper is idled before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, download.findViewById(R.id.ch_dialog_download_try).getVisibility());
        assertEquals("更新游戏包下载失败", text(download, R.id.ch_dialog_download_msg));
        // The real URL is put back before the retry click so that the resumed download succeeds.
        monitor.updateInfo.packageUrl = url;
        download.findViewById(R.id.ch_dialog_download_try).performClick();
        // The background button hides the dialog while the download goes on, and the install
        // intent still follows.
        download.findViewById(R.id.ch_dialog_download_bg).performClick();
        assertFalse(download.isShowing());
        waitForInstall(game);
    }

    @Test
    public void updateAsksForStorageOrOpensTheBrowser() {
        GameActivity game = startWithUpdate(false, true);
        Dialog update = latestUpdateDialog();
        // Storage is denied just before the click, so the update button asks for the permission in
        // an alert instead of downloading.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.ch_dialog_update_btn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("读写手机存储权限被禁止,需要您前往设置页面进行授权", shadowOf(ask).getMessage().toString());
        // The negative button leads to the app-details settings screen; idling runs the start that
        // it posts.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(game).getNextStartedActivity().getAction());

        // jump_to_web: the package address opens in the browser, nothing is downloaded.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        update.findViewById(R.id.ch_dialog_update_btn).performClick();
        Intent web = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(GameActivityMonitor.getInstance().updateInfo.packageUrl, web.getDataString());
        // No request for the package reached the backend, which proves nothing was downloaded.
        assertTrue(TestApp.backend.requests("package/game.apk").isEmpty());
    }

    static void expectExit(View button) {
        try {
            // This click must throw; reaching fail means the app was not ended.
            button.performClick();
            fail("no exit");
        } catch (TestApp.ExitException e) {
            assertEquals(0, e.status);
        }
    }
}
