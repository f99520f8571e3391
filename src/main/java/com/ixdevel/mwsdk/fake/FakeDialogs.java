/*
 * Stands in for a real channel SDK with test-only dialogs and reports each simulated outcome
 * through the platform's SDK event manager. The init and exit dialogs turn a button press into an
 * event-manager callback plus a reportResult call, and the login path opens a LoginDialog.
 * postFakePay sends the order fields to the "test/pay" endpoint through HttpClient and turns the
 * reply into a PayResult. showModifyAmountDialog lets a tester place the order either unchanged or
 * with the price lowered by one before DataManager.getOrder runs. Every dialog is built on
 * CHPlatform.getInstance().getContext(), so the platform must already hold an Activity.
 */
package com.ixdevel.mwsdk.fake;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.ChannelInfo;
import com.ixdevel.mwsdk.InitResult;
import com.ixdevel.mwsdk.LoginResult;
import com.ixdevel.mwsdk.PayParams;
import com.ixdevel.mwsdk.PayResult;
import com.ixdevel.mwsdk.internal.biz.DataManager;
import com.ixdevel.mwsdk.internal.biz.InternalConfig;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.ui.LayoutRes;
import com.ixdevel.mwsdk.utils.DeviceUtil;
import com.ixdevel.mwsdk.utils.LogUtil;

import org.json.JSONObject;

/**
 * Fake Dialogs and Util
 */
public class FakeDialogs {

    /**
     * 上报结果
     */
    static void reportResult(int type, int code, String desc) {
        // Every simulated outcome goes through here. Type 1 is used for init and 101 for exit,
        // with code 1 for the success button and 0 for the other one.
        CHPlatform.getInstance().getSdkEventManager().onResult(type, code, desc);
    }

    /**
     * 模拟初始化提示
     */
    public static void showInitDialog() {
        final Activity context = CHPlatform.getInstance().getContext();
        // A finishing or missing Activity cannot host a dialog, so the method logs and returns. In
        // that case no InitResult is ever delivered.
        if (context == null || context.isFinishing()) {
            LogUtil.e("FakeTestDailogUtils", "activity null", context);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(CHPlatform.getInstance().getContext());
        builder.setTitle("模拟初始化")
                .setMessage("正在进行初始化")
                .setNegativeButton("失败", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debugLog("init failed");
                        // The report and the InitResult are sent together, so listeners see both a
                        // numeric result and the structured callback for the same press.
                        reportResult(1, 0, "init failed");
                        InitResult initResult = new InitResult();
                        initResult.success = false;
                        initResult.msg = "初始化失败";
                        CHPlatform.getInstance().getSdkEventManager().onInitResult(initResult);
                    }
                })
                .setPositiveButton("成功", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debugLog("init success");
                        reportResult(1, 1, "init success");
                        InitResult initResult = new InitResult();
                        initResult.success = true;
                        initResult.msg = "success";
                        CHPlatform.getInstance().getSdkEventManager().onInitResult(initResult);
                    }
                })
                .setCancelable(false)
                .create().show();

    }

    /**
     * 登录提示
     */
    public static void showLoginDialog() {
        int id = LayoutRes.getLayoutId("ch_mw_dialog_debug_login");
        // A layout id below 1 means the debug login layout was not found in the host app's
        // resources. The caller then gets a failed LoginResult with code -1 instead of a dialog.
        if (id < 1) {
            CHPlatform.getInstance().getSdkEventManager()
                    .onLoginResult(LoginResult.createFaileResult(-1, "登录调试出错，请排查sdk接入、是否缺失资源"));
            return;
        }
        LoginDialog dialog = new LoginDialog(CHPlatform.getInstance().getContext());
        dialog.show();
    }

    /**
     * 退出提示
     */
    public static void showExitDialog() {
        // Unlike showInitDialog, there is no null or finishing check on the context here.
        AlertDialog.Builder builder = new AlertDialog.Builder(CHPlatform.getInstance().getContext());
        builder.setTitle("模拟退出")
                .setMessage("是否退出游戏")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debugLog("exit cancel");
                        // Cancel only reports code 0. onExit is not called, so the game keeps
                        // running.
                        reportResult(101, 0, "exit failed");
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.debugLog("exit！！！");
                        reportResult(101, 1, "exit success");
                        // onExit is called only from the confirm button, after the success report.
                        CHPlatform.getInstance().getSdkEventManager().onExit();
                    }
                })
                .setCancelable(false)
                .create().show();
    }

    public static void postFakePay(final PayParams payParams) {
        Params params = new Params();
        // Only the path is set here; Params and HttpClient decide how it is joined to a base URL.
        params.setUrl("test/pay");
        params.setKV("msdkOrderNo", payParams.getOrderID());
        params.setKV("productId", payParams.getProductId());
        params.setKV("productName", payParams.getProductName());
        params.setKV("productDesc", payParams.getProductDesc());
        // When getIsSeaSDK() is 1, the price is divided by 100 and sent as a string. For example,
        // 600 becomes "6.0". Otherwise the raw value from getPrice() is passed as is.
        if (InternalConfig.getInstance().getIsSeaSDK() == 1) {
            params.setKV("price", payParams.getPrice() / 100f + "");
        } else {
            params.setKV("price", payParams.getPrice());
        }
        params.setKV("ratio", payParams.getRatio());
        params.setKV("buyNum", payParams.getBuyNum());
        // The balance from PayParams is sent under the key "coinNum".
        params.setKV("coinNum", payParams.getBalance());
        params.setKV("serverId", payParams.getServerId());
        params.setKV("serverName", payParams.getServerName());
        params.setKV("roleId", payParams.getRoleId());
        params.setKV("roleName", payParams.getRoleName());
        params.setKV("roleLevel", payParams.getRoleLevel());
        params.setKV("payNotifyUrl", payParams.getPayNotifyUrl());
        params.setKV("vip", payParams.getVip());
        params.setKV("submitTime", payParams.getSubmitTime());
        params.setKV("extension", payParams.getExtension());

        HttpClient.postGetJson(params, new IRequestListener() {
            @Override
            public void success(Object json) {
                JSONObject data = (JSONObject) json;
                PayResult payResult = PayResult.createSuccessResult();
                // The success result carries the caller's own order id from PayParams, so
                // listeners can match it to the order they placed.
                payResult.setCpOrder(payParams.getOrderID());
                CHPlatform.getInstance().getSdkEventManager().onPayResult(payResult);
                Toast.makeText(CHPlatform.getInstance().getContext(), "支付成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failed(final int code, final String message) {
                // The failure dialog and the failed PayResult both come from the same code and
                // message. The dialog is shown first, and onPayResult then fires right away
                // without waiting for the tester.
                showCopyDialog("支付失败", "code : " + code + "\n message : " + message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the server message is copied, not the code line that the dialog
                        // shows above it.
                        DeviceUtil.copyToClipboard(CHPlatform.getInstance().getContext(), message);
                        Toast.makeText(CHPlatform.getInstance().getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                PayResult payResult = PayResult.createFaileResult(code, message);
                CHPlatform.getInstance().getSdkEventManager().onPayResult(payResult);
            }
        });
    }

    public static void showModifyAmountDialog(final DataManager dataManager, final PayParams payParams) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CHPlatform.getInstance().getContext());
        builder.setTitle("模拟修改金额下单")
                .setMessage("是否客户端修改金额进行下单\n(用于模拟破解客户端的情况下,用户使用一元支付648商品)")
                .setNegativeButton("正常支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Normal payment leaves the price unchanged and sets the amount-check flag
                        // to 0.
                        payParams.setIsCheckAmount(0);//设置不验证金额
                        dataManager.getOrder(payParams);
                    }
                })
                .setPositiveButton("修改金额支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Lowers the price by one unit before ordering, e.g. 648 becomes 647, and
                        // sets the amount-check flag to 1. The same PayParams object is changed in
                        // place, so the caller sees the new price too.
                        payParams.setPrice(payParams.getPrice() - 1);
                        payParams.setIsCheckAmount(1);//设置验证金额
                        dataManager.getOrder(payParams);
                    }
                })
                .setCancelable(false);
        builder.create().show();
    }


    public static boolean isDebugChannel() {
        ChannelInfo channelInfo = CHPlatform.getInstance().getChannelInfo();
        // True only when the channel's mod is 2 and its batch number equals this exact fixed
        // string. Any other batch number, or null, gives false.
        return channelInfo.getMod() == 2 && "201909031400".equals(channelInfo.getBatchNumber());
    }

    /**
     * Shared by the pay failure path. The caller provides both button actions, and the dialog
     * cannot be dismissed without pressing one of them.
     */
    static void showCopyDialog(String title, String msg, DialogInterface.OnClickListener doCopy, DialogInterface.OnClickListener doCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CHPlatform.getInstance().getContext());
        builder.setTitle(title)
                .setMessage(msg)
                .setPositiveButton("复制", doCopy)
                .setNegativeButton("取消", doCancel)
                .setCancelable(false)
                .create().show();
    }

}
