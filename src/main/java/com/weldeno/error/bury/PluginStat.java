/*
 * Sends plugin lifecycle statistics through ErrorLogReport.postPluginStat, each with a fixed type
 * code. lauch caches the SpHelper flag that canPost later returns, so canPost is only meaningful
 * after lauch has run. pluginLoadFail attaches the load error bits that BuryHelper has
 * accumulated.
 */
package com.weldeno.error.bury;

import android.content.Context;

import com.weldeno.error.ErrorLogReport;
import com.weldeno.utils.SpHelper;

public class PluginStat {
    private static final String TYPE_LAUNCH = "1001";
    private static final String TYPE_PLUGIN_LOAD_SUCCESS = "1002";
    private static final String TYPE_PLUGIN_LOAD_FAIL = "1003";
    private static final String TYPE_INIT = "1011";

    private static boolean canPost;


    public static void lauch(Context context){
        canPost = SpHelper.canPost(context);
        ErrorLogReport.getIntance().postPluginStat(TYPE_LAUNCH, "");
    }

    /**
     * Stays 0 until getLauchTime is first called, which fixes it to that wall-clock time; later
     * calls return the same value.
     */
    private static long lauchTime;
    public static long getLauchTime(){
        if(lauchTime == 0){
            lauchTime = System.currentTimeMillis();
        }
        return lauchTime;
    }

    public static void pluginLoadSuccess(){
        ErrorLogReport.getIntance().postPluginStat(TYPE_PLUGIN_LOAD_SUCCESS, "");
    }

    public static void pluginLoadFail(){

        // Sends the decimal form of the OR-merged code, for example "5" after codes 1 and 4 were
        // set.
        ErrorLogReport.getIntance().postPluginStat(TYPE_PLUGIN_LOAD_FAIL, String.valueOf(BuryHelper.getInstance().getLoadError()));
    }

    public static void init(){
        ErrorLogReport.getIntance().postPluginStat(TYPE_INIT, "");
    }

    public static void customPost(String type, String value) {
        ErrorLogReport.getIntance().postPluginStat(type, value);
    }

    public static boolean canPost() {
        return canPost;
    }
}
