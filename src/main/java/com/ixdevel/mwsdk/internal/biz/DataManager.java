/*
 * Coordinates SDK startup and forwards game calls to per-request action objects. attachBaseContext
 * must run first: it stores the context, reads an optional extra-config asset into the static
 * sdkExtraConfig map, loads plugin settings into the InternalConfig singleton and installs a
 * default event listener. init then resets session state and requests permissions. It runs the
 * post-permission setup either right away or when PermissionUtils calls back
 * permissionRequestFinish. Login, role, order, amount and event calls each build a new action
 * object and run it with the current listener.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.DefaultSdkEventListener;
import com.ixdevel.mwsdk.EventBean;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.UserExtraData;
import com.ixdevel.mwsdk.internal.PluginFactory;
import com.ixdevel.mwsdk.internal.SDKParams;
import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.plugin.UserRouter;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.OaidHelper;
import com.ixdevel.mwsdk.utils.PermissionCallback;
import com.ixdevel.mwsdk.utils.PermissionUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DataManager implements PermissionCallback {
    private static final String TAG = "DataManager";
    private Context context;
    private ISdkEventListener sdkEventListener;
    private PermissionUtils mPermissionUtils;
    private boolean mIsInit = false;
    /**
     * Filled by loadExtraConfig from ch_sdk_extra_config.properties and left null when that asset
     * is missing, unreadable or empty; being static, it is shared by all instances.
     */
    public static Map<String,String> sdkExtraConfig;

    /**
     * mPermissionUtils is created in init, so results that arrive before init are dropped.
     */
    public void onRequestPermission(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionUtils != null) {
            mPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        if (mPermissionUtils != null){
            mPermissionUtils.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void attachBaseContext(Context baseContext) {
        this.context = baseContext;
        loadExtraConfig(baseContext);
        loadPluginInfo();
        setDafaultListener();
        PluginFactory.getInstance().loadSourceInfo(baseContext);
        PluginFactory.getInstance().loadNewSourceInfo(baseContext);
    }

    /**
     * OAID collection is on by default: only the value "1" for key CH_NO_OAID turns it off, while
     * "0", "true" or a missing key keep it on.
     */
    private boolean collectOaid(){
        if (sdkExtraConfig == null) {
            return true;
        }
        try {
                return !"1".equals(sdkExtraConfig.get("CH_NO_OAID"));
        } catch (Exception e) {
            LogUtil.e(e,TAG);
        }
        return true;
    }

    private void loadPluginInfo() {
        // 加载插件
        PluginFactory.getInstance().loadPluginConfig(context, "");
        // 记录配置信息
        SDKParams data = PluginFactory.getInstance().getSDKParams(context, "");
        // setDevelopInfo also builds the ChannelInfo that setLifeID reads in init, so this must
        // run before init.
        InternalConfig.getInstance().setDevelopInfo(data);
    }

    private void setDafaultListener() {
        sdkEventListener = new DefaultSdkEventListener();
    }

    public ISdkEventListener getEventListener() {
        return sdkEventListener;
    }

    /**
     * A null listener restores the default instead of leaving the field null.
     */
    public void addListener(ISdkEventListener listener) {
        if (listener != null)
            sdkEventListener = listener;
        else
            setDafaultListener();
    }

    public void init() {
        if (collectOaid()) {
            OaidHelper.init(context);
        } else {
            LogUtil.d(TAG,"不采集oaid");
        }
        // Clears login, order, role and user data from any earlier session before a new life id is
        // generated.
        InternalConfig.clearConfig();
        InternalConfig.getInstance().setLifeID();
        mPermissionUtils = new PermissionUtils(this);
        // A false result means no request is pending, so setup runs immediately; otherwise it
        // waits for permissionRequestFinish.
        boolean permissionRequested = mPermissionUtils.requestPermissions(CHPlatform.getInstance().getActivity());
        LogUtil.d(TAG,"init",permissionRequested);
        if(permissionRequested == false){
            operatorAfterPermissionRequest();
        }
        // Cached events are uploaded on every init, whether or not the post-permission setup has
        // run yet.
        EventCache history = new EventCache(CHPlatform.getInstance().getBaseContext());
        history.uploadCachedEvents();
        GameActivityMonitor.start();
    }

    public void login(LoginResult loginResult) {
        LoginAction action = new LoginAction(loginResult, sdkEventListener);
        action.execute();
    }

    public void setRoleInfo(UserExtraData userData) {
        RoleInfoAction action = new RoleInfoAction(userData, sdkEventListener);
        action.execute();
    }

    public void getOrder(PayParams payParams) {
        PayOrderRequest request = new PayOrderRequest(payParams, sdkEventListener);
        request.execute();
    }

    // 获取订单金额
    public void getAmount(String orderId) {
        GetAmountAction action = new GetAmountAction(orderId);
        action.execute();
    }

    // 事件上报
    public void event(final EventBean event, final UserExtraData userExtraData) {
        EventReporter reporter = new EventReporter(event, userExtraData);
        reporter.execute();
    }

    public void eventJson(final String eventName, final UserExtraData userExtraData){
        EventJsonReporter reporter = new EventJsonReporter(eventName, userExtraData);
        reporter.execute();
    }

    /**
     * Resets only the listener and the session fields; mIsInit and sdkExtraConfig keep their
     * values, so a later permissionRequestFinish is still ignored.
     */
    public void clear() {
        setDafaultListener();
        InternalConfig.clearConfig();
    }

    @Override
    public void permissionRequestFinish() {
        // mIsInit is set by operatorAfterPermissionRequest, so a repeated callback only logs an
        // error instead of running setup again.
        if (mIsInit == false){
            LogUtil.d(TAG,"permissionRequestFinish is called");
            operatorAfterPermissionRequest();
        }else{
            LogUtil.e(TAG,"permissionRequestFinish is called more than one time");
        }
    }

    private void operatorAfterPermissionRequest(){
        LogUtil.d(TAG,"operatorAfterPermissionRequest");
        // Set first, so the flag is already true even if one of the following setup calls throws.
        mIsInit = true;
        InitAction.init(context);
        PluginDispatcher.getInstance().init();
        UserRouter.getInstance().notifyPermissionFinish();
    }

    private void loadExtraConfig(Context context) {
        try {
            // There is no fallback file here; if the asset is missing or malformed, the exception
            // is swallowed and sdkExtraConfig keeps its previous value.
            InputStream is = context.getAssets().open("ch_sdk_extra_config.properties");
            Properties pro = new Properties();
            pro.load(is);
            is.close();
            Iterator<Map.Entry<Object, Object>> entryIterator = pro.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<Object, Object> entry = entryIterator.next();
                String key = entry.getKey().toString().trim();
                String value = entry.getValue().toString().trim();
                // The map is created lazily, so an asset with no entries leaves it null, and
                // collectOaid treats null as the default.
                if (sdkExtraConfig == null) {
                    sdkExtraConfig = new HashMap<>();
                }
                // Existing keys are never overwritten, so if attachBaseContext runs again, the
                // values loaded first win.
                if (!sdkExtraConfig.containsKey(key)) {
                    sdkExtraConfig.put(key, value);
                }
            }
        } catch (Exception e) {
        }
    }

}
