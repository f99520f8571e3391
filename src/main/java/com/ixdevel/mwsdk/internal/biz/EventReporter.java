/*
 * Sends one structured event to "event/index" as a one-shot task. The request combines EventBean
 * fields, UserExtraData role fields, fixed Android platform markers and the androidId when a base
 * context exists. execute snapshots the request data into requestJson just before sending. On
 * failure that snapshot is saved through EventCache, whose later upload posts to the same
 * "event/index" path. The success handler does nothing.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.EventBean;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;

import org.json.JSONObject;

public class EventReporter implements ActiveTask, IRequestListener {
    private EventBean eventBean;
    private UserExtraData userExtraData;
    /**
     * Stays null until execute runs, so a failure reported before then saves nothing.
     */
    private JSONObject requestJson;

    public EventReporter(EventBean eventBean,UserExtraData userExtraData) {
        this.eventBean = eventBean;
        this.userExtraData = userExtraData;
    }

    @Override
    public void execute() {
        Params params = new Params();
        params.setUrl("event/index");
        params.setAppInfo();
        params.setChUserInfo();
        params.setKV("eventId", eventBean.getEventId());
        params.setKV("eventName", eventBean.getEventName());
        params.setKV("stageId", eventBean.getStageId());
        params.setKV("stageName", eventBean.getStageName());
        params.setKV("eventDesc", eventBean.getEventDesc());
        params.setKV("eventTypeId", eventBean.getEventTypeId());
        params.setKV("eventTypeName", eventBean.getEventTypeName());
        params.setKV("eventStatus", eventBean.getEventStatus());
        params.setKV("forwardEventId", eventBean.getForwardEventId());
        params.setKV("eventOccurTime", eventBean.getEventOccurTime());
        params.setKV("eventExt", eventBean.getEventExt());

        params.setKV("cpRoleId", userExtraData.getRoleID());
        params.setKV("cpServerId", userExtraData.getServerID());
        params.setKV("cpServername", userExtraData.getServerName());
        params.setKV("roleName", userExtraData.getRoleName());
        params.setKV("roleLevel", userExtraData.getRoleLevel());
        params.setKV("roleVipLevel", userExtraData.getVipLevel());
        params.setKV("combatPower", userExtraData.getPower());
        params.setKV("roleExt", userExtraData.getExtra());

        params.setKV("sysType", "Android");
        params.setKV("platform", "1");
        params.setKV("apps", "");
        Context context = CHPlatform.getInstance().getBaseContext();
        if (context != null) {
            params.setKV("ai", DeviceInfo.getAndroidId(context));
        }
        // The snapshot is taken after every field is set and before the post, so the cached copy
        // carries the same fields as the request.
        requestJson = new JSONObject(params.getData());
        HttpClient.postGetJson(params, EventReporter.this);
    }

    @Override
    public void success(Object data) {
        onEventResponse((org.json.JSONObject) data);
    }

    public void onEventResponse(JSONObject data) {
    }

    @Override
    public void failed(int error, String msg) {
        //请求失败保存
        if (requestJson != null) {
            EventCache eventCache = new EventCache(CHPlatform.getInstance().getContext());
            String json = requestJson.toString();
            // The leading comma is trimmed here and again by EventCache when it reads the file
            // back.
            if (json.startsWith(",")) json = json.substring(1);
            eventCache.saveEvent(json);
        }
    }
}
