/*
 * Update prompt that renders UpdateInfo.description as HTML and offers update and cancel buttons
 * whose behavior depends on whether the update is forced. Update first requires storage permission
 * and offers a way to the app settings if it is missing. With permission it reports stat type 2,
 * then shows a DownloadDialog for a download already running or starts one through
 * GameActivityMonitor. Cancel exits the game for forced updates and otherwise counts one more skip
 * for this version in UpdatePrefs.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdevel.mwsdk.ui.BaseDialog;
import com.ixdevel.mwsdk.ui.IdRes;
import com.ixdevel.mwsdk.ui.LayoutRes;

/**
 * 升级提示界面
 */
public class UpdateDialog extends BaseDialog implements View.OnClickListener {
    private TextView contentText;
    private Button updateButton, cancelButton;

    private UpdateInfo info;

    public UpdateDialog(Activity activity, UpdateInfo info) {
        super(activity);
        this.info = info;
    }


    @Override
    public int getLayoutId() {
        return LayoutRes.getLayoutId("ch_mw_dialog_update");
    }

    @Override
    protected void onShown() {
        contentText = findViewById(IdRes.getId("ch_dialog_update_content"));
        updateButton = findViewById(IdRes.getId("ch_dialog_update_btn"));
        updateButton.setOnClickListener(this);
        cancelButton = findViewById(IdRes.getId("ch_dialog_update_cancel"));
        cancelButton.setOnClickListener(this);
        if (info.isForceUpdate()) {
            cancelButton.setText("退出游戏");
        } else {
            cancelButton.setText("跳过更新");
        }
        Spanned content;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_COMPACT exists only from Android N; older releases use the
            // single-argument form.
            content = Html.fromHtml(info.description, Html.FROM_HTML_MODE_COMPACT);
        } else {
            content = Html.fromHtml(info.description);
        }
        contentText.setText(content);
        // Without a movement method, links in the HTML description would not respond to taps.
        contentText.setMovementMethod(new LinkMovementMethod());
    }

    @Override
    public void onClick(View view) {
        if (view == updateButton) {
            onUpdateClicked();
        } else if (view == cancelButton) {
            if (info.isForceUpdate()) {
                GameActivityMonitor.getInstance().exitGame();
            } else {
                // Skips are counted per version string; for example, a stored 2 for this version
                // becomes 3.
                int count = UpdatePrefs.getIgnoreCount(info.versionCode);
                UpdatePrefs.saveIgnoreCount(info.versionCode, ++count);
                dismiss();
            }
        }
    }

    private void onUpdateClicked() {
        if (!AppUtil.hasStoragePermission(activity)) {
            // The update dialog stays open, so after granting permission in settings the user can
            // tap update again.
            showStoragePermissionDialog(activity);
        } else {
            dismiss();
            UpdateStat.reportForceStat(2, info.versionCode);
            // Prevents starting a second download; the new DownloadDialog attaches to the one
            // already running.
            if (GameActivityMonitor.getInstance().isDownloading()) {
                new DownloadDialog(activity, info).show();
            } else {
                GameActivityMonitor.getInstance().startDownload(activity);
            }
        }
    }

    private void showStoragePermissionDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("读写手机存储权限被禁止,需要您前往设置页面进行授权");
        // The negative button opens the app settings; the positive one just closes the alert.
        builder.setNegativeButton("下一步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                AppUtil.openAppSettings(activity);
            }
        });
        builder.setPositiveButton("放弃", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCancelable(false);
    }
}
