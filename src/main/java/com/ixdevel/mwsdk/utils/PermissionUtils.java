/*
 * Runs the SDK's one-time runtime request for storage write and phone state permissions.
 * requestPermissions builds the list, and requestPermissionsIfNeeded keeps only the missing ones
 * not named in an optional assets properties file, stores a counter so later calls return false,
 * then uses the system prompt, skips, or shows PermissionDialog according to CH_PERMISSION_CTRL.
 * The host must forward onRequestPermissionsResult and onActivityResult here; they notify the
 * callback or, for channel 1008 with a permission still denied, show a settings dialog that can
 * open the app's settings page under request code 4. The activity and callback are static, so all
 * instances share the latest ones.
 */
package com.ixdevel.mwsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class PermissionUtils {

    /**
     * Set by requestPermissions and used by the dialogs and result handlers, so requestPermissions
     * must run before them.
     */
    static Activity activity;

    /**
     * Static although assigned in the constructor, so each new instance replaces the callback that
     * every instance notifies.
     */
    static PermissionCallback callback;

    /**
     * Null until the config file yields at least one value.
     */
    List<String> configuredPermissions;

    /**
     * Set before the scan starts, so the assets are read at most once per instance even if reading
     * fails.
     */
    private boolean assetsScanned;

    /**
     * False after a result with empty grantResults, which Android delivers when the request is
     * interrupted; the next non-empty result re-runs the default request and sets it back to true.
     */
    private boolean requestValid = true;

    public PermissionUtils(PermissionCallback callback) {
        this.callback = callback;
    }

    private void loadPermissionConfig(final Context context) {
        if (!assetsScanned) {
            assetsScanned = true;
            try {
                boolean hasCfg = false;
                String fileName = "ch_mw_permission_config.properties";
                // Listing the assets root first means a missing file skips loading instead of
                // throwing. Property values, not keys, are the permissions, so a line
                // a=android.permission.READ_PHONE_STATE adds that permission; any exception is
                // logged.
                for (String file : context.getAssets().list("")) {
                    if (fileName.equals(file)) {
                        hasCfg = true;
                        break;
                    }
                }
                if (hasCfg) {
                    Properties properties = new Properties();
                    InputStream inputStream = context.getAssets().open(fileName);
                    properties.load(inputStream);
                    inputStream.close();
                    for (Object value : properties.values()) {
                        final String permission = String.valueOf(value);
                        if (configuredPermissions == null) {
                            configuredPermissions = new ArrayList<>();
                        }
                        configuredPermissions.add(permission);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e, "PermissionUtils");
            }
        }
    }

    public boolean requestPermissions(final Activity activity) {
        ChannelInfo channelInfo = CHPlatform.getInstance().getChannelInfo();
        PermissionUtils.activity = activity;
        List<String> permissions = new ArrayList<>();
        // Nothing is requested when channel info is null or getIsSea() is 1; the empty array then
        // makes requestPermissionsIfNeeded return false without storing the counter.
        if (channelInfo != null && channelInfo.getIsSea() != 1) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        return requestPermissionsIfNeeded(activity, permissions.toArray(new String[permissions.size()]), 2);
    }

    /**
     * @param permissions 权限列表
     * @param requestCode 请求码
     * @return 是否执行了请求权限操作
     */
    private boolean requestPermissionsIfNeeded(final Activity activity, final String[] permissions, int requestCode) {
        // Any stored count above 0 ends the call, and the preference persists across launches, so
        // the request flow starts at most once per install unless the preference is cleared.
        int requestCount = PreferenceUtil.getInt(activity, "permission_request_count", 0);
        if (requestCount > 0) {
            LogUtil.e("PermissionUtils already request");
            return false;
        }
        // Below Android 6.0 permissions are granted at install, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        final List<String> missingPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permissions[i]);
            }
        }
        // The config file is read only when something is missing; each permission it names is
        // dropped from the request.
        if (!missingPermissions.isEmpty()) {
            loadPermissionConfig(activity);
            if (this.configuredPermissions != null) {
                for (String p : this.configuredPermissions) {
                    if (missingPermissions.contains(p)) {
                        missingPermissions.remove(p);
                    }
                }
            }
        }
        // Past this check the counter is stored as 1 before any prompt is shown, so even a
        // cancelled prompt blocks later calls.
        if (missingPermissions.isEmpty()) {
            return false;
        }
        //请求权限
        PreferenceUtil.putInt(activity, "permission_request_count", 1);
        for (String p : missingPermissions) {
            LogUtil.d("initRequestPermissions requestPermissions", p);
        }
        // CH_PERMISSION_CTRL selects the path: "1" uses the system prompt with requestCode, "2"
        // returns false with the counter already stored, and any other value, including null,
        // shows the custom dialog.
        String permissionCtrl = null;
        if (InternalConfig.getInstance().getSDKParams() != null) {
            permissionCtrl = InternalConfig.getInstance().getSDKParams().getString("CH_PERMISSION_CTRL");
        }
        LogUtil.d("initRequestPermissions permissionCtrl", permissionCtrl);
        if ("1".equals(permissionCtrl)) {
            //原生的权限弹窗
            ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
        } else {
            if ("2".equals(permissionCtrl)) {
                return false;
            }
            //自定义的权限弹窗
            pendingPermissions.clear();
            // The dialog edits pendingPermissions in place, so after OK it holds only the
            // permissions the user kept checked.
            pendingPermissions.addAll(missingPermissions);
            showRequestDialog();
        }
        return true;
    }

    ArrayList<String> pendingPermissions = new ArrayList<>();

    /**
     * On OK an emptied list finishes at once; otherwise the remaining permissions go to the system
     * prompt under code 2 on CHPlatform's activity, and the result arrives through
     * onRequestPermissionsResult. Cancel finishes without requesting.
     */
    private void showRequestDialog() {
        final PermissionDialog dialog = new PermissionDialog(activity, pendingPermissions);
        dialog.setCallbacks(new Runnable() {

            @Override
            public void run() {
                if (pendingPermissions.isEmpty()) {
                    callback.permissionRequestFinish();
                } else {
                    String permissions[] = pendingPermissions.toArray(new String[pendingPermissions.size()]);
                    ActivityCompat.requestPermissions(CHPlatform.getInstance().getActivity(), permissions, 2);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                //用户取消了权限弹窗
                callback.permissionRequestFinish();
            }
        });
        dialog.show();
    }

    /**
     * Returns true if a permission rationale prompt should be shown.
     */
    public static boolean shouldShowRationale(final Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Requests again a permission whose rationale should be shown, otherwise opens
     * the permission settings page for this app.
     */
    public void openPermissionSettings(final Activity activity) {
        // Phone state is checked before storage, and only the first permission whose rationale
        // applies is requested again; when neither applies, as after the user chose not to be
        // asked again, the app's settings open under request code 4 so onActivityResult can
        // recheck.
        if (shouldShowRationale(PermissionUtils.activity, Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 2);
        } else if (shouldShowRationale(PermissionUtils.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            // MIUI devices get their own permission editor, keyed by the package name in
            // extra_pkgname.
            if (RomUtils.isMiui()) {
                Intent miuiIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                miuiIntent.putExtra("extra_pkgname", activity.getPackageName());
                // The MIUI editor is started only when an activity resolves the intent. If none
                // does, the standard app settings open instead.
                if (activity.getPackageManager().queryIntentActivities(miuiIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                    activity.startActivityForResult(miuiIntent, 4);
                } else {
                    activity.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null)), 4);
                }
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, 4);
            }
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d("PermissionUtils", "onRequestPermissionsResult", requestCode);
        // Android delivers empty arrays when the request is interrupted; nothing is reported to
        // the callback then.
        if (grantResults.length == 0) {
            requestValid = false;
        } else {
            if (!requestValid) {
                String defaultPermissions[] = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                requestPermissionsIfNeeded(activity, defaultPermissions, 2);
                requestValid = true;
            }
            // Only request code 2 is handled. Channel 1008 requires both permissions before
            // finishing and shows the settings dialog otherwise; every other channel finishes
            // whatever the user granted.
            if (requestCode == 2) {
                ChannelInfo channelInfo = InternalConfig.getInstance().getChannelInfo();
                if (channelInfo.getChannelId() == 1008) {
                    if (hasStoragePermission(activity) && hasPhoneStatePermission(activity)) {
                        callback.permissionRequestFinish();
                    } else {
                        showSettingsDialog();
                    }
                } else {
                    callback.permissionRequestFinish();
                }

            }
        }
    }

    private void showSettingsDialog() {
        LogUtil.debugLog("showPermissionDialog is called");
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setCancelable(false);
        // The message asks the user to allow phone and storage access in the app's settings and
        // then re-enter the game.
        final String MESSAGE = "因系统设置问题导致无法进入游戏，请点击「设置」在「应用程序中」点击允许获取手机和储存权限后重进游戏。";
        builder.setTitle("提醒");
        builder.setMessage(MESSAGE);
        // Both buttons get null listeners here and real ones after show(), because getButton
        // returns them only once the dialog exists, and a listener set directly on the button
        // keeps the dialog from dismissing itself.
        builder.setPositiveButton("设置", null);
        builder.setNegativeButton("继续", null);

        final AlertDialog dialog = builder.create();
        dialog.show();
        Button settingsButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.debugLog("BUTTON_POSITIVE");
                dialog.dismiss();
                openPermissionSettings(activity);
            }
        });

        Button continueButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        // Continue only repeats the message as a toast and leaves the dialog open, so the user can
        // leave only through Settings.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, MESSAGE, Toast.LENGTH_LONG).show();
            }
        });
    }


    public void onActivityResult(Activity activity, int requestCode, int resultCode,
                                 Intent data) {
        LogUtil.d("PermissionUtils", "onActivityResult", requestCode, resultCode);

        // Code 4 is the return from the settings page opened by openPermissionSettings; with
        // either permission still missing the settings dialog appears again, so the loop continues
        // until both are granted.
        if (requestCode == 4) {
            //从设置界面回来的权限
            if (hasStoragePermission(PermissionUtils.activity) && hasPhoneStatePermission(PermissionUtils.activity)) {
                LogUtil.debugLog("permissionRequestFinish");
                callback.permissionRequestFinish();
            } else {
                LogUtil.debugLog("no permission");
                showSettingsDialog();
            }
        }
    }

    public static boolean hasStoragePermission(Context context) {
        // True without checking when the app targets below Android 6.0 or runs on it, since
        // permissions are then granted at install.
        return !targetsRuntimePermissions(context) || !isRuntimePermissionSupported()
                || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return !targetsRuntimePermissions(context) || !isRuntimePermissionSupported()
                || ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean targetsRuntimePermissions(Context context) {
        // A null context or application info is treated as targeting 6.0 or later, so callers fall
        // through to the real check.
        if (context != null && context.getApplicationInfo() != null) {
            return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
        }
        return true;
    }

    public static boolean isRuntimePermissionSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
