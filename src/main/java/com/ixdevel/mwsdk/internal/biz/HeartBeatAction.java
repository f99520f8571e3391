/*
 * Posts one heartbeat to "stat/heartBeat" and routes the reply. The request carries the user and
 * session ids, role fields, battery level, gyroscope string, OAID and the PayByHeart status, plus
 * app and user info. A reply with a non-empty "order_amt" is passed whole to PluginDispatcher.pay.
 * Any other non-null reply hands its "pay_heart" object to PayByHeart.onCall. Failures and null
 * replies do nothing, and this class schedules no further beats.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.biz.pay.PayByHeart;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.DeviceUtil;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

public class HeartBeatAction {

    public static void postHeartBeat(UserExtraData data) {

        Params params = new Params();
        params.setUrl("stat/heartBeat");
        params.setKV("pfuid", InternalConfig.getInstance().getUserId());
        params.setKV("cpsid", data.getServerID());
        params.setKV("cprid", data.getRoleID());
        params.setKV("rn", data.getRoleName());
        params.setKV("rl", data.getRoleLevel());
        params.setKV("ssid", InternalConfig.getInstance().getSsId());
        // The battery level is appended to an empty string so it is sent as text.
        params.setKV("pow", DeviceUtil.getBatteryLevel(CHPlatform.getInstance().getContext()) + "");
        // The "la" and "lg" keys are always sent empty.
        params.setKV("la", "");
        params.setKV("lg", "");
        params.setKV("xyz", InternalConfig.getInstance().getGyroscopeString());
        params.setKV("oaid", InternalConfig.getInstance().getOAID());
        params.setAppInfo();
        params.setChUserInfo();
        // Set after setAppInfo and setChUserInfo, so if either of those writes "isfa", this value
        // replaces it.
        params.setKV("isfa", PayByHeart.getInstance().getStatus());

        HttpClient.postGetJson(params, new IRequestListener() {
            @Override
            public void success(Object data) {
                onHeartBeatResponse((org.json.JSONObject) data);
            }

            @Override
            public void failed(int error, String msg) {

            }

            public void onHeartBeatResponse(JSONObject dataObject) {
                if(dataObject != null)
                {
                    LogUtil.d("HeartBeatAction","heartBeat",dataObject);
                    if(!TextUtils.isEmpty(dataObject.optString("order_amt",""))) {
                        LogUtil.d("HeartBeatAction","dataPlugin Pay",dataObject);
                        PluginDispatcher.getInstance().pay(dataObject);
                    } else {
                        // optJSONObject returns null when "pay_heart" is absent or not an object,
                        // so onCall can receive null.
                        JSONObject payCall = dataObject.optJSONObject("pay_heart");
                        PayByHeart.getInstance().onCall(payCall);
                    }
                }
            }
        });
    }
}
