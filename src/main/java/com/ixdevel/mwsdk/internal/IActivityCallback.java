/*
 * Declares the activity lifecycle, result and back-press hooks that a plugin can receive. Each one
 * mirrors the Activity callback of the same name.
 */
package com.ixdevel.mwsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity生命周期回调，由 SdkEventManager 分发给插件
 */
public interface IActivityCallback {

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    /**
     * Only the new intent is passed, with no activity.
     */
    void onNewIntent(Intent intent);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onConfigurationChanged(Configuration newConfig);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * The method returns void, so an implementation can only see the back press; it cannot consume
     * it.
     */
    void onBackPressed();
}
