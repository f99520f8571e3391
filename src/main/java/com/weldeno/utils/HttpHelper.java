/*
 * Each report method picks a path under the base URL and calls the shared post. post builds the
 * signed form body, sends it with 10-second connect and read timeouts, and logs the status and
 * response text. One instance always signs with one appKey. Nothing is retried, and the methods
 * return nothing.
 */
package com.weldeno.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Posts reports to the log server. Each request is a UTF-8 form of the fields plus "sign", the
 * upper-case MD5 hex of the "k=v" pairs sorted by key and joined by "&", followed by the app key.
 * The calls block, so callers run them off the main thread; failures are only logged.
 */
public class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * The system property weldeno.log.url points the reports at another server.
     */
    private static final String DEFAULT_URL = "https://log-api.example/";
    private static final int TIMEOUT = 10 * 1000;

    private final String appKey;

    public HttpHelper(String appKey) {
        this.appKey = appKey;
    }

    public void errorReport(Map<String, String> data) {
        post("log/error", data);
    }

    public void bizEventReport(Map<String, String> data) {
        post("log/bizEvent", data);
    }

    public void statReport(Map<String, String> data) {
        post("log/stat", data);
    }

    private void post(String path, Map<String, String> data) {
        // The base is read on every post, so changing the property affects later reports; it must
        // end with "/" because the path is appended directly.
        String url = System.getProperty("weldeno.log.url", DEFAULT_URL) + path;
        HttpURLConnection conn = null;
        try {
            byte[] body = makeBody(data).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Fixed-length mode sends a Content-Length equal to the encoded byte count instead of
            // chunking the body.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream os = conn.getOutputStream();
            os.write(body);
            os.close();

            int code = conn.getResponseCode();
            // 4xx and 5xx bodies come from the error stream, which can be null, hence the check.
            InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            LogUtils.d(TAG, url, code, is == null ? "" : read(is));
        } catch (Exception e) {
            LogUtils.e(e, TAG, "post", url);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * A null value is sent and signed as empty text.
     */
    private String makeBody(Map<String, String> data) throws Exception {
        // Example: {b=2, a=1} sorts to a, b. The sign text is "a=1&b=2" plus appKey, and the body
        // is "a=1&b=2&sign=" followed by the MD5 of that text.
        List<String> keys = new ArrayList<>(data.keySet());
        Collections.sort(keys);
        StringBuilder signText = new StringBuilder();
        StringBuilder body = new StringBuilder();
        for (String key : keys) {
            // The sign text uses raw values and the body uses URL-encoded ones, so "a b" is signed
            // as is and sent as "a+b".
            String value = data.get(key) == null ? "" : data.get(key);
            if (signText.length() > 0) {
                signText.append('&');
            }
            signText.append(key).append('=').append(value);
            // Every pair ends with '&', so sign always follows one; an empty map sends only sign,
            // the MD5 of appKey alone.
            body.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8")).append('&');
        }
        body.append("sign=").append(md5(signText.toString() + appKey));
        return body.toString();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two upper-case hex digits, giving 32 characters for the 16-byte
            // digest.
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        is.close();
        return bos.toString("UTF-8");
    }
}
