/*
 * Forwards download state changes to UpdateStat's force-update statistic, tagged with the version
 * from InitDataManager.
 */
package cn.mibetia.supersdk.report;

import android.content.Context;
import android.util.Log;

import com.ixdevel.mwsdk.internal.biz.update.UpdateStat;

import cn.mibetia.supersdk.core.InitDataManager;

public class UpdateReporter {

    /**
     * 下载状态上报到强更统计(stat/force)，状态作为 ty：2 点击更新，3 开始下载，4 暂停，5 完成，7 出错
     *
     * @param bytes 已下载字节数，只记日志
     */
    public static void reportDownload(Context context, int state, long bytes) {
        Log.d("UpdateReporter", "reportDownload " + state + " " + bytes);
        // The state number is passed through unchanged. The version is read fresh from the current
        // update info on each report.
        UpdateStat.reportForceStat(state, InitDataManager.getInstance().getInitData(context).getVersion());
    }
}
