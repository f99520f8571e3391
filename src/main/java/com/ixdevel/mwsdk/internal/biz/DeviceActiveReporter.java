/*
 * Reports device activation to the stat/deviceActive endpoint. execute resets the clipboard field
 * in InternalConfig on the calling thread, then hands the checks and the blocking HTTP post to a
 * worker thread. reportActive skips the post when there is no network, or when this instance
 * reported at most 30 seconds earlier.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.ThreadManager;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.internal.biz.http.SyncResponse;
import com.ixdevel.mwsdk.utils.DeviceUtil;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.SupportChecker;

public class DeviceActiveReporter implements ActiveTask {
    private Context context;
    /**
     * The field is per instance, so the 30-second window only throttles repeated calls on the same
     * reporter object.
     */
    private long lastActiveTime;

    public DeviceActiveReporter(Context context) {
        this.context = context;
    }

    @Override
    public void execute() {
        InternalConfig.getInstance().setClipData(context);
        ThreadManager.runOnWorker(new Runnable() {
            @Override
            public void run() {
                reportActive();
            }
        });
    }

    final void reportActive() {
        if (SupportChecker.check(context)) {
            long current = System.currentTimeMillis();
            // With the last report at 100000 ms, a call at 125000 is skipped and one at 131000
            // posts; if the clock moved backwards (current below lastActiveTime), it also posts.
            if (current >= lastActiveTime && current - lastActiveTime <= 30 * 1000) {
                LogUtil.errorLog("ActiveAcion", "device active in 30s interval");
            } else {
                // Recorded before posting, so a failed post still blocks another attempt for 30
                // seconds.
                lastActiveTime = current;
                // 激活上报，30秒内不重复上报
                String deviceNo = InternalConfig.getInstance().getDeviceNo();
                postActive(deviceNo);
            }
        } else {
            LogUtil.errorLog("ActiveAcion", "no network");
        }
    }

    private void postActive(String deviceNo) {

        Params params = new Params();
        params.setUrl("stat/deviceActive");
        params.setAppInfo();
        params.setKV("clip", InternalConfig.getInstance().getClipData());
        params.setKV("oaid", InternalConfig.getInstance().getOAID());

        // apps, la, lg, sim and oper are sent as the constant values shown; only pow, clip, oaid
        // and ai vary between calls.
        String apps = "";
        params.setKV("apps", apps);
        String battery = "" + DeviceUtil.getBatteryLevel(CHPlatform.getInstance().getContext());
        params.setKV("pow", battery);
        String la = "";
        params.setKV("la", la);
        String lg = "";
        params.setKV("lg", lg);
        String sim = "0";
        params.setKV("sim", sim);

        String oper = "0";
        params.setKV("oper", oper);
        String ai = DeviceInfo.getAndroidId(context);
        params.setKV("ai", ai);

        // The request runs synchronously, which is why execute dispatches reportActive to a worker
        // thread.
        SyncResponse resp = HttpClient.postSyncJson(params);
        if (resp.isSuccess()) {
            LogUtil.debugLog("ActiveAcion", "active post success");
        } else {
            LogUtil.errorLog("ActiveAcion", "active post failed:" + resp.message);
        }
    }

}
