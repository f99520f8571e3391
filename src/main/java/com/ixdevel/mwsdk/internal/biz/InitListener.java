/*
 * Handles the init reply: resets the retry timestamp, applies the web base URL, stores the
 * switches and, on first setup, loads channel SDK params and reports events; device activation
 * reporting then starts whatever the reply held. A failed request shows InitAction's error dialog
 * unless channel info is null or its id is 1050.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.plugin.UserRouter;
import com.ixdevel.mwsdk.plugin.EventManager;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import org.json.JSONObject;

class InitListener implements IRequestListener {

    @Override
    public void success(Object result) {
        handleInitResponse((JSONObject) result);
    }

    public void handleInitResponse(JSONObject data) {
        // Cleared so that a later failure's first retry is treated as a first attempt.
        InitAction.lastDialogTime = 0L;
        if (null != data) {
            String customUrl = data.optString("custom_h5");
            WebCommandController.setBaseUrl(customUrl);
        } else {
            // A reply with no data object is read as an empty one, so init still completes.
            data = new JSONObject();
        }
        //插屏广告数据
        GameActivityMonitor.getInstance().setInitData(data);
        //安全开关
        int security = data.optInt("s");
        //成人开关 是否租用防沉迷
        int adaultSwitch = data.optInt("ss");
        InternalConfig.getInstance().setSwitchAdault(adaultSwitch);
        //渠道号
        String channel = data.optString("c");
        //本地存储安全开关
        PreferenceUtil.putFlag(InitAction.context, security);

        // Setup runs only when the security flag is 1 and no channel id has been saved yet;
        // LoginAction saves that id after a successful login, so later inits skip this block.
        if (security == 1 && TextUtils.isEmpty(PreferenceUtil.getChannelId(InitAction.context))) {
            //设置包名，appid等参数
            InitAction.setupSdkParams(InitAction.context, channel);
            //输出插件版本
            UserRouter.getInstance().logPluginStatus();
            //事件上报
            EventManager.getInstance().report();
        }

        InitAction.startConfig(InitAction.context);
        // The init result callback fires only for channel id 1008; other channels get no success
        // report from here.
        if (InternalConfig.getInstance().getChannelInfo().getChannelId() == 1008) {
            InitResult initResult = new InitResult();
            initResult.success = true;
            initResult.msg = "初始化成功";
            CHPlatform.getInstance().getSdkEventManager().onInitResult(initResult);
        }
    }

    @Override
    public void failed(int code, String msg) {
        ChannelInfo channelInfo = CHPlatform.getInstance().getChannelInfo();
        // With null channel info or id 1050 no dialog appears and nothing further is requested.
        if (channelInfo != null && channelInfo.getChannelId() != 1050) {
            InitAction.showInitErrorDialog(msg);
        }
    }
}
