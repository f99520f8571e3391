/*
 * Stand-in for the RePlugin plugin framework's host callbacks (com.qihoo360.replugin.RePluginCallbacks).
 * Written from this project's calls only. Not the real library.
 */
package com.qihoo360.replugin;

import android.content.Context;
import android.content.Intent;

/**
 * Questions the framework asks the host. The defaults answer "not handled".
 */
public class RePluginCallbacks {
    protected final Context context;

    public RePluginCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Asked when an activity of a plugin that is not there is started. Returns whether the host
     * handled it.
     */
    public boolean onPluginNotExistsForActivity(Context context, String plugin, Intent intent, int process) {
        return false;
    }
}
