/*
 * Thin wrappers around PreferenceUtil for update bookkeeping, all stored through CHPlatform's base
 * context, so the platform must be initialized before any call. Tip time and skip count are kept
 * per version by appending the version string to the key. Download version and later time are
 * single global keys. Missing values read back as 0 or an empty string.
 */
package com.ixdevel.mwsdk.internal.biz.update;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

public class UpdatePrefs {
    public static void saveTipTime(String version) {
        // Always records the current time; the version only selects the key.
        long tipTime = System.currentTimeMillis();
        PreferenceUtil.putLong(CHPlatform.getInstance().getBaseContext(),
                "update_tip_time_" + version, tipTime);
    }

    public static long getTipTime(String version) {
        return PreferenceUtil.getLong(CHPlatform.getInstance().getBaseContext(),
                "update_tip_time_" + version, 0);
    }

    public static void saveIgnoreCount(String version, int count) {
        // The key must stay exactly as written, or counts saved earlier would no longer be found.
        PreferenceUtil.putInt(CHPlatform.getInstance().getBaseContext(),
                "update_ignnore_count_" + version, count);
    }

    public static int getIgnoreCount(String version) {
        return PreferenceUtil.getInt(CHPlatform.getInstance().getBaseContext(),
                "update_ignnore_count_" + version, 0);
    }

    public static void saveDownloadVersion(String downloadVersion) {
        PreferenceUtil.putString(CHPlatform.getInstance().getBaseContext(),
                "update_download_version", downloadVersion);
    }

    public static String getDownloadVersion() {
        return PreferenceUtil.getString(CHPlatform.getInstance().getBaseContext(),
                "update_download_version", "");
    }

    public static void saveLaterTime(long laterTime) {
        // Stores the caller's timestamp as given; unlike saveTipTime, it does not read the clock.
        PreferenceUtil.putLong(CHPlatform.getInstance().getBaseContext(),
                "update_later_time", laterTime);
    }

    public static long getLaterTime() {
        return PreferenceUtil.getLong(CHPlatform.getInstance().getBaseContext(),
                "update_later_time", 0);
    }
}
