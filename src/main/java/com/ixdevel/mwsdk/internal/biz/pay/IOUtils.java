/*
 * Stores both kinds of amount in the SDK preferences, under keys made by adding the user id to a
 * fixed prefix, so each user keeps separate values. The merged amount is a plain int. The split
 * items are stored as a JSON array string that appendSplitData lengthens at the end and
 * PayDataAlarm shortens from the front.
 */
package com.ixdevel.mwsdk.internal.biz.pay;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import org.json.JSONArray;

/**
 * Pay amounts kept per user in the SDK preferences: the merged amount (pay/getAmount ispu 3, sent
 * back as loam) and the split amounts (ispu 2, amli: a JSON array of items such as
 * [{"order_amt":300},{"order_amt":300}], amounts in fen) that PayDataAlarm reports.
 */
public class IOUtils {

    private static final String MERGE_INDEX = "CHMW_PAY_MERGE_";
    private static final String SPLIT_DATA = "CHMW_PAY_SPLIT_";

    public static int getMergeIndex(Context context, String userId) {
        // Returns 0 when nothing has been saved for this user.
        return PreferenceUtil.getInt(context, MERGE_INDEX + userId, 0);
    }

    public static void setMergeIndex(Context context, String userId, int amount) {
        PreferenceUtil.putInt(context, MERGE_INDEX + userId, amount);
    }

    /**
     * Adds the items of amli after those already kept for the user.
     */
    public static void appendSplitData(Context context, String userId, String amli) {
        JSONArray kept = getSplitData(context, userId);
        try {
            JSONArray added = new JSONArray(amli);
            for (int i = 0; i < added.length(); i++) {
                kept.put(added.getJSONObject(i));
            }
        } catch (Exception e) {
            LogUtil.e(e, "IOUtils", "appendSplitData", amli);
        }
        setSplitData(context, userId, kept);
    }

    /**
     * The items kept for the user, oldest first; an empty array when none are kept.
     */
    static JSONArray getSplitData(Context context, String userId) {
        String kept = PreferenceUtil.getString(context, SPLIT_DATA + userId, "");
        if (!TextUtils.isEmpty(kept)) {
            try {
                return new JSONArray(kept);
            } catch (Exception e) {
                // A stored value that cannot be parsed is dropped: an empty array is returned, and
                // the next write replaces the bad string.
                LogUtil.e(e, "IOUtils", "getSplitData", kept);
            }
        }
        return new JSONArray();
    }

    static void setSplitData(Context context, String userId, JSONArray amounts) {
        PreferenceUtil.putString(context, SPLIT_DATA + userId, amounts.toString());
    }
}
