/*
 * Sends posts through OkHttpManager and builds signed, encoded request bodies. getWebData passes a
 * Params map to getBodyParameter. That method sorts the map into a key=value string and signs it
 * with the channel app key. It then adds the signature to the map and returns the map as
 * Base64-encoded JSON.
 */
package com.ixdevel.mwsdk.internal.biz.http;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.http.callback.OkHttpManager;
import com.ixdevel.mwsdk.utils.HashUtil;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();

    public static void postGetJson(Params params, IRequestListener<JSONObject> iRequestListener) {
        OkHttpManager.getInstance().post(params, iRequestListener);
    }

    public static SyncResponse<JSONObject> postSyncJson(Params params) {
        return OkHttpManager.getInstance().postSync(params);
    }

    public static String getBodyParameter(Map<String, String> params) {
        String paramStr = convertMapToString(params);
        LogUtil.debugLog(TAG, "post: params_" + paramStr);
        // This writes into the caller's map, so the map must be mutable. "sn" is added after
        // paramStr was built, so the signature does not cover itself.
        params.put("sn", signAppKey(paramStr));
        return HashUtil.encodeBase64(new JSONObject(params).toString());
    }

    private static String signAppKey(String params) {
        // The digest covers the sorted string followed directly by the app key. Locale.ENGLISH
        // keeps the upper-casing of hex letters independent of the device locale.
        return HashUtil.md5(params + CHPlatform.getInstance().getChannelInfo().getAppKey()).toUpperCase(Locale.ENGLISH);
    }

    /**
     * Joins the entries as key=value pairs sorted by key, separated by '&'.
     */
    private static String convertMapToString(Map<String, String> map) {
        // A null or empty map yields "". For example, {b=2, a=1} becomes "a=1&b=2".
        String ret = "";
        if (map != null && map.size() != 0) {
            StringBuilder sb = new StringBuilder();
            Object[] keyArr = map.keySet().toArray();
            Arrays.sort(keyArr);
            for (int i = 0, size = keyArr.length; i < size; i++) {
                if (i != 0) {
                    sb.append("&");
                }
                sb.append(keyArr[i]).append("=").append(map.get(keyArr[i]));
            }
            ret = sb.toString();
        }
        return ret;
    }

    public static String getWebData(Params params) {
        return getBodyParameter(params.getData());
    }
}
