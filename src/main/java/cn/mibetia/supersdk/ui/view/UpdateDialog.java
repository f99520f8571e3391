/*
 * Shows an app update prompt that downloads a new package, shows its progress and hands the
 * finished file to the installer. A small state machine (idle, downloading, paused, cancelled,
 * interrupted, complete) decides which panels are visible and what the two buttons do. setState
 * records the state and redraws the views, while onClick acts on the current state. Downloads run
 * through DownloadManager with this dialog as the DownloadListener, so its callbacks update the
 * same fields that onSaveInstanceState stores and restoreState reads back. Every download start
 * passes a permission check and, on mobile data, a confirmation dialog.
 */
package cn.mibetia.supersdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mibetia.supersdk.common.config.SdkPaths;
import cn.mibetia.supersdk.core.EventTracker;
import cn.mibetia.supersdk.core.InitDataManager;
import cn.mibetia.supersdk.core.MainActivityHolder;
import cn.mibetia.supersdk.core.PermissionRequester;
import cn.mibetia.supersdk.core.SdkContext;
import cn.mibetia.supersdk.core.UpdateCallbackHolder;
import cn.mibetia.supersdk.open.SimpleCallback;
import cn.mibetia.supersdk.report.UpdateReporter;
import cn.mibetia.supersdk.util.AppUtil;
import cn.mibetia.supersdk.util.ClickUtil;
import cn.mibetia.supersdk.util.FileSizeUtil;
import cn.mibetia.supersdk.util.NetworkUtils;
import cn.mibetia.supersdk.util.PermissionUtil;
import cn.mibetia.supersdk.util.ResourceUtil;
import cn.mibetia.supersdk.util.SpanUtil;
import cn.mibetia.supersdk.util.download.DownloadInfo;
import cn.mibetia.supersdk.util.download.DownloadListener;
import cn.mibetia.supersdk.util.download.DownloadManager;
import cn.mibetia.supersdk.util.download.DownloadTask;

import java.io.File;

public class UpdateDialog extends BaseDialog implements
    View.OnClickListener, DownloadListener {

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; both must use the same names for
     * a saved dialog to come back intact.
     */
    private static final String URL_KEY = "url";
    private static final String SIZE_KEY = "mSize";
    private static final String COMPLETE_KEY = "complete";
    private static final String FILE_PATH_KEY = "file_path";
    private static final String STATE_KEY = "state";
    private static final String PROGRESS_KEY = "progress";
    private static final String FORCE_UPDATE_KEY = "force_update";

    /**
     * Values of state; setState maps each one to its show method, and any other value leaves the
     * views unchanged.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_DOWNLOADING = 1;
    private static final int STATE_CANCELLED = 2;
    private static final int STATE_INTERRUPTED = 3;
    private static final int STATE_COMPLETE = 4;
    private static final int STATE_PAUSED = 5;

    private String downloadUrl;
    /**
     * Display text already formatted by FileSizeUtil in show, not a byte count.
     */
    private String fileSize;
    private String filePath;
    private boolean forceUpdate;
    /**
     * When true, the idle screen's right button offers install, and openOrDownload installs the
     * file if it exists at filePath.
     */
    private boolean downloadComplete;
    /**
     * Last byte count from onProgress, sent with every report, so reports made before the first
     * progress callback carry 0.
     */
    private long downloadedBytes;
    
    private TextView tipView;
    private LinearLayout downloadSizeLayout;
    private LinearLayout progressLayout;
    private LinearLayout contentLayout;
    
    private TextView sizeText;
    private TextView contentTitleText;
    private TextView contentText;
    private TextView progressText;
    private ProgressBar progressBar;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Percent as the text of a float, for example "45.7"; it fills the message and is also the
     * substring that gets highlighted.
     */
    private String progressPercent;

    private int state;
    /**
     * Makes onProgress send report code 3 only once after each creation; restoreState resets it.
     */
    private boolean progressStarted;

    public UpdateDialog(Context context) {
        super(context);
    }

    public UpdateDialog(Context context, int theme) {
        super(context, theme);
    }

    protected UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    /**
     * 显示对话框
     *
     * @param ownerActivity   使用的Activity
     * @param url             下载地址
     * @param fileSize        文件大小
     * @param filePath        本地文件路径
     * @param justForceUpdate 是否强制更新
     * @param downloadComplete 是否已下载完成
     * @param onDismissListener 对话框关闭时的回调，可为空
     */
    public static void show(final Activity ownerActivity, final String url,
                            final long fileSize, final String filePath,
                            final boolean justForceUpdate, final boolean downloadComplete,
                            final DialogInterface.OnDismissListener onDismissListener) {
        // The dialog is built inside SdkContext.runOnUiThread. The setters run before show because
        // onCreate, which runs on the first show, reads these fields.
        SdkContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UpdateDialog dialog = new UpdateDialog(ownerActivity, ResourceUtil
                    .getStyleId(SdkContext.getContext(), "super_style_dialog"));
                dialog.setUrl(url);
                // Stores only the formatted text; a size formatted as "0.0kb" in any letter case
                // is later shown as unknown.
                dialog.setFileSize(FileSizeUtil.format(fileSize));
                dialog.setFilePath(filePath);
                dialog.setForceUpdate(justForceUpdate);
                dialog.setDownloadComplete(downloadComplete);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                // onClick also uses the owner activity to open the link, and falls back to the
                // main activity when none is set.
                dialog.setOwnerActivity(ownerActivity);
                if (onDismissListener != null) {
                    dialog.setOnDismissListener(onDismissListener);
                }
                dialog.show();
            }
        });
    }

    public void setUrl(String url) {
        this.downloadUrl = url;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setDownloadComplete(boolean downloadComplete) {
        this.downloadComplete = downloadComplete;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId("super_dialog_update"));
        // Must run before initViews and refreshView, because refreshView reads fileSize and state.
        restoreState(savedInstanceState);
        initViews();
        refreshView();
    }

    /**
     * Without a bundle, the values from the setters stay and only state and progress are reset. A
     * bundle overwrites all of them. progressStarted is reset in both cases, so the first progress
     * after a recreation reports again.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(STATE_KEY, STATE_IDLE);
            downloadComplete = savedInstanceState.getBoolean(COMPLETE_KEY, false);
            fileSize = savedInstanceState.getString(SIZE_KEY, "0");
            filePath = savedInstanceState.getString(FILE_PATH_KEY, "");
            progressPercent = savedInstanceState.getString(PROGRESS_KEY, "0.0");
            downloadUrl = savedInstanceState.getString(URL_KEY);
            forceUpdate = savedInstanceState.getBoolean(FORCE_UPDATE_KEY);
        } else {
            state = STATE_IDLE;
            progressPercent = "0.0";
        }
        progressStarted = false;
    }

    @NonNull
    @Override
    public Bundle onSaveInstanceState() {
        // Mirrors restoreState key for key; downloadedBytes is not stored, so after a restore it
        // starts again at 0.
        Bundle bundle = super.onSaveInstanceState();
        bundle.putInt(STATE_KEY, state);
        bundle.putBoolean(COMPLETE_KEY, downloadComplete);
        bundle.putString(SIZE_KEY, fileSize);
        bundle.putString(FILE_PATH_KEY, filePath);
        bundle.putString(PROGRESS_KEY, progressPercent);
        bundle.putString(URL_KEY, downloadUrl);
        bundle.putBoolean(FORCE_UPDATE_KEY, forceUpdate);
        return bundle;
    }

    private void initViews() {
        downloadSizeLayout = (LinearLayout) findView("super_download_size_bg");
        progressLayout = (LinearLayout) findView("super_progress_bg");
        tipView = (TextView) findView("super_tip_bg");
        // The tip is shown here and no state hides it; clicking it opens downloadUrl.
        tipView.setText(createUnderlinedTip());
        tipView.setOnClickListener(this);
        showView(tipView);
        sizeText = (TextView) findView("super_download_size_tv");
        contentLayout = (LinearLayout) findView("super_content_bg");
        contentTitleText = (TextView) findView("super_content_title_tv");
        contentText = (TextView) findView("super_content_tv");
        // Lets long update notes scroll inside the text view; showCancelled scrolls back to the
        // top.
        contentText.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressText = (TextView) findView("super_progress_tv");
        progressBar = (ProgressBar) findView("super_progress_bar");
        leftButton = (TextView) findView("super_left_btn");
        leftButton.setOnClickListener(this);
        rightButton = (TextView) findView("super_right_btn");
        rightButton.setOnClickListener(this);
    }

    private void refreshView() {
        // A size text of "0.0KB" shows the unknown string; any other text is shown as it is.
        sizeText.setText(fileSize.equalsIgnoreCase("0.0kb") ? getString("super_unknown") : fileSize);
        // Redraws for the restored state; for example, a dialog recreated while paused shows the
        // continue button with the saved percent.
        setState(state);
    }

    /**
     * Every transition passes through here so the stored state and the visible panels stay in
     * step.
     */
    private void setState(int state) {
        this.state = state;
        switch (state) {
            case STATE_IDLE:
                showUpdateAvailable();
                break;
            case STATE_DOWNLOADING:
                showDownloading();
                break;
            case STATE_CANCELLED:
                showCancelled();
                break;
            case STATE_INTERRUPTED:
                showInterrupted();
                break;
            case STATE_COMPLETE:
                showComplete();
                break;
            case STATE_PAUSED:
                showPaused();
                break;
            default:
                break;
        }
    }

    private void showUpdateAvailable() {
        contentText.setTextColor(getColor("super_black_48464c"));
        // Update notes from the init data are parsed as HTML; if fetching or parsing throws, a
        // generic new-version message is shown instead.
        try {
            contentText.setText(Html.fromHtml(InitDataManager.getInstance().getInitData(getContext()).getUpdateContent()));
        } catch (Exception e) {
            contentText.setText(getString("super_new_version_found"));
        }
        // A forced update turns the left button into exit, and a finished download turns the right
        // button into install.
        leftButton.setText(getString(forceUpdate ? "super_exit_game" : "super_update_later"));
        rightButton.setText(getString(downloadComplete ? "super_install_right_now" : "super_update_right_now"));
        hideView(progressLayout, true);
        showView(downloadSizeLayout);
        showView(contentLayout);
        showView(contentTitleText);
        showView(contentText);
        showView(leftButton);
        showView(rightButton);
    }

    private void showDownloading() {
        leftButton.setText(getString("super_cancel"));
        rightButton.setText(getString("super_pause"));
        progressText.setTextColor(getColor("super_black_48464c"));
        // Formats the downloading message with the percent and highlights that substring, for
        // example "45.7", in the main color.
        progressText.setText(colorizeText(formatString("super_downloading", new Object[]{progressPercent}), progressPercent));
        hideView(contentLayout, true);
        showView(leftButton);
        showView(rightButton);
        showView(progressLayout);
        showView(tipView);
        showView(downloadSizeLayout);
    }

    private void showPaused() {
        leftButton.setText(getString("super_cancel"));
        rightButton.setText(getString("super_continue_download"));
        progressText.setTextColor(getColor("super_black_48464c"));
        progressText.setText(colorizeText(formatString("super_download_pause", new Object[]{progressPercent}),
            progressPercent));
        hideView(contentLayout, true);
        showView(leftButton);
        showView(rightButton);
        showView(progressLayout);
        showView(tipView);
        showView(downloadSizeLayout);
    }

    /**
     * Reached from the left button while downloading, paused or interrupted. The message and the
     * left button depend on forceUpdate, and the right button starts the download again.
     */
    private void showCancelled() {
        contentText.setTextColor(getColor("super_red_ff3049"));
        contentText.setText(getString(forceUpdate
            ? "super_download_cancel_tip" : "super_download_cancel_and_enter_game"));
        contentText.scrollTo(0, 0);
        leftButton.setText(getString(forceUpdate ? "super_exit_game" : "super_enter_game"));
        rightButton.setText(getString("super_continue_download"));
        hideView(downloadSizeLayout, true);
        hideView(contentTitleText, true);
        hideView(progressLayout, true);
        showView(contentLayout);
        showView(contentText);
        showView(tipView);
        showView(leftButton);
        showView(rightButton);
    }

    /**
     * Entered from onError; the progress bar keeps its last value, and retry goes through the
     * permission path.
     */
    private void showInterrupted() {
        leftButton.setText(getString("super_cancel"));
        rightButton.setText(getString("super_retry"));
        progressText.setText(getString("super_download_interrupt_tip"));
        progressText.setTextColor(getColor("super_red_ff3049"));
        hideView(contentLayout, true);
        showView(downloadSizeLayout);
        showView(progressLayout);
        showView(tipView);
        showView(leftButton);
        showView(rightButton);
    }

    /**
     * Only the right button stays visible, and in this state it exits the app.
     */
    private void showComplete() {
        contentText.setTextColor(getColor("super_red_ff3049"));
        contentText.setText(getString("super_download_complete_tip"));
        rightButton.setText(getString("super_sure"));
        hideView(downloadSizeLayout, true);
        hideView(contentTitleText, true);
        hideView(progressLayout, true);
        hideView(leftButton, true);
        showView(contentLayout);
        showView(contentText);
        showView(tipView);
        showView(rightButton);
    }

    @Override
    public void onBackPressed() {
        // do not allow.
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pauses the download for downloadUrl every time the dialog stops; it resumes only through
        // the continue or retry buttons.
        DownloadManager.getInstance().pause(downloadUrl);
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtil reports as too fast are ignored before any state is read.
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (v.equals(leftButton)) {
            onLeftButtonClick();
        } else if (v.equals(rightButton)) {
            onRightButtonClick();
        } else if (v.equals(tipView)) {
            // Records tracking event 104, then opens the download link in the owner activity, or
            // in the main activity when the dialog has none.
            EventTracker.getInstance().track(104);
            SdkContext.openUrl(getOwnerActivity() == null
                ? MainActivityHolder.getInstance().getMainActivity() : getOwnerActivity(), downloadUrl);
        }
    }

    /**
     * In idle and cancelled the left button leaves: it exits for a forced update and closes
     * otherwise. During any download phase it only pauses the task and moves to cancelled. In the
     * complete state it does nothing, because the button is hidden there.
     */
    private void onLeftButtonClick() {
        switch (state) {
            case STATE_IDLE:
                dismissOrLater();
                break;
            case STATE_DOWNLOADING:
            case STATE_INTERRUPTED:
            case STATE_PAUSED:
                DownloadManager.getInstance().pause(downloadUrl);
                setState(STATE_CANCELLED);
                break;
            case STATE_CANCELLED:
                if (forceUpdate) {
                    exitGame();
                } else {
                    dismissOrLater();
                }
                break;
            default:
                break;
        }
    }

    /**
     * In idle, the right button tracks event 106 and reports code 2 before installing or
     * downloading. While downloading it pauses. In cancelled, interrupted and paused it starts
     * again through the permission path, and in complete it exits the app.
     */
    private void onRightButtonClick() {
        switch (state) {
            case STATE_IDLE:
                EventTracker.getInstance().track(106);
                reportDownloadState(2);
                openOrDownload();
                break;
            case STATE_DOWNLOADING:
                DownloadManager.getInstance().pause(downloadUrl);
                setState(STATE_PAUSED);
                break;
            case STATE_CANCELLED:
            case STATE_INTERRUPTED:
            case STATE_PAUSED:
                startDownloadAfterPermission();
                break;
            case STATE_COMPLETE:
                exitGame();
                break;
            default:
                break;
        }
    }

    /**
     * Works like openOrDownload but without the install branch. A denied permission returns
     * without changing state, so the dialog stays where it was.
     */
    private void startDownloadAfterPermission() {
        if (PermissionUtil.needRequestPermission(SdkContext.getContext())) {
            PermissionRequester.request(SdkContext.getContext(), false, true, new SimpleCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((Boolean) result);
                }

                public void handleResult(Boolean result) {
                    // Only a true result goes on to the download.
                    if (!result) {
                        return;
                    }
                    confirmMobileNetworkDownload();
                    setState(STATE_DOWNLOADING);
                }
            });
        } else {
            confirmMobileNetworkDownload();
            setState(STATE_DOWNLOADING);
        }
    }

    private void openOrDownload() {
        if (PermissionUtil.needRequestPermission(SdkContext.getContext())) {
            PermissionRequester.request(SdkContext.getContext(), false, true, new SimpleCallback() {
                @Override
                public void callback(Object result) {
                    handleResult((Boolean) result);
                }

                public void handleResult(Boolean result) {
                    if (!result) {
                        return;
                    }
                    // Installs only when the download was marked complete and the file still
                    // exists at filePath; otherwise it downloads again.
                    File file = new File(filePath);
                    if (downloadComplete && file.exists()) {
                        installApk(file);
                    } else {
                        confirmMobileNetworkDownload();
                        setState(STATE_DOWNLOADING);
                    }
                }
            });
        } else {
            File file = new File(filePath);
            if (downloadComplete && file.exists()) {
                installApk(file);
            } else {
                confirmMobileNetworkDownload();
                setState(STATE_DOWNLOADING);
            }
        }
    }

    /**
     * On mobile data the start waits for the user's choice. Continue starts the download, while
     * the other button exits a forced update or pauses and closes an optional one. On other
     * networks the download starts at once.
     */
    private void confirmMobileNetworkDownload() {
        if (NetworkUtils.isMobileNetwork(SdkContext.getContext())) {
            SDKDialog.showConfirm(getContext(),
                getString("super_download_by_mobile_network"),
                getString(forceUpdate ? "super_exit_game" : "super_update_later"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdate) {
                            exitGame();
                        } else {
                            setState(STATE_PAUSED);
                            dismissOrLater();
                        }
                        dialog.dismiss();
                    }
                },
                getString("super_continue_download"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload();
                        dialog.dismiss();
                    }
                });
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        File dir = new File(SdkPaths.DOWNLOAD_DIR);
        // The task saves into SdkPaths.DOWNLOAD_DIR with this dialog as its listener; onComplete
        // later takes the saved path from the task info, not from filePath.
        DownloadTask task = new DownloadTask(downloadUrl, dir, this);
        DownloadManager.getInstance().start(task);
    }

    private void installApk(File file) {
        // Returns without action for a missing file, for example one deleted after the download
        // was marked complete.
        if (file == null || !file.exists()) {
            return;
        }
        AppUtil.installApk(SdkContext.getContext(), file);
    }

    /**
     * For a forced update this exits the app instead of closing. Otherwise it tracks event 105,
     * tells UpdateCallbackHolder the flow has finished, and closes the dialog.
     */
    private void dismissOrLater() {
        if (forceUpdate) {
            exitGame();
        } else {
            EventTracker.getInstance().track(105);
            UpdateCallbackHolder.getInstance().onFinish();
            close();
        }
    }

    private void exitGame() {
        DownloadManager.getInstance().pause(downloadUrl);
        AppUtil.exitApp(SdkContext.getContext());
        close();
    }

    @Override
    public void onProgress(DownloadInfo info) {
        // Report code 3 is sent only on the first progress callback after creation.
        if (!progressStarted) {
            progressStarted = true;
            reportDownloadState(3);
        }
        float rawProgress = info.getProgress();
        // Keeps the percent within 0 to 100 and treats an unknown total as 0: progress 137.5 shows
        // 100, and -1 or a total size of 0 shows 0.
        if (rawProgress < 0 || info.getTotalSize() <= 0) {
            rawProgress = 0;
        }
        if (rawProgress > 100) {
            rawProgress = 100;
        }
        downloadedBytes = info.getDownloadedSize();
        progressPercent = String.valueOf(rawProgress);
        // The bar takes the truncated integer while the text keeps the decimal, so 45.7 gives a
        // bar at 45 and the text "45.7".
        progressBar.setProgress((int) rawProgress);
        progressText.setText(colorizeText(formatString("super_downloading", new Object[]{progressPercent}),
            progressPercent));
    }

    @Override
    public void onComplete(DownloadInfo info) {
        reportDownloadState(5);
        progressPercent = "100.0";
        progressBar.setProgress(100);
        progressText.setText(colorizeText(formatString("super_downloading", new Object[]{progressPercent}),
            progressPercent));
        downloadComplete = true;
        // Goes back to idle, not complete. With downloadComplete now true, the right button reads
        // install and openOrDownload can install the saved file.
        state = STATE_IDLE;
        setState(state);
        // The path comes from the download info, so later installs use the place where the file
        // was actually saved; the installer then starts at once.
        filePath = info.getSaveDir() + File.separator + info.getFileName();
        installApk(new File(filePath));
    }

    @Override
    public void onPause(DownloadInfo info, String reason) {
        // Uses the same limits as onProgress but leaves downloadedBytes and state unchanged; the
        // button handlers set the state themselves.
        float rawProgress = info.getProgress();
        if (rawProgress < 0 || info.getTotalSize() <= 0) {
            rawProgress = 0;
        }
        if (rawProgress > 100) {
            rawProgress = 100;
        }
        progressPercent = String.valueOf(rawProgress);
        progressBar.setProgress((int) rawProgress);
        progressText.setText(colorizeText(formatString("super_download_pause", new Object[]{progressPercent}),
            progressPercent));
        reportDownloadState(4);
    }

    private Spannable colorizeText(String text, String progressValue) {
        // SpanUtil colors the progressValue substring of text with the main color.
        return SpanUtil.highlight(text, progressValue, getColor("super_color_main"));
    }

    @Override
    public void onError(DownloadInfo info, String error) {
        // Any error moves to interrupted and reports code 7; nothing is retried until the user
        // presses retry.
        setState(STATE_INTERRUPTED);
        reportDownloadState(7);
    }

    private void reportDownloadState(int state) {
        // Every report carries the last downloadedBytes. The parameter hides the state field and
        // is only a report code.
        UpdateReporter.reportDownload(SdkContext.getContext(), state, downloadedBytes);
    }

    private Spannable createUnderlinedTip() {
        String text = getString("super_install_fail_tip");
        Spannable spannable = new SpannableString(text);
        // The span underlines the whole tip from 0 to its length and also colors it orange.
        spannable.setSpan(new UnderlineSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setAntiAlias(true);
                ds.setColor(getColor("super_orange_ff6600"));
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
