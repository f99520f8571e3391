/*
 * Stand-in for the RePlugin plugin framework's internal helpers (com.qihoo360.replugin.RePluginInternal).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin;

import android.content.Context;

public class RePluginInternal {

    /**
     * The host application given to RePlugin.App.attachBaseContext, or null before that.
     */
    public static Context getAppContext() {
        return RePlugin.App.application;
    }
}
