package com.ixdevel.mwsdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络回调工具
 *
 */
public class ResponseUtil {

    /**
     * 拿到Resp的code值
     *
     * @param jsonObject 成功返回的json
     */
    public static int getCode(JSONObject jsonObject) {
        return getInt(jsonObject, "code");
    }

    /**
     * 拿到msg的值
     *
     * @param jsonObject 成功返回的json
     */
    public static String getMsg(JSONObject jsonObject) {
        return getString(jsonObject, "msg");
    }

    /**
     * 拿到data对象的值
     *
     * @param jsonObject 成功返回的json
     */
    public static JSONObject getData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        Object dataObject = jsonObject.opt("data");
        // An empty array under "data" means no data and maps to null, as does a missing key.
        if (dataObject instanceof JSONArray) {
            if (((JSONArray) dataObject).length() == 0) {
                return null;
            }
        }

        // Any other value that is not an object maps to null too.
        return jsonObject.optJSONObject("data");
    }

    /**
     * jsonObject 获取 key 对应的 value string 值
     *
     * @param jsonObject json对象
     * @param key        目标key
     */
    public static String getString(JSONObject jsonObject, String key) {
        // A missing key or a null object gives "", never null.
        return jsonObject == null ? "" : jsonObject.optString(key, "");
    }

    public static int getInt(JSONObject jsonObject, String key) {
        // A missing or non-numeric value gives 0, the same as a real code 0.
        return jsonObject == null ? 0 : jsonObject.optInt(key);
    }
}
