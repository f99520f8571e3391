/*
 * Gives every IActivityCallback hook an empty body. A plugin extends this class, overrides only
 * the hooks it needs, and the rest do nothing.
 */
package com.ixdevel.mwsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * 空实现，按需覆盖
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    /**
     * Only the intent is passed, not the activity. An override that needs the activity must keep
     * it from an earlier hook such as onCreate.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * This is empty, so a plugin that starts an activity for a result must override it to see the
     * reply.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onBackPressed() {

    }
}
