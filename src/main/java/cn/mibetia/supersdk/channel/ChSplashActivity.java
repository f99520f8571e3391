/*
 * Acts as the launch screen: it waits for the channel SDK to initialize, then opens the welcome
 * screen named in the manifest. It registers the listener through SdkCallback before calling
 * CHPlatform init, so the init callback is in place when initialization reports back. It also
 * forwards permission and activity results to the SDK.
 */
package cn.mibetia.supersdk.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixdevel.mwsdk.CHPlatform;

public class ChSplashActivity extends Activity {
    private Context context;
    private Activity act;
    private Boolean chIsInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        act = this;
        final String action;
        Log.d("ChSplashActivity", "ChSplashActivity onCreat");
        // The meta value is used as an Intent action, so the welcome activity must declare that
        // action in an intent filter to be found.
        action = ManifestInfo.getMetaValue(context, "EWAN_SUPERSDK_WELCOME_UID");
        Log.d("ChSplashActivity", "action = " + action);

        // 渠道SDK初始化完成后跳转到配置的欢迎页
        Runnable initFinishAction = new Runnable() {
            @Override
            public void run() {
                Log.d("ChSplashActivity", "callSdkInitBySplashActiviy run ");
                chIsInit = true;
                startActivity(new Intent(action));
                act.finish();
            }
        };
        // The runnable opens the welcome screen and finishes this activity, so the splash screen
        // stays until init reports.
        SdkCallback.callSdkInitBySplashActiviy(initFinishAction);
        CHPlatform.getInstance().init(act);
    }

    // 权限申请与设置页的结果交还给SDK
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CHPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CHPlatform.getInstance().onActivityResult(act, requestCode, resultCode, data);
    }



}
