/*
 * Reads and writes small UTF-8 text files, and finds the device number for an appId in the app
 * files directory or in a hidden directory on external storage. Every failure is logged and turned
 * into a plain value: "" for reads, false for writes. Callers never see an exception, and streams
 * are always closed in finally through close.
 */
package com.ixdevel.mwsdk.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 设备号文件名，按 appId 区分
     */
    private static String deviceFileName(int appId) {
        // appId 100 gives "100_device.dat"; the same name is used in both storage locations.
        return appId + "_device.dat";
    }

    /**
     * The whole file as UTF-8 text; "" when it can't be read.
     */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads 4096-byte chunks until read returns -1, so the whole file is collected in
            // memory whatever its length.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtil.e("FileUtil", "readFile", path, e.getMessage());
        } finally {
            close(in);
        }
        // A missing file and an empty file both end as "", and callers cannot tell them apart.
        return "";
    }

    /**
     * Writes content as UTF-8, creating the parent directories. False on failure.
     */
    public static boolean writeFile(String path, String content, boolean append) {
        OutputStream out = null;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if it fails, opening the stream throws and the
                // method returns false.
                parent.mkdirs();
            }
            // With append false the file is truncated first; with true, content goes after the
            // existing bytes.
            out = new FileOutputStream(file, append);
            out.write(content.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (Exception e) {
            LogUtil.e("FileUtil", "writeFile", path, e.getMessage());
        } finally {
            close(out);
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        // Short-circuits: a null or missing file gives false without calling delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Creates dir, then writes content to path (a file inside dir), replacing what was there.
     */
    public static boolean saveToDir(String content, File dir, String path) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return writeFile(path, content, false);
    }

    /**
     * 读取应用目录中保存的设备号（files/&lt;appId&gt;_device.dat），没有时返回 ""
     */
    public static String readDeviceNo(Context context, int appId) {
        return readFile(new File(context.getFilesDir(), deviceFileName(appId)).getAbsolutePath());
    }

    /**
     * 读取外部存储中备份的设备号（.com.mwsdk.device/&lt;appId&gt;_device.dat，DeviceInfo.checkExternalDeviceFile
     * 写入），没有时返回 ""
     */
    public static String readDeviceNoBackup(Context context, int appId) {
        File dir = new File(Environment.getExternalStorageDirectory(), ".com.mwsdk.device");
        return readFile(new File(dir, deviceFileName(appId)).getAbsolutePath());
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
