package com.ixdevel.mwsdk.internal.biz.update;

import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.LogUtil;

/**
 * 强更统计
 */
public class UpdateStat {

    /**
     * @param ty  统计类型
     * @param ver 版本号
     */
    public static void reportForceStat(int ty, String ver) {
        LogUtil.d("UpdateStat", "buryData", ty, ver);
        Params params = new Params();
        params.setUrl("stat/force");
        params.setVersionCode();
        params.setKV("ty", ty);
        params.setKV("sdkv", ver);
        HttpClient.postGetJson(params, null);
    }
}
