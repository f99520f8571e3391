/*
 * Handles web commands passed as JSON strings; only the function name "open_chmw_browser" is
 * recognised. executeCommand rate-limits calls, then asks the sdk/customWap endpoint for a URL
 * using the given params code and the current user and role data. It reports a JSON status to the
 * listener and opens the URL in an external browser with game, channel and user ids appended. For
 * some channel ids the channel plugin is first asked for extra data, which is added as a data
 * parameter. All state is static and shared by every caller.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISpecialListener;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.plugin.UserRouter;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCommandController {
    private static String baseUrl;
    private static UserExtraData userData;
    /**
     * Time of the last accepted executeCommand call; 0 means no call has been accepted yet.
     */
    private static long lastCallTime;

    public static void setBaseUrl(String baseUrl) {
        // Null or empty values are ignored and keep the previous URL.
        if (!TextUtils.isEmpty(baseUrl)) {
            WebCommandController.baseUrl = baseUrl;
        }
    }

    public static void setUserData(UserExtraData userData) {
        WebCommandController.userData = userData;
    }

    /**
     * Malformed JSON is logged and gives false rather than an exception.
     */
    public static boolean isSupported(String params) {
        LogUtil.d("WebCommandCtrl", "isSupport", params);
        try {
            JSONObject json = new JSONObject(params);
            String functionName = json.optString("function_name");
            return "open_chmw_browser".equals(functionName);
        } catch (Exception e) {
            LogUtil.e(e, "WebCommandCtrl");
        }
        return false;
    }

    public static void executeCommand(String params, ISpecialListener listener) {
        LogUtil.d("WebCommandCtrl", "executeCommand", params, listener);
        long current = System.currentTimeMillis();
        // With a previous call at 10000 ms, a call at 11500 is rejected with error(1000) and one
        // at 12000 is accepted; rejected calls do not move lastCallTime.
        if (lastCallTime != 0 && current >= lastCallTime && current - lastCallTime < 2000) {
            LogUtil.e("WebCommandCtrl", "executeCommand 频繁调用");
            if (listener != null) {
                String error = buildResponse(false, "error(1000)");
                listener.onResult(error);
            }
            return;
        }
        // Updated before parsing, so even an invalid command starts a new 2-second window.
        lastCallTime = current;
        // error(1001) is the reply for malformed JSON or an unrecognised function name.
        String error = buildResponse(false, "error(1001)");
        try {
            JSONObject json = new JSONObject(params);
            String functionName = json.optString("function_name");
            if ("open_chmw_browser".equals(functionName)) {
                requestCustomWap(json, listener);
                // requestCustomWap reports its own result, so the fallback error below must be
                // skipped.
                return;
            }
        } catch (Exception e) {
            LogUtil.e(e, "WebCommandCtrl");
        }
        if (listener != null) {
            listener.onResult(error);
        }
    }

    private static void requestCustomWap(JSONObject json, final ISpecialListener listener) throws JSONException {

        String scode = json.optString("params");
        // A missing or empty "params" value is answered with error(1002), and no request is sent.
        if (TextUtils.isEmpty(scode)) {
            String error = buildResponse(false, "error(1002)");
            if (listener != null) {
                listener.onResult(error);
            }
            return;
        }

        Params params = new Params();
        params.setUrl("sdk/customWap");
        params.setKV("scode", scode);
        params.setKV("pfuid", InternalConfig.getInstance().getUserId());
        params.setChUserInfo();
        // Server and role fields are sent only after setUserData has supplied data.
        if (userData != null) {
            params.setKV("cpsid", userData.getServerID());
            params.setKV("cpsn", userData.getServerName());
            params.setKV("cprid", userData.getRoleID());
            params.setKV("rn", userData.getRoleName());
            params.setKV("rl", userData.getRoleLevel());
        }

        HttpClient.postGetJson(params, new IRequestListener() {
            @Override
            public void success(Object o) {
                JSONObject result = (JSONObject) o;
                handleResponse(result);
            }

            public void handleResponse(JSONObject result) {

                if (result != null) {
                    String url = result.optString("url");
                    if (!TextUtils.isEmpty(url)) {
                        String state = buildResponse(true, "success");
                        if (listener != null) {
                            listener.onResult(state);
                        }
                        // The listener hears success before the browser is opened, so a later
                        // failure to open it is not reported to the listener.
                        openUrl(url);
                        return;
                    }
                }
                // A null result, or one without a url, is reported as failure code 1003 with an
                // empty message.
                failed(1003, "");
            }

            @Override
            public void failed(int code, String msg) {
                String state = buildResponse(false, "error(" + code + ")");
                if (listener != null) {
                    listener.onResult(state);
                }
            }
        });
    }

    static void openUrl(final String url) {
        String channelUserId = InternalConfig.getInstance().getChannelUserId();
        if (TextUtils.isEmpty(channelUserId)) channelUserId = "";
        // Without channel info, both ids fall back to 0.
        int gameId = InternalConfig.getInstance().getChannelInfo() != null ? InternalConfig.getInstance().getChannelInfo().getAppId() : 0;
        int channelId = InternalConfig.getInstance().getChannelInfo() != null ? InternalConfig.getInstance().getChannelInfo().getChannelId() : 0;
        LogUtil.d("WebCommandCtrl", "channelId", channelId, "gameId", gameId, "userId", channelUserId);
        final String query = "chmw_gameId=" + gameId + "&chmw_channelId=" + channelId + "&chmw_userId=" + channelUserId;
        // Channel ids 1016, 1017 and 1101 go through sendWdata to fetch extra data first; all
        // others open at once with no data parameter.
        if (channelId == 1016 || channelId == 1017 || channelId == 1101) {
            sendWdata(url, query);
        } else {
            String real = appendParams(url, query, "");
            openByBrowser(CHPlatform.getInstance().getBaseContext(), real);
        }
    }

    private static void sendWdata(final String url, final String query) {
        // 先通过渠道插件获取附加数据，再打开浏览器
        JSONObject specialParams = new JSONObject();
        try {
            specialParams.put("function_name", "weldeno_wdata");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The browser is opened inside the callback, so nothing opens unless the plugin calls
        // onResult.
        UserRouter.getInstance().specialEvent2(specialParams.toString(), new ISpecialListener() {
            public void onResult(String result) {
                String real = appendParams(url, query, result);
                openByBrowser(CHPlatform.getInstance().getBaseContext(), real);
            }
        });
    }


    /**
     * Returns false instead of throwing when starting the activity fails, for example when no app
     * can handle the URL.
     */
    private static boolean openByBrowser(Context context, String url) {
        LogUtil.d("WebCommandCtrl", "openByBrowser", url);
        boolean ok;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            // NEW_TASK is required by Android when starting an activity from a non-Activity
            // context such as the base context passed here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            ok = true;
        } catch (Exception e) {
            LogUtil.e(e, "WebCommandCtrl");
            ok = false;
        }
        return ok;
    }

    private static String buildResponse(boolean success, String message) {

        JSONObject json = new JSONObject();
        try {
            // "200" marks success and "201" failure, both as strings, for example
            // {"code":"201","msg":"error(1002)"}.
            json.put("code", success ? "200" : "201");
            json.put("msg", message);
        } catch (Exception e) {
            // ignored
        }
        return json.toString();

    }

    /**
     * With query "q": "a.com/p" gives "a.com/p?q", "a.com/p?x=1" gives "a.com/p?x=1&q", and
     * "a.com/p?x=1&" gives "a.com/p?x=1&q". Non-empty data is appended as "&data=" without URL
     * encoding.
     */
    static String appendParams(String url, String query, String data) {
        String real;
        if (url.contains("?")) {
            if (url.endsWith("&")) {
                real = url + query;
            } else {
                real = url + "&" + query;
            }
        } else {
            real = url + "?" + query;
        }
        if (!TextUtils.isEmpty(data)) {
            real += "&data=" + data;
        }
        return real;
    }
}
