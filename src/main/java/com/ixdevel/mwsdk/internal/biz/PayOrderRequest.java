/*
 * Asks the server for a platform order number before payment starts. execute posts the role
 * fields, CP order id, amount and notify URL to "pay/orderInfo" and shows a loading dialog. A
 * reply with a non-empty "msdk_orderno" replaces the order id in PayParams, closes the dialog,
 * notifies EventManager and passes the params to PluginDispatcher.createOrder. Any other reply
 * goes through failed with code -11. That path closes the dialog and gives the listener a failure
 * PayResult carrying the current order id.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ISdkEventListener;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.PayResult;
import com.ixdevel.mwsdk.internal.LoadingDialog;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.plugin.EventManager;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

public class PayOrderRequest implements ActiveTask, IRequestListener {

    private PayParams payParams;
    private ISdkEventListener listener;

    public PayOrderRequest(PayParams params, ISdkEventListener listener) {
        this.payParams = params;
        this.listener = listener;
    }

    @Override
    public void execute() {
        Params params = new Params();
        params.setUrl("pay/orderInfo");
        params.setKV("pfuid", InternalConfig.getInstance().getUserId());
        params.setKV("cpsid", payParams.getServerId());
        params.setKV("cpsn", payParams.getServerName());
        params.setKV("cprid", payParams.getRoleId());
        params.setKV("rn", payParams.getRoleName());
        params.setKV("rl", payParams.getRoleLevel());
        params.setKV("cpon", payParams.getOrderID());
        if (InternalConfig.getInstance().getIsSeaSDK() == 1) {
            // When the flag is 1, the price divided by 100 is sent as float text (600 becomes
            // "6.0"); otherwise the raw price is sent.
            params.setKV("amt", (payParams.getPrice() / 100f) + "");
        } else {
            params.setKV("amt", payParams.getPrice());
        }
        params.setKV("ext", payParams.getExtension());
        params.setKV("nfurl", payParams.getPayNotifyUrl());
        params.setKV("ca", payParams.getIsCheckAmount());
        params.setChUserInfo();
        HttpClient.postGetJson(params, this);
        // The dialog is opened after the post call, and both the success path and failed close it.
        LoadingDialog.start(CHPlatform.getInstance().getContext());
    }

    @Override
    public void success(Object data) {
        onPayOrderResponse((org.json.JSONObject) data);
    }

    public void onPayOrderResponse(JSONObject object) {

        if (object != null) {

            String orderId = object.optString("msdk_orderno");
            String percent = object.optString("percent");

            // A non-empty "percent" is stored before the order number is checked, so it is kept
            // even when this reply then fails.
            if(!TextUtils.isEmpty(percent)){
                InternalConfig.getInstance().getSDKParams().put("CH_Price_Discount", percent);
            }

            if (!TextUtils.isEmpty(orderId)) {
                payParams.setOrderID(orderId);
                LoadingDialog.stop();
                EventManager.getInstance().onOrderCreated(payParams);
                PluginDispatcher.getInstance().createOrder(payParams);
                return;
            }
        }

        // Both a null reply and a reply without an order number end here.
        failed(-11, "未知错误,接收参数失败(120)");
    }

    @Override
    public void failed(int error, String msg) {
        LoadingDialog.stop();
        PayResult result = PayResult.createFaileResult(error, msg);
        // The order id is still the caller's here, because it is replaced only on the success
        // path, which returns early.
        result.setCpOrder(payParams.getOrderID());
        LogUtil.debug("onPayResult failed:" + error + "," + msg);
        listener.onPayResult(result);
    }
}
