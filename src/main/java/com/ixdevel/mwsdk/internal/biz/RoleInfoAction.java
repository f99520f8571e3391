/*
 * Reports a player's role to the backend on game entry and relays the outcome to plugins and the
 * caller. Only data type 2 sends a request; its reply stores the session id, forwards the role to
 * plugins through enterGame, reports code 32 to the listener and registers the heartbeat. A type 1
 * result maps to code 31. On failure plugins still get enterGame before the failure is reported.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * 动作：服务器上报
 */
public class RoleInfoAction implements ActiveTask, IRequestListener {

    //上报数据 角色信息
    private UserExtraData userExtraData;
    //结果回调
    private ISdkEventListener listener;

    public RoleInfoAction(UserExtraData userExtraData, ISdkEventListener listener) {
        this.userExtraData = userExtraData;
        this.listener = listener;
    }

    @Override
    public void execute() {
        int type = userExtraData.getDataType();
        //请求服务器上报
        Params params = new Params();
        // Types other than 2 send nothing, so no callback reaches the listener from this action.
        if (type == 2) {
            params.setKV("rl", userExtraData.getRoleLevel());
            params.setKV("cpsn", userExtraData.getServerName());
            params.setAppInfo();
            params.setUrl("game/enterGame");
            params.setKV("pfuid", InternalConfig.getInstance().getUserId());
            params.setKV("cpsid", userExtraData.getServerID());
            params.setKV("cpsn", userExtraData.getServerName());
            params.setKV("cprid", userExtraData.getRoleID());
            params.setKV("rn", userExtraData.getRoleName());
            params.setKV("oaid", InternalConfig.getInstance().getOAID());
            params.setChUserInfo();
            HttpClient.postGetJson(params, this);
        }
    }

    @Override
    public void success(Object data) {
        JSONObject jobj = (JSONObject) data;
        onRoleInfoSuccess(jobj);
    }

    public void onRoleInfoSuccess(JSONObject data) {
        LogUtil.debug("RoleInfoAction", "onResult success", userExtraData, data);
        if (null != data) {
            String customUrl = data.optString("custom_h5");
            WebCommandController.setBaseUrl(customUrl);
        }
        int type = userExtraData.getDataType();
        if (type == 1) {
            listener.onResult(31, 1, "creat role success");
        } else if (type == 2) {
            String createRoleUserDataJsonStr = null;
            if (null != data) {
                String ssId = data.optString("ssid");
                InternalConfig.getInstance().setSsId(ssId);
                String createRole = data.optString("create_role");
                // optString gives an empty string when "create_role" is absent, so only the exact
                // string "1" triggers the substitution.
                if ("1".equals(createRole)) {
                    JSONObject jobj = new JSONObject();
                    try {
                        jobj.put("create_role", 1);
                        createRoleUserDataJsonStr = jobj.toString();
                    } catch (Exception e) {
                        LogUtil.e(e, "RoleInfoAction", "createRole");
                    }
                }
            }
            if (!TextUtils.isEmpty(createRoleUserDataJsonStr)) {
                //临时转换
                String oriExtra = userExtraData.getExtra();
                LogUtil.d("RoleInfoAction", "userData extra", oriExtra, createRoleUserDataJsonStr);
                // The extra is swapped only for this enterGame call and restored right after, so
                // plugins see {"create_role":1} while the object keeps its own extra afterwards.
                userExtraData.setExtra(createRoleUserDataJsonStr);
                LogUtil.d("RoleInfoAction", "userData internalExtra", userExtraData.getExtra());
                PluginDispatcher.getInstance().enterGame(userExtraData);
                //复原
                userExtraData.setExtra(oriExtra);
                LogUtil.d("RoleInfoAction", "userData extra", userExtraData.getExtra());
            } else {
                PluginDispatcher.getInstance().enterGame(userExtraData);
            }
            // Reported after plugins get the role and before the heartbeat starts.
            listener.onResult(32, 1, "enter game success");
            //开启心跳上报
            HeartBeatRegistrar.registerHeartBeat(CHPlatform.getInstance().getBaseContext(), userExtraData);
        }
    }

    @Override
    public void failed(int code, String msg) {
        LogUtil.error("RoleInfoAction", "onResult failed", userExtraData, code, msg);
        int type = userExtraData.getDataType();
        if (type == 1) {
            listener.onResult(31, 0, "creat role failed");
        } else if (type == 2) {
            // Plugins still get enterGame with the unmodified data, but no heartbeat is
            // registered.
            PluginDispatcher.getInstance().enterGame(userExtraData);
            listener.onResult(32, 0, "enter game failed");
        }
    }
}
