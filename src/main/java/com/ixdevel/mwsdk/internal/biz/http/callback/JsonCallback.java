/*
 * Turns a raw response body into callbacks on RequestCallback. The body is parsed as JSON, and a
 * parse failure becomes a failure with code -4. A status code of 200 unwraps the data object into
 * the JSONObject onSuccess. Any other code is passed to onFailure together with the server's
 * message.
 */
package com.ixdevel.mwsdk.internal.biz.http.callback;

import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.ResponseUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonCallback extends RequestCallback<JSONObject> {

    public JsonCallback(Params params, IRequestListener<JSONObject> iRequestListener) {
        super(params, iRequestListener);
    }

    @Override
    public void onSuccess(String result) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.debugLog("JsonCallBack", "onSuccess: " + "JSONException:" + e.getMessage() + ", result_" + result);
            // jsonObject stays null after this, so the checks below are skipped and only this one
            // failure is reported.
            onFailure(-4, "未知错误(112)");
        }

        // With no listener, a well-formed response triggers neither callback, while a parse
        // failure above still calls onFailure.
        if (jsonObject != null && listener != null) {
            int code = ResponseUtil.getCode(jsonObject);
            String message = ResponseUtil.getMsg(jsonObject);
            if (code != 200) {
                onFailure(code, message);
            } else {
                JSONObject data = ResponseUtil.getData(jsonObject);
                onSuccess(data);
            }
        }
    }

}
