/*
 * Collects plugin-load diagnostics in one lazily created, process-wide instance. Integer codes are
 * merged as bit flags with OR, and text fields are appended. getLoadMsg turns whatever is set into
 * "key:value&" pairs, and PluginStat.pluginLoadFail reads getLoadError.
 */
package com.weldeno.error.bury;

import android.text.TextUtils;

public class BuryHelper {
    private static final String TAG = "BuryHelper";
    /**
     * volatile lets the double-checked getInstance hand a fully built object to other threads.
     */
    private static volatile BuryHelper instance;
    private int loadError;
    private int loadEvent;
    private String loadErrorMsg = "";
    private int sdkEvent;
    private String installEvent = "";


    public static BuryHelper getInstance(){
        if(instance == null){
            synchronized (BuryHelper.class) {
                if (instance == null) {
                    instance = new BuryHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Merges with OR, so calls with 1 and then 4 leave 5; repeating a code changes nothing.
     */
    public void setLoadError(int errorCode) {
        loadError |= errorCode;
    }

    /**
     * Appends instead of replacing; a null msg appends the text "null".
     */
    public void setLoadErrorMsg(String msg) {
        this.loadErrorMsg += msg;
    }

    public void setLoadEvent(int loadEvent) {
        this.loadEvent |= loadEvent;
    }

    public void setSdkEvent(int event) {
        this.sdkEvent |= event;
    }

    public void setInstallEvent(String installEvent) {
        this.installEvent += installEvent;
    }

    /**
     * Skips zero codes and empty strings and keeps a fixed order. With loadEvent 3 and loadError 4
     * the result is "loadEvent:3&loadError:4&"; with nothing set it is "".
     */
    public String getLoadMsg() {
        StringBuilder sb = new StringBuilder();
        if(loadEvent != 0) {
            sb.append("loadEvent:").append(loadEvent).append("&") ;
        }
        if(loadError != 0) {
            sb.append("loadError:").append(loadError).append("&");
        }

        if(sdkEvent != 0) {
            sb.append("sdkEvent:").append(sdkEvent).append("&");
        }
        if(!TextUtils.isEmpty(loadErrorMsg)){
            sb.append("loadErrorMsg:").append(loadErrorMsg).append("&");
        }
        if(!TextUtils.isEmpty(installEvent)){
            sb.append("installEvent:").append(installEvent).append("&");
        }
        return sb.toString();
    }

    /**
     * Resets only the two load codes; sdkEvent and both strings keep accumulating.
     */
    public void clear() {
        loadError = 0;
        loadEvent = 0;
    }

    public int getLoadError() {
        return loadError;
    }
}
