/*
 * Asks for the phone-state and/or storage permissions on the Activity recorded by CHPlatform. It
 * then reports at once, through SimpleCallback, whether storage permission is already granted. The
 * system's answer reaches that Activity's onRequestPermissionsResult rather than this class.
 */
package cn.mibetia.supersdk.core;

import android.Manifest;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import com.ixdevel.mwsdk.CHPlatform;

import java.util.ArrayList;
import java.util.List;

import cn.mibetia.supersdk.open.SimpleCallback;
import cn.mibetia.supersdk.util.PermissionUtil;

public class PermissionRequester {

    /**
     * Request code the Activity receives with the result. GameActivity forwards it to CHPlatform
     * unchanged.
     */
    private static final int REQUEST_CODE = 10086;

    /**
     * 在游戏当前的 Activity 上申请权限。系统的结果回到 Activity，callback 立即得到现在是否已授权
     * （Boolean），玩家授权后再点一次即可继续。
     *
     * @param phoneState 申请读取手机状态
     * @param storage    申请读写存储
     */
    public static void request(Context context, boolean phoneState, boolean storage, SimpleCallback callback) {
        List<String> permissions = new ArrayList<>();
        if (phoneState) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (storage) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The request goes to the SDK's recorded Activity, not to the context argument.
        ActivityCompat.requestPermissions(CHPlatform.getInstance().getActivity(),
                permissions.toArray(new String[0]), REQUEST_CODE);
        // The callback receives a Boolean. It is computed right after the dialog is requested,
        // before the player answers, and it checks only storage permission, even when only phone
        // state was asked for.
        callback.callback(!PermissionUtil.needRequestPermission(context));
    }
}
