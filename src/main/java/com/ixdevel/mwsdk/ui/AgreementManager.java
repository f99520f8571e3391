/*
 * Decides whether the agreement dialog is needed and shows it. shouldShowAgreement checks the
 * configured URL and a stored flag. requestAgreement asks the server and runs either the caller's
 * show callback or its skip callback. showAgreement opens AgreementDialog. All three rely on the
 * ShowAgreement preference, which both the skip path here and the dialog's agree button set to
 * true.
 */
package com.ixdevel.mwsdk.ui;

import android.app.Activity;
import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.LoadingDialog;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import org.json.JSONObject;

public class AgreementManager {
    public static void requestAgreement(final Activity activity,final Runnable onShow,final Runnable onSkip) {
        // The loading indicator is stopped in both callbacks before either runnable runs.
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setUrl("sdk/agreement");
        HttpClient.postGetJson(params, new IRequestListener() {
            @Override
            public void success(Object data) {
                handleResult((JSONObject) data);
            }

            public void handleResult(JSONObject res) {
                LoadingDialog.stop();
                // Only notShow == 1 stores ShowAgreement=true and runs onSkip. Any other value, a
                // null reply or a request failure runs onShow.
                if(res!=null && res.optInt("notShow")==1){
                    PreferenceUtil.putBoolean(activity, "ShowAgreement", true);
                    onSkip.run();
                }else{
                    onShow.run();
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                onShow.run();
            }
        });
    }

    public static boolean shouldShowAgreement(Activity activity){
        String url= InternalConfig.getInstance().getSDKParams().getString("SHOW_AGREEMENT");
        // The strings "0" and "null" count as no URL. For example, SHOW_AGREEMENT = "0" gives
        // false even when the stored flag is unset.
        if("0".equals(url) || "null".equals(url)){
            url=null;
        }
        boolean alreadyShow=PreferenceUtil.getBoolean(activity, "ShowAgreement",false);
        if(!TextUtils.isEmpty(url) && !alreadyShow){
            return true;
        }else{
            return false;
        }
    }

    public static void showAgreement(Activity activity,Runnable onAgreed) {
        try {
            AgreementDialog dialog = new AgreementDialog(activity);
            dialog.setOnAgreed(onAgreed);
            dialog.show();
        }catch (Exception e){
            // Any exception while building or showing the dialog is only logged, and in that case
            // onAgreed never runs.
            LogUtil.e(e,"Agreement");
        }
    }


}
