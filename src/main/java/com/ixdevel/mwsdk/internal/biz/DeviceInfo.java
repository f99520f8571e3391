/*
 * Derives a device number once per install and caches it in preferences. The lookup order is the
 * preference cache, then an older file store, and only then a fresh value built from three
 * component ids. Each component is read from preferences and, if that is empty, fetched or
 * generated once and saved, so later calls return the same values. The values named imei and
 * simSerial are generated locally and never read from the phone. checkExternalDeviceFile
 * separately copies a given device number into a per-appId file on external storage, replacing the
 * file when its contents differ.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.ixdevel.mwsdk.utils.FileUtil;
import com.ixdevel.mwsdk.utils.HashUtil;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.PreferenceUtil;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class DeviceInfo {

    /**
     * 获取统一的设备号（androidId + IMEI + simSerial）
     */
    public static String getDeviceNo(Context context) {
        // A non-empty cached number is returned at once, without touching the old store or
        // generating anything.
        String deviceNo = getSpDeviceNo(context);
        if(!TextUtils.isEmpty(deviceNo)){
            LogUtil.d("DeviceInfo","getDeviceNo","getSpDeviceNo",deviceNo);
        }else {
            // Whatever is found here or generated below is saved to preferences at the end of this
            // branch, so this branch runs only until the first successful save.
            deviceNo = getOldDeviceNo(context);
            if(TextUtils.isEmpty(deviceNo)){
                String imei = getImei(context);
                String simSerial = getSimSerial(context);
                // The androidId hash, sign-extended from int, fills the high 64 bits. The low 64
                // bits hold the imei hash in their upper half and the simSerial hash in their
                // lower half. The mask stops a negative simSerial hash from spreading over the
                // imei bits: a hash of -1 contributes only 0xffffffff.
                long mostSigBits = getAndroidId(context).hashCode();
                long leastSigBits = ((long) imei.hashCode() << 32) | (simSerial.hashCode() & 0xffffffffL);
                deviceNo = new UUID(mostSigBits, leastSigBits).toString();
                // The stored number is the MD5 output of the UUID text, not the UUID itself.
                deviceNo = HashUtil.md5(deviceNo);
                LogUtil.d("DeviceInfo","getDeviceNo","generat",deviceNo);
            }else{
                LogUtil.d("DeviceInfo","getDeviceNo","getFromOldConfig",deviceNo);
            }
            setSpDeviceNo(context,deviceNo);
        }
        return deviceNo;
    }

    /**
     * Writes deviceNo to <external>/.com.mwsdk.device/<appId>_device.dat unless that file already
     * holds exactly that value. Each failed precondition logs its own code (1 to 4) and returns
     * without writing.
     */
    public static void checkExternalDeviceFile(Context context,int appId,String deviceNo){
        String status = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(status)) {
            LogUtil.e("DeviceInfo","checkExternalDeviceFile","1");
            return ;
        }

        File externalDir = Environment.getExternalStorageDirectory();

        if (externalDir == null || !externalDir.canRead()) {
            LogUtil.e("DeviceInfo","checkExternalDeviceFile","2");
            return;
        }

        /** 判断运行时权限 **/
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e("DeviceInfo","checkExternalDeviceFile","3");
            return;
        }


        boolean alreadyWritten = false;
        File dir = new File(Environment.getExternalStorageDirectory(),".com.mwsdk.device");
        // list() gives null when the directory is missing or unreadable; the loop is then skipped
        // and the write below goes ahead.
        String[] fileNames = dir.list();
        if(null != fileNames && fileNames.length > 0){

            for (String fileName : fileNames){
                // The contains test only triggers the check. The file actually read is always the
                // exact "<appId>_device.dat" path, and the loop stops at the first match whose
                // file exists.
                if(fileName.contains(appId + "_device")){
                    String filePath = dir.getAbsolutePath()+File.separator + appId + "_device.dat";
                    if(new File(filePath).exists()) {
                        String oldDeviceNo = FileUtil.readFile(filePath);
                        if(deviceNo.equals(oldDeviceNo)) {
                            alreadyWritten = true;
                        }else {
                            // Deleting a mismatched file lets the write below replace it with the
                            // current number.
                            new File(filePath).delete();
                            LogUtil.e("DeviceInfo", "checkExternalDeviceFile 老的设备号文件不匹配",oldDeviceNo);
                        }
                        break;
                    }
                }
            }

        }

        // A matching file ends the method here, before write permission is checked, so read
        // permission alone is enough in that case.
        if(alreadyWritten){
            LogUtil.d("DeviceInfo","checkExternalDeviceFile already write");
            return;
        }

        /** 判断运行时权限 **/
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e("DeviceInfo","checkExternalDeviceFile","4");
            return;
        }

        LogUtil.d("DeviceInfo","checkExternalDeviceFile write",deviceNo);
        dir = new File(Environment.getExternalStorageDirectory(),".com.mwsdk.device");

        FileUtil.saveToDir(deviceNo,dir, dir.getAbsolutePath()+File.separator + appId + "_device.dat");

    }

    /**
     * 获取老的设备号
     */
    private static String getOldDeviceNo(Context context) {
        String deviceNo;

        // The primary store is tried first and the backup second, both keyed by the appId from
        // InternalConfig. If both are empty, getDeviceNo generates a new number.
        InternalConfig config = InternalConfig.getInstance();
        deviceNo = FileUtil.readDeviceNo(context, config.getAppId());
        if(TextUtils.isEmpty(deviceNo)){
            deviceNo = FileUtil.readDeviceNoBackup(context, config.getAppId());
        }

        return deviceNo;
    }

    // androidId
    public static String getAndroidId(Context context) {
        // The system ANDROID_ID is queried only when the cache is empty. If that query throws or
        // returns empty, a generated 15-digit id is saved instead, so later calls return it and do
        // not retry the system value.
        String androidId = readSpAndroidId(context);
        if (TextUtils.isEmpty(androidId)) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                LogUtil.e(e, "DeviceInfo","getAndroidId");
            }
            if (TextUtils.isEmpty(androidId)) {
                androidId = generateDigitsId();
            }
            saveSpAndroidId(context, androidId);
        }
        return androidId;
    }

    // imei号
    public static String getImei(Context context) {
        // Telephony is never queried; the value is generated once and kept under "Device_IMEI".
        String imei = readImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = generateTimeBasedId();
            saveImei(context, imei);
        }
        return imei;
    }

    //simSerial号
    public static String getSimSerial(Context context) {
        // Generated once and kept under "SimSerial"; later calls return the stored string.
        String simSerial = readSimSerial(context);
        if (TextUtils.isEmpty(simSerial)) {
            simSerial = generateRandomString();
            saveSimSerial(context, simSerial);
        }
        return simSerial;
    }

    /**
     * The result is a fixed prefix, then the digits of the current milliseconds from index 8 on,
     * then a random number in [10000, 100000). For example, millis "1700000012345" gives "12345",
     * and Math.random() 0.5 gives (4.5+1)*10000 = 55000, so the result is "54321" + "12345" +
     * "55000".
     */
    private static String generateTimeBasedId() {
        String prefix = "54321";
        String millis = String.valueOf(System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        builder.append(prefix);
        builder.append(millis.substring(8));
        double randomPart = (Math.random() * 9 + 1) * 10000;
        builder.append((long) randomPart);
        return builder.toString();
    }

    /**
     * The result is 16 characters: a fixed six-character prefix plus ten picks from the
     * 62-character alphabet.
     */
    private static String generateRandomString() {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        sb.append("543210");
        for (int i = 0; i < 10; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * The result is 15 characters: a fixed six-digit prefix plus nine random decimal digits.
     */
    private static String generateDigitsId() {
        StringBuffer sb = new StringBuffer();
        sb.append("666666");
        for (int i = 0; i < 9; i++) {
            sb.append(new Random().nextInt(10));
        }
        return sb.toString();
    }

    private static void saveImei(Context context, String imei) {
        PreferenceUtil.putString(context, "Device_IMEI", imei);
    }

    private static String readImei(Context context) {
        return PreferenceUtil.getString(context, "Device_IMEI", "");
    }

    private static void saveSimSerial(Context context, String simSerial) {
        PreferenceUtil.putString(context, "SimSerial", simSerial);
    }

    private static String readSimSerial(Context context) {
        return PreferenceUtil.getString(context, "SimSerial", "");
    }

    /**
     * 读取SP中的androidId
     */
    private static String readSpAndroidId(Context context) {
        return PreferenceUtil.getString(context, "chmw_android_id", "");
    }

    /**
     * SP中保存androidId
     */
    private static void saveSpAndroidId(Context context, String androidId) {
        PreferenceUtil.putString(context, "chmw_android_id", androidId);
    }

    /**
     * An empty string means no cached number, which makes getDeviceNo fall back to the older
     * sources.
     */
    public static String getSpDeviceNo(Context context)
    {
        return PreferenceUtil.getString(context,"chmw_device_no","");
    }

    /**
     * Any value stored here is returned unchanged by later getDeviceNo calls.
     */
    public static void setSpDeviceNo(Context context,String deviceNo)
    {
        PreferenceUtil.putString(context,"chmw_device_no",deviceNo);
    }


}
