/*
 * Sends every request as a text/plain POST whose body HttpClient.getBodyParameter builds from the
 * params' data. post runs the call on OkHttp's threads and passes the raw body or the failure to a
 * JsonCallback, which reaches the listener on the main thread. postSync blocks the calling thread
 * and parses the reply itself into a SyncResponse.
 */
package com.ixdevel.mwsdk.internal.biz.http.callback;

import com.ixdevel.mwsdk.internal.biz.http.HttpClient;
import com.ixdevel.mwsdk.internal.biz.http.IRequestListener;
import com.ixdevel.mwsdk.internal.biz.http.Params;
import com.ixdevel.mwsdk.internal.biz.http.SyncResponse;
import com.ixdevel.mwsdk.utils.LogUtil;
import com.ixdevel.mwsdk.utils.ResponseUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts the signed, Base64 body of a Params to its url. Network errors give code -1, an HTTP
 * status other than 2xx gives that status, and a reply body that is not JSON gives -4.
 */
public class OkHttpManager {
    private static final String TAG = "OkHttpManager";
    private static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private static OkHttpManager instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpManager getInstance() {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * Builds a fresh Call for each request, so the same Params can be posted again. The timeout is
     * read in milliseconds: a getTimeOut of 10000 allows 10 seconds to connect and 10 seconds for
     * each read.
     */
    private Call newCall(Params params) {
        // The clients share one pool; only the timeouts differ per request.
        OkHttpClient timed = client.newBuilder()
                .connectTimeout(params.getTimeOut(), TimeUnit.MILLISECONDS)
                .readTimeout(params.getTimeOut(), TimeUnit.MILLISECONDS)
                .build();
        RequestBody body = RequestBody.create(TEXT, HttpClient.getBodyParameter(params.getData()));
        return timed.newCall(new Request.Builder().url(params.getUrl()).post(body).build());
    }

    public void post(Params params, IRequestListener<JSONObject> listener) {
        final String url = params.getUrl();
        final JsonCallback callback = new JsonCallback(params, listener);
        // enqueue returns at once. OkHttp then runs exactly one of the two methods below for this
        // call, on its own thread.
        newCall(params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.errorLog(TAG, "post failed: " + url + ", " + e);
                callback.onFailure(-1, "网络错误:" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A status outside 2xx never reaches JsonCallback.onSuccess. A 404, for
                    // example, is passed on as failure code 404 with the HTTP message.
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        LogUtil.debugLog(TAG, "post: " + url + ", result_" + body);
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(response.code(), "HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    // An error while reading the body goes through the same onFailure, so the
                    // listener sees code -1, as it would for a network error.
                    onFailure(call, e);
                } finally {
                    // Closed in finally on every path, so the connection always goes back to the
                    // pool.
                    response.close();
                }
            }
        });
    }

    /**
     * Blocks until the reply comes. The reply is read as JsonCallback reads it: code 200 is a
     * success with the reply's data.
     */
    public SyncResponse<JSONObject> postSync(Params params) {
        SyncResponse<JSONObject> resp = new SyncResponse<>();
        Response response = null;
        try {
            // execute blocks until the reply arrives, so this method must not run on the main
            // thread; ThreadManager.runOnWorker is meant for this.
            response = newCall(params).execute();
            if (response.isSuccessful()) {
                String body = response.body().string();
                LogUtil.debugLog(TAG, "postSync: " + params.getUrl() + ", result_" + body);
                JSONObject json = new JSONObject(body);
                resp.code = ResponseUtil.getCode(json);
                resp.message = ResponseUtil.getMsg(json);
                // data is filled only for code 200. A reply whose code is 500 keeps data null and
                // still carries its code and message.
                if (resp.code == 200) {
                    resp.data = ResponseUtil.getData(json);
                }
            } else {
                resp.code = response.code();
                resp.message = "HTTP " + response.code() + " " + response.message();
            }
        } catch (IOException e) {
            resp.code = -1;
            resp.message = "网络错误:" + e.getMessage();
        } catch (JSONException e) {
            // A 2xx reply whose body is not JSON ends up here with -4, which keeps it apart from
            // the -1 used for transport errors.
            resp.code = -4;
            resp.message = "未知错误(112)";
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return resp;
    }
}
