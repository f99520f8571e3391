/*
 * Installs one CHPlatform listener for the whole process. It sends the SDK init result to a
 * runnable supplied by the splash screen and relays every other event to a listener that the main
 * activity sets later. Because that listener sits in a static field and is checked on each event,
 * events that arrive before setMainActivityListener runs are logged and dropped, not queued.
 */
package cn.mibetia.supersdk.channel;

import android.util.Log;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayResult;

public class SdkCallback {

    /**
     * Null until setMainActivityListener runs; replacing it redirects all later non-init events to
     * the new listener.
     */
    private static ISdkEventListener mainActivityListener;
    private static String TAG = "SdkCallback";

    /**
     * Init results always go to initFinishAction and never to mainActivityListener; the relayed
     * events are matched one to one with their listener methods.
     */
    public static void callSdkInitBySplashActiviy(final Runnable initFinishAction) {
        CHPlatform.getInstance().setSDKListener(new ISdkEventListener() {
            @Override
            public void onResult(int code, int status, String data) {
                Log.d(TAG, "----SdkCallback onResult----");
                if (mainActivityListener != null) {
                    mainActivityListener.onResult(code, status, data);
                }
            }

            @Override
            public void onInitResult(InitResult initResult) {
                Log.d(TAG, "----SdkCallback onInitResult----");
                if (initFinishAction != null) {
                    initFinishAction.run();
                }
            }

            @Override
            public void onLoginResult(LoginResult loginResult) {
                Log.d(TAG, "----SdkCallback onLoginResult----");
                if (mainActivityListener != null) {
                    mainActivityListener.onLoginResult(loginResult);
                }
            }

            @Override
            public void onSwitchLogin(LoginResult loginResult) {
                Log.d(TAG, "----SdkCallback onSwitchLogin----");
                if (mainActivityListener != null) {
                    mainActivityListener.onSwitchLogin(loginResult);
                }
            }

            @Override
            public void onLogout() {
                Log.d(TAG, "----SdkCallback onLogout----");
                if (mainActivityListener != null) {
                    mainActivityListener.onLogout();
                }
            }

            @Override
            public void onPayResult(PayResult payResult) {
                Log.d(TAG, "----SdkCallback onPayResult----");
                if (mainActivityListener != null) {
                    mainActivityListener.onPayResult(payResult);
                }
            }

            @Override
            public void onExit() {
                Log.d(TAG, "----SdkCallback onExit----");
                if (mainActivityListener != null) {
                    mainActivityListener.onExit();
                }
            }
        });
    }

    /**
     * Passing null makes the relay drop all non-init events again.
     */
    public static void setMainActivityListener(ISdkEventListener chCallback) {
        mainActivityListener = chCallback;
    }
}
