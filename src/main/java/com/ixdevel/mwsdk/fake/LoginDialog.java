/*
 * Shows a modal account and password form, posts the credentials as a login request, and reports
 * the outcome to the platform's SDK event manager as a LoginResult. onCreate inflates the layout
 * and calls initViews, which binds the two buttons; confirm leads to login, whose HTTP callbacks
 * either dismiss the dialog with a success result or leave it open. The loading indicator is
 * started before each request and stopped in every callback branch.
 */
package com.ixdevel.mwsdk.fake;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.internal.LoadingDialog;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.ui.DebounceClickListener;
import com.ixdevel.mwsdk.ui.IdRes;
import com.ixdevel.mwsdk.ui.LayoutRes;
import com.ixdevel.mwsdk.utils.HashUtil;

import org.json.JSONObject;

import java.util.Locale;

class LoginDialog extends AlertDialog {
    EditText accountInput;
    EditText passwordInput;
    Button cancelButton;
    Button confirmButton;
    Activity activity;

    /**
     * The activity is kept as the context for toasts and for the loading indicator that login
     * starts.
     */
    protected LoginDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = LayoutRes.getLayoutId("ch_mw_dialog_debug_login");
        setContentView(layoutId);
        // Neither outside touches nor the back key close the form, so the only ways out are the
        // cancel button or a non-null login reply.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // These settings run after super.show() and replace the dialog's defaults. Clearing
        // FLAG_ALT_FOCUSABLE_IM lets the text fields bring up the soft keyboard. FLAG_FULLSCREEN
        // ends up set because it is added back on the next line.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window wraps its content instead of filling the screen and dims the activity behind
        // it to 20%.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
    }

    protected void initViews() {
        accountInput = (EditText) this.findViewById(IdRes.getId("edt_1"));
        passwordInput = (EditText) this.findViewById(IdRes.getId("edt_2"));
        confirmButton = (Button) this.findViewById(IdRes.getId("ch_dialog_alert_ok"));
        cancelButton = (Button) this.findViewById(IdRes.getId("ch_dialog_alert_cancel"));
        confirmButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Both inputs are trimmed, so a value of only spaces counts as empty and gets the
                // toast instead of a request.
                String account = accountInput.getText().toString().trim();
                String pwd = passwordInput.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(activity, "输入不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    login(account, pwd);
                }
            }
        });
        cancelButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Cancelling is reported as a failed login with code -1, so onLoginResult
                // listeners hear back when the user backs out.
                dismiss();
                LoginResult loginResult = LoginResult.createFaileResult(-1, "取消登录");
                CHPlatform.getInstance().getSdkEventManager().onLoginResult(loginResult);
            }
        });
    }


    final void login(String account, String pwd) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setUrl("test/loginMobile");
        params.setKV("un", account);
        // The password is not sent as typed: it is MD5-hashed and upper-cased with an English
        // locale, so the hex letters come out the same whatever the device locale.
        params.setKV("pwd", HashUtil.md5(pwd).toUpperCase(Locale.ENGLISH));
        HttpClient.postGetJson(params, new IRequestListener() {
            @Override
            public void success(Object data) {
                handleResult((JSONObject) data);
            }

            public void handleResult(JSONObject res) {
                // The loading indicator is stopped first, so it goes away for both an empty and a
                // non-empty reply.
                LoadingDialog.stop();
                if (res != null) {
                    // Any non-null reply counts as success. optString turns a missing key into an
                    // empty string rather than failing, so absent fields reach the result as empty
                    // strings.
                    dismiss();
                    LoginResult loginResult = LoginResult.createSuccessResult();
                    loginResult.sdkUserId = res.optString("sdkUserId");
                    loginResult.sdkUserName = res.optString("sdkUserName");
                    loginResult.sdkToken = res.optString("sdkToken");
                    loginResult.extensionJson = res.optString("extension");
                    CHPlatform.getInstance().getSdkEventManager().onLoginResult(loginResult);
                } else {
                    // An empty reply reports a failed result to listeners but leaves the form
                    // open, so the user can still try again.
                    CHPlatform.getInstance().getSdkEventManager().onLoginResult(LoginResult.createFaileResult(-1, "登录失败:返回登录数据为空"));
                }

            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                // Request errors only show a toast with the code and message. No LoginResult is
                // sent, and the form stays open for another try.
                Toast.makeText(activity, "登录错误:" + code + "," + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
