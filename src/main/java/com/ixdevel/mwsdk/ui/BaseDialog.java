/*
 * Base class for translucent dialogs. Subclasses supply the layout through getLayoutId and react
 * through onShown and onDismissed. onCreate sets the content and installs the back key and dismiss
 * listeners. Each show() call sizes and dims the window and then calls onShown.
 */
package com.ixdevel.mwsdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends AlertDialog {
    /**
     * Window width in pixels; the default of 0 keeps WRAP_CONTENT.
     */
    protected int width;
    public Activity activity;
    /**
     * onCreate reads this once for setCancelable, and BackKeyListener reads it on every back
     * press.
     */
    boolean cancelable;
    //点击窗口空白区域，窗口是否消失
    private boolean canceledOnTouchOutside;

    public BaseDialog(Activity activity) {
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setCancelable(cancelable);
        setOnKeyListener(new BackKeyListener(this));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDismissed();
            }
        });
    }


    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(android.R.style.Animation_Dialog);
        WindowManager.LayoutParams lp = window.getAttributes();
        if (width != 0) {
            lp.width = width;
        }
        lp.dimAmount = 0.3f;
        window.setAttributes(lp);
        // onShown runs on every show call, after the window is set up, so views from the layout
        // can be found there.
        onShown();
    }

    public abstract int getLayoutId();

    /**
     * To affect setCancelable, call this before the first show, because onCreate applies the value
     * only once. BackKeyListener reads the current value on each key press.
     */
    public void setCancelableFlag(boolean cancelable) {
        this.cancelable = cancelable;
    }

    protected void onShown() {

    }

    protected void onDismissed() {

    }

    protected void closeDialog() {
        dismiss();
    }
}
