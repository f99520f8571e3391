/*
 * A message dialog with content text and confirm and cancel buttons, both of which dismiss it by
 * default.
 */
package com.ixdevel.mwsdk.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends BaseDialog {
    private TextView contentText;
    private Button confirmButton;
    private Button cancelButton;

    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.getLayoutId("ch_mw_dialog_alert_dialog");
    }

    @Override
    protected void onShown() {
        // Views are looked up here, and BaseDialog calls this at the end of every show. So
        // setContent and the button setters work only after show(), and any custom listeners are
        // replaced by plain dismiss handlers on each later show.
        contentText = (TextView) findViewById(IdRes.getId("ch_dialog_alert_content"));
        confirmButton = (Button) findViewById(IdRes.getId("ch_dialog_alert_ok"));
        cancelButton = (Button) findViewById(IdRes.getId("ch_dialog_alert_cancel"));
        confirmButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String msg) {
        contentText.setText(msg);
    }

    /**
     * A custom listener replaces the default dismiss, so the listener must dismiss the dialog
     * itself if the dialog should close. Passing null keeps the default listener but still sets
     * the text.
     */
    public void setConfirmButton(String text, View.OnClickListener listener) {
        confirmButton.setText(text);
        if (listener != null) {
            confirmButton.setOnClickListener(DebounceClickListener.wrap(listener));
        }
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        cancelButton.setText(text);
        if (listener != null) {
            cancelButton.setOnClickListener(DebounceClickListener.wrap(listener));
        }
    }


}
