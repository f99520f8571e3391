/*
 * Defines the contract a loaded plugin implements so the host can drive it, and WeldeNo holds one
 * implementation and forwards its public calls to it. Besides fixed methods for init, login, pay,
 * role data and lifecycle, there are string-keyed extension points. isSupportQueryData guards
 * queryData, and isSupportMethed guards invokeMothed.
 */
package com.weldeno.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * SDK接口（主工程与SDK交互）
 */
public interface SdkInterface {
    /**
     * call in application create
     */
    void applicationCreate(Context context);

    void applicationTerminate();

    /**
     * WeldeNo and AppLifecycle check this before each of their queryData calls, with the keys
     * getAuthState, getWebData and appLifecycle.
     */
    boolean isSupportQueryData(String key);

    /**
     * Returns an untyped value that callers cast: getAuthState expects an integer, and
     * appLifecycle expects an ActivityLifecycleCallbacks.
     */
    Object queryData(String key);

    /**
     * Pairs with invokeMothed the same way isSupportQueryData pairs with queryData.
     */
    boolean isSupportMethed(String methed);

    void invokeMothed(String methed, Object params);

    /**
     * 配置参数
     */
    void setConfig(Config config);

    /**
     * 应用启动初始化SDK内容
     */
    void init(Activity activity, int orientation, InitCallBack initCallBack);

    /**
     * 用户登录
     */
    void login(Activity activity, LoginCallBack callback, boolean allowAutoLogin, boolean allowLoginShowAct);

    /**
     * 通知SDK进入游戏，用于SDK上报游戏数据
     */
    void enterGame(Activity activity, String serverNo, String serverName, String role_id, String role_name,
                   int role_level, EnterGameCallBack callBack);

    /**
     * 唤起支付
     */
    void onlinePay(Activity activity, String out_trade_no, float amount, int game_coin, String game_coin_name,
                   String game_pay_extension, String pay_ext,PayCallBack payCallBack);

    /**
     * 角色等级变化或者升级
     */
    void updateLevel(String role_name,int role_level,UpdateRoleCallBack callback);

    /**
     * switch account
     */
    void switchAccount(Activity activity, SwitchAccountCallBack callback);

    /**
     * WeldeNo.handleCHPayStatus forwards its arguments here unchanged.
     */
    void handleCHPayStatus(Activity activity, Intent data, int requestCode , int resultCode);

    /**
     * 拦截主工程的退出事件，处理自己的退出逻辑
     */
    void handleBackAction(Activity activity, ExitCallBack exitCallback);

    /**
     * orientation change
     */
    void orientationChanged(Activity activity);

    /**
     * 根据SDK特性设置是否允许账号切换
     */
    void setSwitchEnable(boolean switchEnable, Runnable callback);

    /**
     * SDK是否可以显示激活码组件，或者其它特殊待显示弹窗
     */
    void showActDialog(Activity activity);

    /**
     * 插件hook的组件类
     */
    List<String> getPluginHookClass();

    /**
     * WeldeNo calls this before init, right after the plugin loads.
     */
    void setPluginInvokeInterface(PluginInvokeInterface invokeInterface);

    void onResume(Activity activity);
    void onStop(Activity activity);
    void onPause(Activity activity);

    void setMWPermissions(List<String> permissions);
}
