/*
 * Static helpers for the update flow. They check that a downloaded APK carries the SDK asset
 * marker, read version codes from an archive and from the running app, and launch the installer,
 * the settings screen or a browser. They also test storage permission and count calendar days
 * between two timestamps. No method keeps state; each builds its own Intent, PackageManager query
 * or Calendar per call. The version and archive checks swallow exceptions and return 0 or false,
 * so callers cannot tell a failure from a real zero or a missing entry.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;

import com.ixdevel.mwsdk.utils.LogUtil;

import java.io.File;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppUtil {
    //用外部应用打开链接
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ACTIVITY_NEW_TASK makes the viewer open in its own task rather than on top of the
        // game's activity stack.
        activity.startActivity(intent);
    }

    public static boolean checkApkAvailable(String apkPath) {
        boolean contains = false;
        ZipFile zipFile = null;
        try {
            // Any failure to open the path, such as a missing file or a file that is not a zip,
            // lands in the catch and leaves the result false. The result is true only when the
            // archive opens and the marker entry exists.
            zipFile = new ZipFile(apkPath);
            ZipEntry zipEntry = zipFile.getEntry("assets/IxdeVelSDK/SourceInfo.xml");
            contains = zipEntry != null;
        } catch (Exception e) {
            LogUtil.e(e,"checkApkAvailable 1");
        } finally {
            // zipFile stays null when the constructor threw, so close is only attempted on an
            // archive that was actually opened.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception e) {
                    LogUtil.e(e,"checkApkAvailable 2");
                }
            }
        }
        return contains;
    }

    /**
     * 获取apk文件versionCode
     */
    public static long getApkVersionCode(Context context, String apkPath) {
        long versionCode = 0;
        try {
            PackageManager pm = context.getPackageManager();
            // Parses the archive without installing it. A null result for an unreadable or non-APK
            // file leaves versionCode at 0.
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath, 0);
            if (pkgInfo != null) {
                // From Android P the long code combines versionCodeMajor with the int code; older
                // releases only have the int field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = pkgInfo.getLongVersionCode();
                } else {
                    versionCode = pkgInfo.versionCode;
                }
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        return versionCode;
    }

    /**
     * 获取当前应用versionCode
     */
    public static long getAppVersionCode(Context context) {
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packageInfo.getLongVersionCode();
            } else {
                versionCode = packageInfo.versionCode;
            }
        } catch (Exception e) {
            LogUtil.e(e,"setVersionCode");
        }
        return versionCode;
    }

    public static void installApk(final Activity activity, String apkFilePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        File apkFile = new File(apkFilePath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String provider = activity.getPackageName() + ".CHMWFileProvider";
            uri = FileProvider.getUriForFile(activity, provider, apkFile);
            // Without this grant the installer cannot read the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // A package: Uri opens this app's own details page, where the user can grant permissions
        // refused earlier.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean targetsRuntimePermissions(Context context) {
        // A null context or missing ApplicationInfo is treated as targeting M or later, so the
        // permission check still runs.
        return context == null || context.getApplicationInfo() == null || context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M;
    }

    public static boolean isMarshmallowOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasStoragePermission(Context context) {
        // True when runtime permissions do not apply, because the app targets below M or the
        // device runs below M, or when WRITE_EXTERNAL_STORAGE is granted.
        return !targetsRuntimePermissions(context) || !isMarshmallowOrAbove() || ActivityCompat.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    public static int daysBetween(long startTime, long endTime) {
        if (endTime <= startTime) {
            return 0;
        }

        // Both ends are moved to 01:01:01.001 on their own date so only the calendar date differs.
        // For example, 23:00 on day 1 to 00:30 on day 3 becomes exactly two days apart and returns
        // 2, though only about 25.5 hours passed.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.setTimeInMillis(startTime);
        startCalendar.set(Calendar.HOUR_OF_DAY, 1);
        startCalendar.set(Calendar.MINUTE, 1);
        startCalendar.set(Calendar.SECOND, 1);
        startCalendar.set(Calendar.MILLISECOND, 1);
        long startDate = startCalendar.getTime().getTime();

        Calendar endCalendar = Calendar.getInstance();
        endCalendar.setTimeInMillis(endTime);
        endCalendar.set(Calendar.HOUR_OF_DAY, 1);
        endCalendar.set(Calendar.MINUTE, 1);
        endCalendar.set(Calendar.SECOND, 1);
        endCalendar.set(Calendar.MILLISECOND, 1);
        long endDate = endCalendar.getTime().getTime();
        return dayDiff(startDate, endDate);
    }

    private static int dayDiff(long startDate, long endDate) {
        if (endDate <= startDate) {
            return 0;
        }
        long msDiff = endDate - startDate;
        // Rounded, so a day shortened or lengthened by daylight saving still counts as one.
        return (int) Math.round(msDiff / (1000 * 60 * 60 * 24.0));
    }
}
