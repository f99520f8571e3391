/*
 * Demo host Activity: it builds five buttons in code and maps each to a CHPlatform call by button
 * index. It also implements ISdkEventListener, handing itself to SdkCallback before the SDK sees
 * onCreate. Every lifecycle, intent, activity result, permission result and configuration callback
 * is passed to CHPlatform after the framework's super call, and the SDK's results come back
 * through the listener methods, where login success triggers setRoleInfo.
 */
package com.ixdevel.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixdevel.mwsdk.CHMethod;
import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.PayResult;
import com.ixdevel.mwsdk.UserExtraData;

import cn.mibetia.supersdk.channel.SdkCallback;

/**
 * Example game screen, opened by ChSplashActivity once the SDK is initialised (intent action
 * EWAN_SUPERSDK_WELCOME_UID). It shows how a game calls CHPlatform: it takes the SDK callbacks,
 * forwards its lifecycle and results, and calls login, setRoleInfo, pay, logout, switchLogin and exit.
 */
public class GameActivity extends Activity implements ISdkEventListener {
    static final String TAG = "GameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This listener hand-off comes before CHPlatform.onCreate.
        SdkCallback.setMainActivityListener(this);
        CHPlatform.getInstance().onCreate(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The array position becomes each button's tag, so the order here must match the index
        // checks in onButton.
        String[] labels = {"登录", "支付", "注销", "切换账号", "退出"};
        for (int i = 0; i < labels.length; i++) {
            Button button = new Button(this);
            button.setText(labels[i]);
            button.setTag(i);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read back as the index set above.
                    onButton((Integer) v.getTag());
                }
            });
            layout.addView(button);
        }
        setContentView(layout);
    }

    void onButton(int index) {
        CHPlatform sdk = CHPlatform.getInstance();
        if (index == 0) {
            sdk.login(this);
        } else if (index == 1) {
            PayParams params = new PayParams();
            // A time-based order id gives each tap a distinct id. The remaining fields are fixed
            // sample values.
            params.setOrderID("cp" + System.currentTimeMillis());
            params.setPrice(600);
            params.setBuyNum(60);
            params.setProductId("gem60");
            params.setProductName("60钻石");
            params.setProductDesc("60钻石");
            params.setServerId("1");
            params.setServerName("一区");
            params.setRoleId("10001");
            params.setRoleName("勇者");
            params.setRoleLevel("1");
            params.setExtension("gem60");
            sdk.pay(params);
        } else if (index == 2) {
            sdk.logout();
        } else if (index == 3) {
            sdk.switchLogin();
        } else {
            // The exit call is told whether the current plugin supports CHMethod.Exit.
            sdk.exit(sdk.isSupportMethod(CHMethod.Exit));
        }
    }

    /** The player picked a role: tell the SDK the game was entered. */
    void enterGame() {
        UserExtraData data = new UserExtraData();
        // Data type 2 is sent together with the fixed sample server and role.
        data.setDataType(2);
        data.setServerID("1");
        data.setServerName("一区");
        data.setRoleID("10001");
        data.setRoleName("勇者");
        data.setRoleLevel("1");
        CHPlatform.getInstance().setRoleInfo(data);
    }

    @Override
    public void onInitResult(InitResult initResult) {
        Log.i(TAG, "onInitResult " + initResult);
    }

    @Override
    public void onLoginResult(LoginResult loginResult) {
        Log.i(TAG, "onLoginResult " + loginResult);
        // Only a successful login goes on to report the role. A failure is only logged.
        if (loginResult.isSuccess()) {
            enterGame();
        }
    }

    @Override
    public void onSwitchLogin(LoginResult loginResult) {
        Log.i(TAG, "onSwitchLogin " + loginResult);
    }

    @Override
    public void onLogout() {
        Log.i(TAG, "onLogout");
    }

    @Override
    public void onPayResult(PayResult payResult) {
        Log.i(TAG, "onPayResult " + payResult);
    }

    @Override
    public void onResult(int code, int status, String data) {
        Log.i(TAG, "onResult " + code + "," + status + "," + data);
    }

    @Override
    public void onExit() {
        Log.i(TAG, "onExit");
        // The Activity is finished first, then the SDK's progress display is stopped.
        finish();
        CHPlatform.getInstance().stopProgress();
    }

    @Override
    public void onBackPressed() {
        CHPlatform.getInstance().onBackPressed();
        // After the SDK sees Back, the same exit path as the fifth button runs, and the default
        // Back handling is not called.
        onButton(4);
    }

    @Override
    protected void onStart() {
        // Each lifecycle override calls super before forwarding to the SDK.
        super.onStart();
        CHPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CHPlatform.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CHPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        CHPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        CHPlatform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CHPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CHPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CHPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CHPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CHPlatform.getInstance().onConfigurationChanged(newConfig);
    }
}
