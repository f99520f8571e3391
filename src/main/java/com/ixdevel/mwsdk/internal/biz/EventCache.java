/*
 * Stores failed event reports as JSON files in the app cache's "event" directory and sends them
 * again later. saveEvent writes one file per event. uploadCachedEvents posts each file's fields to
 * "event/index", tags the request with the file name and uses this object as the listener.
 * onUploadResponse deletes a file only when a response names it in "fileName"; failed uploads
 * leave the file in place for the next call.
 */
package com.ixdevel.mwsdk.internal.biz;

import android.content.Context;
import android.text.TextUtils;

import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class EventCache implements IRequestListener {
    private String cacheDir;

    public EventCache(Context context) {
        // The trailing separator lets file names be appended directly.
        this.cacheDir = context.getCacheDir() + File.separator + "event" + File.separator;
    }

    /**
     * 保存事件到缓存文件
     *
     * @param event 事件数据
     */
    public boolean saveEvent(String event) {
        // A random part keeps two saves in the same second apart.
        return FileUtil.writeFile(cacheDir + createTimestampName() + "-" + UUID.randomUUID() + "event.json", event, false);
    }

    /**
     * 上传缓存的事件到服务器
     */
    public void uploadCachedEvents() {
        // dir.list() returns null when nothing has been saved yet and the directory is absent;
        // nothing is sent in that case.
        File dir = new File(cacheDir);
        String[] fileNames = dir.list();
        if (fileNames != null) {
            for (String fileName : fileNames) {
                if (fileName.contains("event.json")) {
                    String requestJson = FileUtil.readFile(cacheDir + fileName);
                    // Strips one leading comma, the same trim EventReporter applies before saving.
                    if (requestJson.startsWith(",")) requestJson = requestJson.substring(1);
                    Params params = new Params();
                    params.setUrl("event/index");
                    Map<String, String> map = new HashMap<>();
                    // Every value is turned into a string by optString. A parse error is only
                    // printed, and an empty map is still posted.
                    try {
                        JSONObject jsonObject = new JSONObject(requestJson);
                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            map.put(key, jsonObject.optString(key));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    params.setData(map);
                    // The file name travels with the request; only a response object carrying a
                    // non-empty "fileName" leads to deletion.
                    params.setKV("fileName",fileName);
                    // One request is sent per file without waiting for replies, and all of them
                    // share this listener.
                    HttpClient.postGetJson(params, this);
                }
            }
        }
    }

    /**
     * @return 用时间戳作为文件名字
     */
    private static String createTimestampName() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd-HHmmss").format(date);
    }

    @Override
    public void success(Object data) {
        onUploadResponse((org.json.JSONObject) data);
    }

    /**
     * Nothing is done on failure, so the file stays and is retried on the next upload.
     */
    @Override
    public void failed(int error, String msg) {

    }

    public void onUploadResponse(JSONObject data) {
        // A missing or empty "fileName" leaves every cached file untouched.
        if(!TextUtils.isEmpty(data.optString("fileName"))){
            FileUtil.deleteFile(new File(cacheDir + data.optString("fileName")));
        }
    }
}
