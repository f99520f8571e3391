/*
 * Modal progress dialog for the update package download; it registers itself with
 * GameActivityMonitor as the DownloadListener and mirrors the download callbacks in its views.
 * onShown wires the views, puts the dialog in the downloading state and calls attachListener. An
 * error switches it to a retry state, and the retry button re-enters the downloading state and
 * attaches again. The close icon and closeDialog both go through one confirmation dialog whose
 * outcome depends on isForceUpdate. On completion the dialog closes and hands control back to
 * GameActivityMonitor.startDownload.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixdevel.mwsdk.internal.biz.download.DownloadListener;
import com.ixdevel.mwsdk.ui.BaseDialog;
import com.ixdevel.mwsdk.ui.DebounceClickListener;
import com.ixdevel.mwsdk.ui.IdRes;
import com.ixdevel.mwsdk.ui.LayoutRes;
import com.ixdevel.mwsdk.ui.MessageDialog;
import com.ixdevel.mwsdk.ui.ToastUtil;
import com.ixdevel.mwsdk.utils.SupportChecker;

public class DownloadDialog extends BaseDialog implements DownloadListener {
    private ProgressBar progressBar;
    private TextView progressText;
    private ImageView closeView;
    Button backgroundButton;
    Button tryButton;
    View buttonLayout;
    TextView messageView;
    UpdateInfo updateInfo;
    MessageDialog confirmDialog;
    /**
     * Progress recorded before the dialog was shown; attachListener applies it once and then
     * clears it, and zero means nothing is pending.
     */
    int pendingProgress;

    public DownloadDialog(Activity activity, UpdateInfo updateInfo) {
        super(activity);
        this.updateInfo = updateInfo;
        setCancelableFlag(true);
    }

    public void setPendingProgress(long progress) {
        // Narrowed to int for the progress bar, where it is shown as a percent.
        this.pendingProgress = (int) progress;
    }

    @Override
    public int getLayoutId() {
        return LayoutRes.getLayoutId("ch_mw_dialog_download");
    }

    @Override
    protected void onShown() {
        // Callbacks such as onProgress and onError use these view fields, which is why
        // attachListener is only called after they are looked up here.
        buttonLayout = findViewById(IdRes.getId("ch_dialog_btn_layout"));
        messageView = findViewById(IdRes.getId("ch_dialog_download_msg"));
        closeView = findViewById(IdRes.getId("ch_dialog_download_close"));
        closeView.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View view) {
                showCancelConfirm();
            }
        });
        progressText = findViewById(IdRes.getId("ch_dialog_download_tv_process"));
        progressBar = findViewById(IdRes.getId("ch_dialog_download_sb_process"));
        tryButton = findViewById(IdRes.getId("ch_dialog_download_try"));
        backgroundButton = findViewById(IdRes.getId("ch_dialog_download_bg"));
        tryButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View view) {
                // When SupportChecker.check fails, the dialog stays in the retry state and only
                // shows a toast.
                if (!SupportChecker.check(activity)) {
                    ToastUtil.showToast(activity, "下载错误,请检查当前网络");
                } else {
                    tryButton.setVisibility(View.GONE);
                    backgroundButton.setVisibility(View.VISIBLE);
                    // A forced update hides the button row again, so the user cannot send the
                    // download to the background.
                    if (updateInfo.isForceUpdate()) {
                        buttonLayout.setVisibility(View.GONE);
                    }
                    messageView.setText("正在更新下载游戏包");
                    attachListener();
                }
            }
        });
        backgroundButton.setOnClickListener(new DebounceClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Unregisters so progress no longer reaches this dismissed dialog. With no
                // listeners left, ProgressNotifier handles errors and completion on its own.
                dismiss();
                GameActivityMonitor.getInstance().removeDownloadListener(DownloadDialog.this);
            }
        });
        backgroundButton.setVisibility(View.VISIBLE);
        tryButton.setVisibility(View.GONE);
        // The initial state is downloading. Optional updates may continue in the background, while
        // forced ones get no buttons and leave only the close icon.
        if (updateInfo.isForceUpdate()) {
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        attachListener();
    }

    final void showCancelConfirm() {
        // Prevents stacking confirmations. Both confirmation buttons that close it without leaving
        // the game reset the field to null, so a later close press builds a fresh one.
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog(activity);
            confirmDialog.show();
            confirmDialog.setContent("确认要取消下载吗?");
            confirmDialog.setCancelButton("继续下载", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            });
            confirmDialog.setConfirmButton("取消下载", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A forced update cannot be skipped, so cancelling leaves the game. Otherwise
                    // the monitor is marked paused and both dialogs close.
                    if (updateInfo.isForceUpdate()) {
                        GameActivityMonitor.getInstance().exitGame();
                    } else {
                        GameActivityMonitor.getInstance().setDownloadPaused(true);
                        confirmDialog.dismiss();
                        confirmDialog = null;
                        dismiss();
                    }
                }
            });
        }
    }

    public void attachListener() {
        // Applies progress saved before showing, e.g. 42, then clears it so a second attach does
        // not rewind the bar to a stale value.
        if (pendingProgress > 0) {
            updateProgress(pendingProgress);
            pendingProgress = 0;
        }
        // Clears any pause flag set by an earlier cancel before registering this dialog as the
        // listener.
        GameActivityMonitor.getInstance().setDownloadPaused(false);
        GameActivityMonitor.getInstance().setDownloadListener(this);
    }


    public void updateProgress(int value) {
        progressBar.setProgress(value);
        progressText.setText(value + "%");
    }

    /**
     * Total length is ignored; only the value passed to onProgress is displayed.
     */
    @Override
    public void onTotalLength(long length) {
    }

    @Override
    public void onProgress(long progress) {
        updateProgress((int) progress);
    }

    @Override
    public void onComplete(String apkPath) {
        dismiss();
        // Closes a still-open cancel confirmation together with the progress dialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        GameActivityMonitor.getInstance().startDownload(activity);
    }

    @Override
    public void onError(String msg) {
        // The button row is shown even for forced updates so the retry button is reachable, and
        // the background button is swapped for retry.
        buttonLayout.setVisibility(View.VISIBLE);
        messageView.setText("更新游戏包下载失败");
        tryButton.setVisibility(View.VISIBLE);
        backgroundButton.setVisibility(View.GONE);
        ToastUtil.showToast(activity, msg);
    }

    @Override
    protected void closeDialog() {
        showCancelConfirm();
    }
}
