/*
 * Lazily created singleton that exposes the update information held by GameActivityMonitor through
 * InitData, which reads only the description and versionCode fields. UpdateCallbackHolder and
 * UpdateReporter get the version string through it.
 */
package cn.mibetia.supersdk.core;

import android.content.Context;

import com.ixdevel.mwsdk.internal.biz.update.GameActivityMonitor;
import com.ixdevel.mwsdk.internal.biz.update.UpdateInfo;

public class InitDataManager {

    private static InitDataManager instance;

    public static InitDataManager getInstance() {
        if (null == instance) {
            instance = new InitDataManager();
        }
        return instance;
    }

    /**
     * 初始化(sdkInit)下发的更新信息
     */
    public InitData getInitData(Context context) {
        // A new wrapper is built on every call around whatever updateInfo the monitor holds at
        // that moment, so later changes to the monitor are not seen by an existing InitData.
        return new InitData(GameActivityMonitor.getInstance().updateInfo);
    }

    /**
     * Read-only view over one UpdateInfo reference. Its getters return the fields as they are,
     * with no defaults.
     */
    public static class InitData {
        private final UpdateInfo updateInfo;

        InitData(UpdateInfo updateInfo) {
            this.updateInfo = updateInfo;
        }

        /**
         * 升级描述（HTML）
         */
        public String getUpdateContent() {
            return updateInfo.description;
        }

        /**
         * 新版本号
         */
        public String getVersion() {
            return updateInfo.versionCode;
        }
    }
}
