/*
 * Drives the whole app under Robolectric. TestApp.startToGame brings it to the game screen. Each
 * step then clicks the button tagged with that step's index and waits until the game logs a
 * result. Filtered logs are printed and cleared after every step. An ExitException from a click
 * ends the run.
 */
package com.ixdevel.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (README): the backend stand-in, then the app as Android starts it, up to the example
 * game screen, which then logs in, enters the game, pays, logs out, switches account and exits.
 * Prints every callback the game and the splash get. Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {
    @Test
    public void run() {
        final GameActivity game = TestApp.startToGame();
        System.out.println("backend stand-in at " + TestApp.backend.url());
        print();
        // Order matters: index i is the view tag of the button for steps[i].
        String[] steps = {"login", "pay", "logout", "switchLogin", "exit"};
        for (int i = 0; i < steps.length; i++) {
            System.out.println("> " + steps[i]);
            try {
                ((ViewGroup) game.getWindow().getDecorView().findViewById(android.R.id.content))
                        .getChildAt(0).findViewWithTag(i).performClick();
            } catch (TestApp.ExitException e) {
                print();
                System.out.println("  the app ended (" + e.getMessage() + ")");
                return;
            }
            // Returns once the game logs anything under its tag, which depends on print having
            // cleared the earlier entries.
            TestApp.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !ShadowLog.getLogsForTag(GameActivity.TAG).isEmpty();
                }
            });
            idleSecond();
            print();
        }
    }

    /**
     * Keeps draining the main looper for one wall-clock second, so work posted by callbacks runs
     * before printing.
     */
    private static void idleSecond() {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void print() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // && binds tighter than ||, so the INFO check applies only to the game tag;
            // SdkCallback entries and init results print at any level.
            if (item.type == Log.INFO && GameActivity.TAG.equals(item.tag)
                    || "SdkCallback".equals(item.tag) || item.msg.contains("onInitResult:")) {
                System.out.println("  " + item.tag + ": " + item.msg);
            }
        }
        ShadowLog.clear();
    }
}
