/*
 * Completes a login: a successful channel login result is saved and sent to the backend, with a
 * loading dialog shown until the reply, while a failed one goes straight to failed. The reply
 * stores the user id and name, may trigger plugin registration, and ends with the listener
 * receiving the original result; any failure gives the listener a new failed result instead.
 */
package com.ixdevel.mwsdk.internal.biz;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.internal.LoadingDialog;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * 动作：登录
 */
public class LoginAction implements ActiveTask, IRequestListener {

    //登录结果，包含了用户id和其他信息
    private LoginResult loginResult;
    //结果回调
    private ISdkEventListener listener;

    public LoginAction(LoginResult loginResult, ISdkEventListener listener) {
        this.loginResult = loginResult;
        this.listener = listener;
    }

    @Override
    public void execute() {
        LogUtil.d("LoginAction", "exe");
        // A failed channel login sends no request and shows no dialog, yet failed still calls
        // LoadingDialog.stop.
        if (loginResult.isSuccess()) {
            //保存登录信息
            InternalConfig.getInstance().setLoginResult(loginResult);
            //发送登录后台请求
            Params params = new Params();
            params.setUrl("login/userLogin");
            //渠道用户id
            params.setKV("pfuid", loginResult.sdkUserId);
            //用户带入的信息
            params.setKV("ext", loginResult.extensionJson);
            //oaid信息
            params.setKV("oaid", InternalConfig.getInstance().getOAID());
            params.setAppInfo();
            HttpClient.postGetJson(params, this);
            // Started after the request is posted; both success and failed stop it.
            LoadingDialog.start(CHPlatform.getInstance().getContext());
        } else {
            failed(loginResult.getErrorCode(), loginResult.getErrorMsg());
        }
    }

    @Override
    public void success(Object data) {
        JSONObject jobj = (JSONObject) data;
        onLoginSuccess(jobj);
    }

    public void onLoginSuccess(JSONObject data) {
        LoadingDialog.stop();
        LogUtil.d("LoginAction", "success", data);
        //保存渠道id
        PreferenceUtil.putChannelId(CHPlatform.getInstance().getContext(),
                "" + InternalConfig.getInstance().getChannelInfo().getChannelId());
        if (null != data) {
            String chUserID = data.optString("ui");
            String chUserName = data.optString("un");
            int reg = data.optInt("reg");
            // reg 1 makes plugins register the user before postStart; a missing reg reads as 0.
            if (reg == 1) {
                PluginDispatcher.getInstance().register();
            }
            PluginDispatcher.getInstance().postStart();
            //保存用户信息
            InternalConfig.getInstance().setChUserID(chUserID);
            InternalConfig.getInstance().setChUserName(chUserName);
        }
        //保存渠道用户id
        InternalConfig.getInstance().setChannelUserId(loginResult.sdkUserId);

        LogUtil.debug("LoginAction", "onLoginResult success:" + loginResult);
        // The listener gets the result passed in at construction, even when the reply data was
        // null.
        listener.onLoginResult(loginResult);
    }

    @Override
    public void failed(int code, String msg) {
        LoadingDialog.stop();
        LogUtil.e("LoginAction", "failed", code, msg);
        LoginResult result = LoginResult.createFaileResult(code, msg);
        listener.onLoginResult(result);
    }
}
