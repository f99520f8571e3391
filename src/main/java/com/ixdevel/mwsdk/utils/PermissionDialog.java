/*
 * Shows a fullscreen, dimmed dialog with two toggle rows, one for storage write and one for phone
 * state, plus OK and Cancel buttons. Rows start checked for each permission found in the list
 * given to the constructor. OK trims that same list in place, removing each permission whose row
 * is unchecked, and then runs onConfirm, so the caller reads the user's choice from its own list;
 * Cancel only runs onCancel. setCallbacks must be called before a button is pressed, because both
 * runnables are run without a null check.
 */
package com.ixdevel.mwsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ixdevel.mwsdk.ui.DebounceClickListener;
import com.ixdevel.mwsdk.ui.DrawableRes;
import com.ixdevel.mwsdk.ui.IdRes;
import com.ixdevel.mwsdk.ui.LayoutRes;

import java.util.List;

class PermissionDialog extends AlertDialog {

    View storageLayout, phoneLayout;

    View storageCheck, phoneCheck;

    /**
     * Kept in step with the drawable on storageCheck; the OK handler reads it to decide whether
     * WRITE_EXTERNAL_STORAGE stays in the list.
     */
    boolean storageChecked;
    boolean phoneChecked;

    Button okButton, cancelButton;

    Activity activity;

    /**
     * Held by reference, not copied, so the removals made on OK change the caller's list.
     */
    List<String> permissions;

    protected PermissionDialog(Activity activity, List<String> permissions) {
        // The translucent theme lets the dimmed activity show around the content.
        super(activity, android.R.style.Theme_Translucent);
        this.activity = activity;
        this.permissions = permissions;
    }

    Runnable onConfirm, onCancel;

    public void setCallbacks(Runnable onConfirm, Runnable onCancel) {
        this.onConfirm = onConfirm;
        this.onCancel = onCancel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.getLayoutId("ch_mw_dialog_permission"));
        // Outside touches and Back are both disabled, so the user can close the dialog only
        // through OK or Cancel.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        // Window changes follow super.show(), which builds the dialog; the window then stays
        // fullscreen, dims what is behind it at 0.2 and shrinks to its content.
        super.show();
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.2f;
        window.setAttributes(params);
    }

    protected void initViews() {
        storageCheck = findViewById(IdRes.getId("check1"));

        storageLayout = findViewById(IdRes.getId("layout_check1"));
        // Each tap flips storageChecked and swaps the drawable between ch_mw_check_p (checked) and
        // ch_mw_check_n (unchecked); phoneLayout below works the same way for phoneChecked.
        storageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (storageChecked) {
                    storageChecked = false;
                    storageCheck.setBackgroundResource(DrawableRes.getDrawableId("ch_mw_check_n"));
                } else {
                    storageChecked = true;
                    storageCheck.setBackgroundResource(DrawableRes.getDrawableId("ch_mw_check_p"));
                }
            }
        });

        phoneCheck = findViewById(IdRes.getId("check2"));

        phoneLayout = findViewById(IdRes.getId("layout_check2"));
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (phoneChecked) {
                    phoneChecked = false;
                    phoneCheck.setBackgroundResource(DrawableRes.getDrawableId("ch_mw_check_n"));
                } else {
                    phoneChecked = true;
                    phoneCheck.setBackgroundResource(DrawableRes.getDrawableId("ch_mw_check_p"));
                }
            }
        });

        okButton = (Button) findViewById(IdRes.getId("ch_dialog_alert_ok"));
        cancelButton = (Button) findViewById(IdRes.getId("ch_dialog_alert_cancel"));

        okButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View view) {
                // The list is trimmed before onConfirm runs because the callback reads it; for
                // example [WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE] with the phone row unchecked
                // leaves [WRITE_EXTERNAL_STORAGE]. Removing an absent entry does nothing, and
                // checking a row whose permission was not in the list never adds it.
                dismiss();
                if (!storageChecked) {
                    permissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (!phoneChecked) {
                    permissions.remove(Manifest.permission.READ_PHONE_STATE);
                }
                onConfirm.run();
            }
        });
        cancelButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View view) {
                dismiss();
                onCancel.run();
            }
        });

        // Both flags start false, so only permissions present in the list begin checked; a row
        // whose permission is absent stays unchecked until tapped.
        for (String permission : this.permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                storageChecked = true;
                storageCheck.setBackgroundResource(DrawableRes.getDrawableId("ch_mw_check_p"));
            }
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                phoneChecked = true;
                phoneCheck.setBackgroundResource(DrawableRes.getDrawableId("ch_mw_check_p"));
            }
        }
    }
}
