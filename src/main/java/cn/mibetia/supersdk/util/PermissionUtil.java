/*
 * Inverts the SDK's storage permission check, so true means storage access is still missing.
 */
package cn.mibetia.supersdk.util;

import android.content.Context;

import com.ixdevel.mwsdk.internal.biz.update.AppUtil;

public class PermissionUtil {

    /**
     * 下载更新包前是否还要申请存储权限
     */
    public static boolean needRequestPermission(Context context) {
        return !AppUtil.hasStoragePermission(context);
    }
}
