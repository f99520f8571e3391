/*
 * Asks the server how a merchant order's payment should be reported, then acts on the reply's
 * "ispu" mode. execute posts the order number, the locally stored merge amount and the user id,
 * and the HTTP client calls back success or failed on this same object. Mode 1 reports to the
 * plugins named in "puid", mode 0 goes through the dispatcher's pay, mode 2 appends the "amli"
 * split data to local storage and starts polled reporting, and mode 3 either reports or stores a
 * merged amount. A negative failure code resends the request, counted in retryCount.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevel.mwsdk.CHPlatform;
import com.ixdevel.mwsdk.internal.PayChannel;
import com.ixdevel.mwsdk.internal.biz.pay.IOUtils;
import com.ixdevel.mwsdk.internal.biz.pay.PayDataAlarm;
import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.plugin.PluginDispatcher;
import com.ixdevel.mwsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 动作：请求支付相关信息
 */
public class GetAmountAction implements ActiveTask, IRequestListener {

    //商户订单号
    String merchantNo;
    //失败重试次数
    int retryCount;

    public GetAmountAction(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    private String getChUserId() {
        return InternalConfig.getInstance().getChUserID();
    }

    private Context getContext() {
        return CHPlatform.getInstance().getContext();
    }

    @Override
    public void execute() {
        //设置公参
        Params params = new Params();
        params.setUrl("pay/getAmount");
        params.setKV("mno", merchantNo);
        //本地拆分记录
        int loam = IOUtils.getMergeIndex(getContext(), getChUserId());
        // The merge index is the amount saved by an earlier mode 3 reply with mest 2, or 0 after a
        // mest 1 reply, keyed by the channel user id.
        params.setKV("loam", loam);
        params.setKV("pfuid", InternalConfig.getInstance().getUserId());
        HttpClient.postGetJson(params, this);
        LogUtil.d("getAmountAction", "exe", merchantNo, loam);
    }

    @Override
    public void success(Object data) {
        JSONObject result = (JSONObject) data;
        onAmountSuccess(result);
    }

    public void onAmountSuccess(JSONObject data) {
        LogUtil.d("getAmountAction", "success", data);
        if (null != data) {
            //上报方式 1：有条件上报 0：无条件上报 2：拆分保存 3：聚合
            int ispu = data.optInt("ispu");
            if (ispu == 1) {//有条件上报
                String puid = data.optString("puid");
                // parseItemNames returns null for an empty string, an unparsable string or an
                // empty array, and that null is what reaches choosePayPlugins.
                List<String> puids = parseItemNames(puid);
                //有条件上报
                List<PayChannel> payChannels = new ArrayList<PayChannel>();
                //选取上报渠道
                PluginDispatcher.getInstance().choosePayPlugins(puids, payChannels);
                //开始上报
                if (payChannels.isEmpty()) {
                    LogUtil.e("getAmountAction", "1 有条件允许上报列表为空");
                } else {
                    for (PayChannel pay : payChannels) {
                        LogUtil.d("getAmountAction", "1 有条件允许上报", pay.getClass().getName(), data);
                        // Each chosen channel receives the whole reply object as its pay data.
                        pay.pay(data);
                    }
                }
            }
            // optInt gives 0 when "ispu" is absent, so a reply without that key also takes this
            // unconditional path; the four checks test distinct values, so at most one branch
            // runs.
            if (ispu == 0) {
                LogUtil.d("getAmountAction", "0 无条件上报", data);
                PluginDispatcher.getInstance().pay(data);
            }
            if (ispu == 2) {
                //拆分数组
                String amli = data.optString("amli");
                // An empty string, an empty object or an empty array counts as nothing to save, so
                // nothing is stored and the poller is not started.
                if (TextUtils.isEmpty(amli) || amli.equals("{}") || amli.equals("[]")) {
                    LogUtil.e("getAmountAction", "2 拆分数组 null", amli);
                } else {
                    LogUtil.d("getAmountAction", "2 拆分保存", amli);
                    //追加保存
                    IOUtils.appendSplitData(getContext(), getChUserId(), amli);
                    //开启轮询上报
                    PayDataAlarm.getInstance().start();
                }
            }
            //聚合合并
            if (ispu == 3) {
                //1为聚合上报，2为聚合保存
                int mest = data.optInt("mest");
                //聚合的后台金额数，分
                int amto = data.optInt("amto");
                // Example: mest 2 with amto 600 stores 600, so the next request sends loam 600; a
                // later mest 1 with amto 1200 resets the stored value to 0 and reports
                // {"order_amt":1200}. Any other mest value only logs an error.
                if (mest == 1) {
                    //聚合上报，参考ispu==0，清除之前聚合结果
                    IOUtils.setMergeIndex(getContext(), getChUserId(), 0);
                    // Only the merged amount goes to the dispatcher here, not the rest of the
                    // reply.
                    JSONObject newDataJsonObject = new JSONObject();
                    try {
                        newDataJsonObject.put("order_amt", amto);
                    } catch (Exception e) {
                        LogUtil.e(e, "getAmountAction", "doPost");
                    }
                    LogUtil.d("getAmountAction", "3.1 聚合上报", newDataJsonObject, amto);
                    PluginDispatcher.getInstance().pay(newDataJsonObject);
                } else if (mest == 2) {
                    //本次不上报，聚合结果保存
                    LogUtil.d("getAmountAction", "3.2 聚合保存", amto);
                    IOUtils.setMergeIndex(getContext(), getChUserId(), amto);
                } else {
                    LogUtil.e("getAmountAction", "3.3 集合error");
                }
            }
        }
    }

    /**
     * 解析上报渠道名称列表
     */
    private List<String> parseItemNames(String data) {
        // Collects the non-empty "name" fields of a JSON array of objects. The list is created on
        // the first element, so an empty array yields null rather than an empty list; a parse
        // error ends the loop and returns the names gathered so far.
        List<String> puids = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONArray itemArray = new JSONArray(data);
                if (itemArray.length() > 0) {
                    for (int i = 0; i < itemArray.length(); i++) {
                        if (puids == null) {
                            puids = new ArrayList<>();
                        }
                        String item = itemArray.optString(i);
                        if (!TextUtils.isEmpty(item)) {
                            // Each element is read as a string and parsed again, so an element
                            // that is not a JSON object throws and ends the parse.
                            JSONObject itemJsonObject = new JSONObject(item);
                            String id = itemJsonObject.optString("id");
                            String name = itemJsonObject.optString("name");
                            if (!TextUtils.isEmpty(name)) {
                                LogUtil.d("GetAmountAction", "add item", name);
                                puids.add(name);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e, "GetAmountAction");
            }
        }
        return puids;
    }

    @Override
    public void failed(int code, String msg) {
        LogUtil.e("GetAmountAction failed", code, msg, retryCount);
        // Only negative codes are retried, at most twice: at retryCount 0 and 1 the request is
        // resent, at 2 it stops, so one order gets three attempts at most. retryCount is never
        // reset, so the limit covers the object's whole life.
        if (code < 0 && retryCount < 2) {
            retryCount++;
            execute();
        }
    }
}
