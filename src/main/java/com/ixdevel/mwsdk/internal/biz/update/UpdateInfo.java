/*
 * Holds update details parsed from a server JSON object, with a check that a download URL and
 * version are present.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import android.text.TextUtils;

import org.json.JSONObject;

/***
 * 更改提示信息
 */
public class UpdateInfo {
    public int forceFlag;// 1：强制更新 0:非强制更新
    public String packageUrl;// 更新包下载地址
    public int jumpToWeb;
    public String notice;
    public String description;// 升级描述
    public String versionCode;
    public long timestamp;

    public static UpdateInfo parse(JSONObject object) {
        UpdateInfo info = new UpdateInfo();
        // foty 为 0 时强制升级
        int update = object.optInt("update");
        // When update is absent or 0, every field keeps its default, and isValid then reports
        // false because packageUrl and versionCode are null.
        if (update != 0) {
            info.jumpToWeb = object.optInt("jump_to_web");
            info.packageUrl = object.optString("package_addr", "");
            // optInt yields 0 for a missing foty, so an absent key also counts as a forced update.
            info.forceFlag = object.optInt("foty") == 0 ? 1 : 0;
            info.description = object.optString("fode", "");
            info.notice = object.optString("gana", "");
            info.versionCode = object.optString("sdkv", "");
            info.timestamp = object.optLong("pasi");
        }
        return info;
    }

    public boolean isForceUpdate() {
        return forceFlag == 1;
    }

    public String toString() {
        return "updateUrl:" + packageUrl + "_forceUpdate:" + forceFlag + "_versionCode" + versionCode;
    }

    public boolean isValid() {
        // TextUtils.isEmpty treats null and empty alike, so both fields must be non-empty.
        return !TextUtils.isEmpty(packageUrl) && !TextUtils.isEmpty(versionCode);
    }
}
