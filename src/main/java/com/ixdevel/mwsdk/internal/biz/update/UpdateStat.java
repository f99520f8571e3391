/*
 * Sends a report to the stat/force endpoint with the given type and version, without waiting for
 * or handling the reply.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.LogUtil;

/**
 * 强更统计
 */
public class UpdateStat {

    /**
     * @param type    统计类型
     * @param version 版本号
     */
    public static void reportForceStat(int type, String version) {
        LogUtil.d("UpdateStat", "buryData", type, version);
        Params params = new Params();
        params.setUrl("stat/force");
        params.setVersionCode();
        params.setKV("ty", type);
        params.setKV("sdkv", version);
        // No callback is passed, so the response is not used here.
        HttpClient.postGetJson(params, null);
    }
}
