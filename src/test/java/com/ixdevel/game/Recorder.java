/*
 * Acts as the game's SDK listener in tests: each ISdkEventListener callback is appended to events
 * as one short line, such as "login <uid>" or "result <code>,<status>". Tests compare the whole
 * list or call await, which polls through TestApp.waitFor (idling the main looper) until a line
 * with the given prefix is present. field is a shared reflection helper that reads private fields
 * of SDK objects, so tests can change plugin config in place.
 */
package com.ixdevel.game;

import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The game's side in tests: keeps every SDK callback as a short line, in order. */
public final class Recorder implements ISdkEventListener {
    /**
     * Public and mutable; tests read it, compare it and clear it between phases.
     */
    public final List<String> events = new ArrayList<>();

    /** Waits for the first callback that starts with prefix and returns it. */
    public String await(final String prefix) {
        // A one-element array lets the anonymous Callable hand the match back, since it can only
        // capture final locals.
        final String[] found = new String[1];
        TestApp.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans from the start on every poll, so it returns the earliest match, including
                // one recorded before await was called.
                for (String event : events) {
                    if (event.startsWith(prefix)) {
                        found[0] = event;
                        return true;
                    }
                }
                return false;
            }
        });
        // Not null here, because waitFor fails the test on timeout instead of returning.
        return found[0];
    }

    /** A private field that a test steers (the plugin config, the loaded channel plugin). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Class<?> owner, Object target, String name) throws Exception {
        // Looks only in owner itself, not its superclasses; pass a null target for a static field.
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong T shows up only where the caller uses the value.
        return (T) f.get(target);
    }

    @Override
    public void onResult(int code, int status, String data) {
        events.add("result " + code + "," + status);
    }

    @Override
    public void onLoginResult(LoginResult r) {
        // Success records the SDK user id; failure records the error code, as in "login -1".
        events.add("login " + (r.isSuccess() ? r.sdkUserId : String.valueOf(r.getErrorCode())));
    }

    @Override
    public void onSwitchLogin(LoginResult r) {
        events.add("switch " + r.isSuccess());
    }

    @Override
    public void onLogout() {
        events.add("logout");
    }

    @Override
    public void onPayResult(PayResult r) {
        events.add("pay " + r.isSuccess());
    }

    @Override
    public void onInitResult(InitResult r) {
        events.add("init " + r.success);
    }

    @Override
    public void onExit() {
        events.add("exit");
    }
}
