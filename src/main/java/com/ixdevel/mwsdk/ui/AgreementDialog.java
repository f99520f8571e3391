/*
 * Shows a user agreement page in a WebView with agree and disagree buttons, choosing a portrait or
 * landscape layout from the activity's orientation. Agreeing records the ShowAgreement preference
 * and runs the callback given to setOnAgreed. Disagreeing only dismisses and asks the platform to
 * stop its progress, so the agreement stays pending. The page URL comes from the SHOW_AGREEMENT
 * SDK parameter, and a progress bar stays visible until the page finishes or reaches 100 percent.
 */
package com.ixdevel.mwsdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.net.http.SslError;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

class AgreementDialog extends AlertDialog {
    ProgressBar progressBar;
    Button agreeButton;
    Button disagreeButton;
    WebView webView;

    /**
     * This callback runs after the user agrees. setOnAgreed must be called before the agree button
     * is pressed, because the callback is run without a null check.
     */
    Runnable onAgreed;
    Activity activity;

    protected AgreementDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
    }

    public void setOnAgreed(Runnable onAgreed) {
        this.onAgreed = onAgreed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = LayoutRes.getLayoutId("ch_mw_dialog_protocol_portrait");
        // Orientation is read once, when onCreate runs, to pick the layout.
        if (activity.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            layoutId = LayoutRes.getLayoutId("ch_mw_dialog_protocol_land");
            LogUtil.d("AgreementManager 横屏", layoutId);
        }
        setContentView(layoutId);
        setCanceledOnTouchOutside(false);
        // Outside touches and the back key cannot close the dialog, so the user must pick one of
        // the two buttons.
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // These settings are applied after super.show(). The window wraps its content and keeps
        // FLAG_FULLSCREEN, which is cleared and then added back. The activity behind is dimmed to
        // 20%.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
    }

    protected void initViews() {
        this.progressBar = (ProgressBar) findViewById(IdRes.getId("progress"));
        this.agreeButton = (Button) findViewById(IdRes.getId("ch_dialog_alert_ok"));
        this.disagreeButton = (Button) findViewById(IdRes.getId("ch_dialog_alert_cancel"));
        agreeButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
                // Storing true here makes AgreementManager.shouldShowAgreement return false on
                // later checks, so the agreement is not offered again.
                PreferenceUtil.putBoolean(v.getContext(), "ShowAgreement", true);
                onAgreed.run();
            }
        });
        disagreeButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
                // No preference is written on disagree, so shouldShowAgreement keeps returning
                // true and the dialog can appear again.
                CHPlatform.getInstance().stopProgress();
            }
        });
        webView = (WebView) findViewById(IdRes.getId("webview"));
        initWebView();
        // This is the same SHOW_AGREEMENT parameter that AgreementManager checks before showing
        // the dialog. The web view is configured first, so its settings and clients apply to this
        // load.
        String url = InternalConfig.getInstance().getSDKParams().getString("SHOW_AGREEMENT");
        webView.loadUrl(url);


    }


    protected void initWebView() {
        configureWebSettings(webView.getSettings());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Delegates to the default, which returns false, so links open inside this web
                // view instead of being handed to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progress bar is hidden here and again at 100 percent in the chrome client,
                // whichever comes first; hiding it twice has no further effect.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // On a certificate error the load is cancelled instead of proceeding, so such
                // pages are not shown.
                sslErrorHandler.cancel();
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings(WebSettings ws) {
        // On API 16 and later, file URLs may not read other files or other origins. JavaScript,
        // DOM storage and the web database are switched on for the page.
        ws.setAllowContentAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);
        ws.setDisplayZoomControls(false);
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        ws.setDatabaseEnabled(true);
        // An explicit database path is set only below KitKat; from KitKat on, the WebView manages
        // the location and ignores this setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            ws.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, compatibility mode lets an HTTPS page load some HTTP content
            // instead of blocking all of it.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }
}
