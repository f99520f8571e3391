/*
 * Lazily created singleton whose onFinish records that the player postponed the current update
 * version. The count is kept per version in UpdatePrefs.
 */
package cn.mibetia.supersdk.core;

import com.ixdevel.mwsdk.internal.biz.update.UpdatePrefs;

public class UpdateCallbackHolder {

    private static UpdateCallbackHolder instance;

    public static UpdateCallbackHolder getInstance() {
        if (null == instance) {
            instance = new UpdateCallbackHolder();
        }
        return instance;
    }

    /**
     * 玩家选择稍后更新：和 SDK 的更新框跳过更新一样，按版本记一次跳过
     */
    public void onFinish() {
        String version = InitDataManager.getInstance().getInitData(SdkContext.getContext()).getVersion();
        // The count is read and then written back plus one. For example, a version skipped twice
        // before is stored as 3.
        int count = UpdatePrefs.getIgnoreCount(version);
        UpdatePrefs.saveIgnoreCount(version, ++count);
    }
}
