/*
 * Sits between the plugins and the game. It fans Activity lifecycle calls out to a list of
 * IActivityCallback objects, and it turns SDK results into calls on the game's ISdkEventListener,
 * which it fetches from DataManager on each use. Every result method does its work on the main
 * thread: directly when already there, otherwise by posting through UIHandler. Login,
 * account-switch, logout and exit results also start or stop the heartbeat through
 * HeartBeatRegistrar. Successful pay results may ask DataManager for the order amount before the
 * listener is told.
 */
package com.ixdevel.mwsdk.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayResult;
import com.ixdevel.mwsdk.internal.biz.DataManager;
import com.ixdevel.mwsdk.internal.biz.HeartBeatRegistrar;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SdkEventManager {

    private static final String TAG = "SdkEventManager";
    /**
     * Supplies the game's event listener and handles the login and amount lookups; it is fixed at
     * construction.
     */
    DataManager dataManager;
    /**
     * Set by the first init result that runs on the main thread; later init results are dropped
     * for this instance.
     */
    boolean mIsExcetued = false;//初始化只回调一次。

    public SdkEventManager(DataManager dataManager) {
        this.dataManager = dataManager;
    }

    /**
     * Fetched on every call rather than cached, so a listener that DataManager returns later is
     * picked up.
     */
    final ISdkEventListener getEventListener() {
        return dataManager.getEventListener();
    }

    /**
     * Starts empty, so lifecycle calls reach no one until a callback is added or clear installs
     * the default adapter. Callbacks run in the order they were added, and the same object can be
     * added twice.
     */
    private List<IActivityCallback> mActivityCallbacks = new ArrayList<IActivityCallback>();

    public void clear() {
        setDefaultCallback();
    }

    /**
     * 添加回调事件，传入null时恢复默认回调
     */
    public void setActivityCallback(IActivityCallback callback) {
        if (callback != null) {
            mActivityCallbacks.add(callback);
        } else {
            setDefaultCallback();
        }
    }

    /**
     * 移除某个事件
     */
    public void removeActivityCallback(IActivityCallback callback) {
        // If the callback was added twice, remove drops only its first entry.
        if (mActivityCallbacks.size() <= 0 || callback == null)
            return;
        mActivityCallbacks.remove(callback);
    }

    private void setDefaultCallback() {
        // Afterwards the list holds exactly one ActivityCallbackAdapter.
        mActivityCallbacks.removeAll(mActivityCallbacks);
        mActivityCallbacks.add(new ActivityCallbackAdapter());
    }

    /**
     * This and each lifecycle method below forward the call to every callback in list order. A
     * callback that throws stops the ones after it.
     */
    public void onCreate(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onCreate(activity);
            }
        }
    }

    public void onStart(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onStart(activity);
            }
        }
    }

    public void onPause(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onPause(activity);
            }
        }
    }

    public void onResume(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onResume(activity);
            }
        }
    }

    public void onNewIntent(Intent intent) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onNewIntent(intent);
            }
        }
    }

    public void onStop(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onStop(activity);
            }
        }
    }

    public void onDestroy(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onDestroy(activity);
            }
        }
    }

    public void onRestart(Activity activity) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onRestart(activity);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onConfigurationChanged(newConfig);
            }
        }
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Each callback is told about the back press, but their handling is not reported back: this
     * method always returns false.
     */
    public boolean onBackPressed() {
        if (mActivityCallbacks != null) {
            for (IActivityCallback callback : mActivityCallbacks) {
                callback.onBackPressed();
            }
        }
        return false;
    }

    // ----------通知业务层的回调----------

    public void onResult(final int resultCode, final int subCode, final String message) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onResult:" + resultCode + ", " + subCode + "," + message);
                getEventListener().onResult(resultCode, subCode, message);
            }
        });
    }

    public void onInitResult(final InitResult result) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onInitResult:" + result + ", mIsExcetued:" + mIsExcetued);
                if (!mIsExcetued) {
                    mIsExcetued = true;
                    getEventListener().onInitResult(result);
                }
            }
        });
    }

    /**
     * The result is passed to DataManager.login before the heartbeat is set up. A successful login
     * registers the heartbeat with the user id and access token. A failed guest login registers it
     * with the stored guest id and no token; for example, a stored "123" becomes user id 123. A
     * failed non-guest login registers nothing.
     */
    public void onLoginResult(final LoginResult result) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onLoginResult:" + result);
                // LoginAction posts the server login and then tells the listener, once.
                dataManager.login(result);
                //注册心跳
                if (result.isSuccess()) {
                    HeartBeatRegistrar.registerHeartBeat(CHPlatform.getInstance().getBaseContext(), result.getUserID(), result.getAccessToken());
                } else {
                    String userId = null;
                    if (result.isGuest()) {
                        userId = HeartBeatRegistrar.getGuestUserId(CHPlatform.getInstance().getBaseContext());
                        HeartBeatRegistrar.registerHeartBeat(CHPlatform.getInstance().getBaseContext(), Integer.parseInt(userId), null);
                    }
                }

            }
        });

    }

    /**
     * Only successful payments are inspected. An empty CP order is just logged. An SDK order
     * containing "ch_silver:" has that text removed before the listener sees it, so
     * "ch_silver:9001" becomes "9001", and no amount is fetched. Any other order goes to
     * getAmount. The listener receives every result, whether or not it succeeded.
     */
    public void onPayResult(final PayResult result) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onPayResult:" + result);
                //处理充值金额
                if (result.isSuccess()) {
                    String order = result.getCpOrder();
                    String sdkOrder = result.getSdkOrder();
                    if (TextUtils.isEmpty(order)) {
                        LogUtil.e(TAG, "onPayResult getAmount error: order null");
                    } else if (!TextUtils.isEmpty(sdkOrder) && sdkOrder.startsWith("ch_silver:")) {//草花绑银订单,不用获取金额，不用推送。
                        sdkOrder = sdkOrder.replace("ch_silver:", "");
                        LogUtil.e(TAG, "onPayResult 草花绑银订单不推送", sdkOrder);
                        //发现草花绑银订单要替换sdk订单
                        result.setSdkOrder(sdkOrder);
                    } else {
                        dataManager.getAmount(order);
                    }
                }
                //回调
                getEventListener().onPayResult(result);
            }
        });
    }

    /**
     * The listener is told first and the heartbeat is stopped afterwards; onLogout follows the
     * same order.
     */
    public void onSwitchAccount(final LoginResult result) {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onSwitchAccount:" + result);
                getEventListener().onSwitchLogin(result);
                //注销心跳
                HeartBeatRegistrar.unregisterHeartBeat(CHPlatform.getInstance().getBaseContext());
            }
        });
    }

    public void onLogout() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onLogout");
                getEventListener().onLogout();
                //注销心跳
                HeartBeatRegistrar.unregisterHeartBeat(CHPlatform.getInstance().getBaseContext());
            }
        });
    }

    public void onExit() {
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "onExit");
                // Plugins are shut down through PluginDispatcher before the game hears of the
                // exit, and the heartbeat stops last.
                PluginDispatcher.getInstance().exit();
                getEventListener().onExit();
                //注销心跳
                HeartBeatRegistrar.unregisterHeartBeat(CHPlatform.getInstance().getBaseContext());
            }
        });
    }

    /**
     * On the main thread the runnable runs inline, so it finishes before the caller continues.
     * From any other thread it is posted through UIHandler and runs later.
     */
    private void postOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // current thread is main thread
            runnable.run();
        } else {
            UIHandler.post(runnable);
        }
    }
}
