/*
 * Tests the channel shell: ChSplashActivity opening the game and passing exit on, UpdateDialog's
 * download, pause, cancel and install flows, and ClickTimeUtil's throttle. start gets a game with
 * update data and closes the mwsdk dialog, so show's UpdateDialog is the latest dialog. click
 * moves the shadow clock 1 s before every click, so the 500 ms click limit never drops one.
 * network sets the active connection type, and reported gathers the stat/force types the server
 * got. Downloads come from TestApp.backend, or from a local HttpServer that stops halfway until a
 * latch opens.
 */
package com.ixdevel.game;

import static com.ixdevel.game.UpdateTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;
import com.ixdevel.mwsdk.internal.biz.update.UpdatePrefs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import cn.mibetia.supersdk.channel.ChSplashActivity;
import cn.mibetia.supersdk.channel.ClickTimeUtil;
import cn.mibetia.supersdk.common.config.SdkPaths;
import cn.mibetia.supersdk.ui.view.UpdateDialog;

/** The splash and callback relay, the channel shell's update dialog, ClickTimeUtil. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SuperTest {

    @Test
    public void splashOpensGameAndRelaysLaterCallbacks() {
        TestApp.start(false);
        ChSplashActivity splash = Robolectric.buildActivity(ChSplashActivity.class).setup().get();
        TestApp.grantPermissions(splash);
        // Waits, because the splash starts the game only after its asynchronous work.
        Intent next = TestApp.waitForStartedActivity(splash);
        assertEquals("com.ixdevel.game.GAME", next.getAction());
        // The splash finishes itself once the game is started.
        assertTrue(splash.isFinishing());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        // onExit reaches the game's listener, which closes the game and ends the app.
        try {
            // Button 4 ends the app. System.exit is turned into TestApp.ExitException here, so
            // reaching the catch shows the exit happened.
            game.onButton(4);
            fail("no exit");
        } catch (TestApp.ExitException expected) {
        }
        assertTrue(game.isFinishing());
    }

    /** The game with the sdkInit update data, the mwsdk's own update dialog put away. */
    private static GameActivity start() {
        GameActivity game = UpdateTest.startWithUpdate(false, false);
        // Closing it makes the next ShadowDialog.getLatestDialog return the UpdateDialog.
        ShadowDialog.getLatestDialog().dismiss();
        return game;
    }

    private static Dialog show(GameActivity game, String path, boolean force) {
        // The size is in bytes: 1572864 / 1048576 = 1.5, shown as "1.5MB".
        UpdateDialog.show(game, TestApp.backend.url() + path, 1572864, "", force, false, null);
        return ShadowDialog.getLatestDialog();
    }

    /** ClickUtil lets one click through per 500 ms. */
    private static void click(Dialog dialog, int id) {
        // One second is more than the 500 ms limit, so this click is never swallowed whatever came
        // before it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        dialog.findViewById(id).performClick();
    }

    private static void network(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type; the dialog asks for a confirm only on a mobile
        // type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Waits for at least count stat/force requests and returns their distinct ty values. The
     * TreeSet sorts them and drops duplicates, so arrival order does not matter.
     */
    private static TreeSet<String> reported(final int count) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.backend.requests("stat/force").size() >= count;
            }
        });
        TreeSet<String> types = new TreeSet<String>();
        for (Map<String, String> r : TestApp.backend.requests("stat/force")) {
            types.add(r.get("ty"));
        }
        return types;
    }

    @Test
    public void updateDialogDownloadsAndInstalls() {
        GameActivity game = start();
        network(game, ConnectivityManager.TYPE_WIFI);
        Dialog dialog = show(game, "package/game.apk", false);
        assertEquals("1.5MB", text(dialog, R.id.super_download_size_tv));
        assertTrue(text(dialog, R.id.super_content_tv).contains("fixes and improvements"));
        assertEquals("稍后更新", text(dialog, R.id.super_left_btn));
        // Right button on WiFi starts the download at once, and the button turns into pause.
        click(dialog, R.id.super_right_btn);
        assertEquals("暂停", text(dialog, R.id.super_right_btn));
        // The install intent comes only once the file is complete.
        Intent install = UpdateTest.waitForInstall(game);
        // The file is saved under super_download with the name taken from the url.
        assertEquals("/super_download/game.apk", install.getData().getPath());
        assertTrue(new File(SdkPaths.DOWNLOAD_DIR, "game.apk").isFile());
        assertEquals("正在下载：100.0%", text(dialog, R.id.super_progress_tv));
        assertEquals("立即安装", text(dialog, R.id.super_right_btn));
        // clicked, started, complete
        assertEquals("[2, 3, 5]", reported(3).toString());
    }

    @Test
    public void updateDialogLaterTipPauseCancel() throws Exception {
        GameActivity game = start();
        // Skips are counted per update version, which is the key read back below.
        String version = GameActivityMonitor.getInstance().updateInfo.versionCode;
        // On a mobile network the download waits for a confirm; "later" there closes and counts a skip.
        network(game, ConnectivityManager.TYPE_MOBILE);
        Dialog dialog = show(game, "package/game.apk", false);
        // Without storage permission it is asked for (on the game, once logged in) and the dialog
        // waits for the next click.
        UpdateTest.login(game);
        // Denied, so the first click asks for the permission instead of downloading.
        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog, R.id.super_right_btn);
        // The dialog stays on "立即更新" until the next click.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(game).getNextStartedActivity().getAction());
        assertEquals("立即更新", text(dialog, R.id.super_right_btn));
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(dialog, R.id.super_right_btn);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为移动网络，继续下载将消耗流量，是否继续？", shadowOf(confirm).getMessage().toString());
        // The negative button of the mobile-network confirm closes the dialog and counts one skip.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, UpdatePrefs.getIgnoreCount(version));

        // The tip opens the address in the browser.
        dialog = show(game, "package/game.apk", false);
        // The tip opens the download address itself.
        click(dialog, R.id.super_tip_bg);
        assertEquals(TestApp.backend.url() + "package/game.apk", shadowOf(game).getNextStartedActivity().getDataString());

        // Pause, continue, cancel, then enter the game.
        network(game, ConnectivityManager.TYPE_WIFI);
        // First click starts, second pauses, third continues.
        click(dialog, R.id.super_right_btn);
        click(dialog, R.id.super_right_btn);
        assertEquals("继续下载", text(dialog, R.id.super_right_btn));
        assertTrue(text(dialog, R.id.super_progress_tv).startsWith("已暂停："));
        click(dialog, R.id.super_right_btn);
        assertEquals("暂停", text(dialog, R.id.super_right_btn));
        // Left during a download asks for a confirm, in red, with the left button now "进入游戏".
        click(dialog, R.id.super_left_btn);
        assertEquals("取消下载后将直接进入游戏，确定要取消吗？", text(dialog, R.id.super_content_tv));
        assertEquals(Color.parseColor("#ff3049"), ((TextView) dialog.findViewById(R.id.super_content_tv)).getCurrentTextColor());
        assertEquals("进入游戏", text(dialog, R.id.super_left_btn));
        // Confirming the cancel closes the dialog and adds a second skip.
        click(dialog, R.id.super_left_btn);
        assertFalse(dialog.isShowing());
        assertEquals(2, UpdatePrefs.getIgnoreCount(version));

        // Cancel stops a running download, so what still comes is not installed; continue starts it again.
        final CountDownLatch rest = new CountDownLatch(1);
        // Port 0 picks a free port. The handler declares 16384 bytes, sends 8192, then blocks on
        // the latch, so progress stops at 8192 / 16384 = 50.0%.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ex.sendResponseHeaders(200, 16384);
                ex.getResponseBody().write(new byte[8192]);
                ex.getResponseBody().flush();
                try {
                    rest.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                ex.getResponseBody().write(new byte[8192]);
                ex.close();
            }
        });
        slow.start();
        UpdateDialog.show(game, "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow.apk", 16384, "", false, false, null);
        dialog = ShadowDialog.getLatestDialog();
        // The declared size matches the handler's 16384 bytes, so the percentage is exact.
        click(dialog, R.id.super_right_btn);
        awaitText(dialog, R.id.super_progress_tv, "正在下载：50.0%");
        // Cancel while the first half is in; the latch then releases the rest.
        click(dialog, R.id.super_left_btn);
        rest.countDown();
        // The rest still arrives, but the dialog shows paused and no slow.apk is kept.
        awaitText(dialog, R.id.super_progress_tv, "已暂停：100.0%");
        assertEquals("进入游戏", text(dialog, R.id.super_left_btn));
        assertFalse(new File(SdkPaths.DOWNLOAD_DIR, "slow.apk").exists());
        // Continue downloads again and this time reaches install.
        click(dialog, R.id.super_right_btn);
        assertEquals("/super_download/slow.apk", UpdateTest.waitForInstall(game).getData().getPath());
        slow.stop(0);
    }

    /**
     * Polls until the view's text equals expected exactly, since progress changes from download
     * threads.
     */
    private static void awaitText(final Dialog dialog, final int id, final String expected) {
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(text(dialog, id));
            }
        });
    }

    @Test
    public void updateDialogRetriesAndForcedCancelExits() {
        GameActivity game = start();
        network(game, ConnectivityManager.TYPE_WIFI);
        // The path is not served, so the download fails and the right button becomes "重试".
        final Dialog dialog = show(game, "package/missing.apk", false);
        click(dialog, R.id.super_right_btn);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "重试".equals(text(dialog, R.id.super_right_btn));
            }
        });
        assertEquals("下载中断，请检查网络后重试", text(dialog, R.id.super_progress_tv));
        // Among the first two reported types is 7, sent on the failure.
        assertTrue(reported(2).contains("7"));
        // Retrying requests the same path a second time.
        click(dialog, R.id.super_right_btn);
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestApp.backend.requests("package/missing.apk").size() == 2;
            }
        });

        Dialog forced = show(game, "package/game.apk", true);
        // A forced update offers "退出游戏" instead of "稍后更新".
        assertEquals("退出游戏", text(forced, R.id.super_left_btn));
        click(forced, R.id.super_right_btn);
        click(forced, R.id.super_left_btn);
        assertEquals("本次为必要更新，取消下载将无法进入游戏，确定要取消吗？", text(forced, R.id.super_content_tv));
        // expectExit clicks without the click helper, so the clock is moved here to get past the
        // click limit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        UpdateTest.expectExit(forced.findViewById(R.id.super_left_btn));
    }

    @Test
    public void clickTimeLetsOneClickPerThreeSeconds() throws InterruptedException {
        // The first result is not checked; the call only starts a window. An immediate second call
        // is refused, and after 3.1 s one call passes again.
        ClickTimeUtil.clickTime();
        assertFalse(ClickTimeUtil.clickTime());
        Thread.sleep(3100);
        assertTrue(ClickTimeUtil.clickTime());
        assertFalse(ClickTimeUtil.clickTime());
    }
}
