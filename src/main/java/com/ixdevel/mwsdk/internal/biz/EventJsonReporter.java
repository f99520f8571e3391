/*
 * Posts a caller-supplied event JSON string, together with the current role fields, to
 * "event/json" as a one-shot task. execute builds the request from app info, user info, the
 * UserExtraData role, the InternalConfig user id and, when the platform has a base context, the
 * androidId. Both callbacks do nothing, so unlike EventReporter a failed send is not cached and is
 * dropped.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;

import org.json.JSONObject;

public class EventJsonReporter implements ActiveTask, IRequestListener {
    private String eventJson = "";
    private UserExtraData userExtraData;

    public EventJsonReporter(String eventJson,UserExtraData userExtraData) {
        this.eventJson = eventJson;
        this.userExtraData = userExtraData;
    }

    @Override
    public void execute() {
        Params params = new Params();
        params.setUrl("event/json");
        params.setAppInfo();
        params.setChUserInfo();
        // The event JSON is sent as a single string value rather than merged into the request
        // fields.
        params.setKV("eventJson",eventJson);
        params.setKV("cpRoleId", userExtraData.getRoleID());
        params.setKV("cpServerId", userExtraData.getServerID());
        params.setKV("cpServername", userExtraData.getServerName());
        params.setKV("roleName", userExtraData.getRoleName());
        params.setKV("roleLevel", userExtraData.getRoleLevel());
        params.setKV("roleVipLevel", userExtraData.getVipLevel());
        params.setKV("combatPower", userExtraData.getPower());
        params.setKV("roleExt", userExtraData.getExtra());
        params.setKV("pfuid", InternalConfig.getInstance().getUserId());
        params.setKV("apps", "");
        Context context = CHPlatform.getInstance().getBaseContext();
        // Without a base context the "ai" field is left out. Otherwise getAndroidId may generate
        // and store an id on its first call.
        if (context != null) {
            params.setKV("ai", DeviceInfo.getAndroidId(context));
        }
        HttpClient.postGetJson(params, EventJsonReporter.this);
    }

    @Override
    public void success(Object data) {
        onEventJsonResponse((org.json.JSONObject) data);
    }
    public void onEventJsonResponse(JSONObject data) {

    }

    @Override
    public void failed(int error, String msg) {
    }
}
