/*
 * Sends GET and form POST requests through one shared OkHttp client and reports through
 * MyCallBack. Both public methods build a Request and pass it to requestNetWork. requestNetWork
 * calls onLoadingBefore, queues the call on OkHttp's threads, reads the body there and posts the
 * outcome to a Handler on the main looper.
 */
package com.brinefen.sdk.imp.middle.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * SDK服务器请求. onLoadingBefore runs on the caller's thread before the request is queued; the
 * other callbacks arrive on the main thread.
 */
public class HttpUtils {

    private static HttpUtils instance;

    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    private HttpUtils() {
        // Connecting and reading give up after 10 seconds and writing after 30; the client is
        // shared by every caller of the singleton.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper rather than the creating thread's, so results arrive on the
        // main thread wherever getInstance is first called.
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpUtils getInstance() {
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        return instance;
    }

    public void Get(String url, MyCallBack callBack) {
        requestNetWork(new Request.Builder().get().url(url).build(), callBack);
    }

    /**
     * POST形式为form
     */
    public void PostWithFormData(String url, Map<String, String> params, MyCallBack callBack) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map still sends a POST, with an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        requestNetWork(new Request.Builder().url(url).post(builder.build()).build(), callBack);
    }

    private void requestNetWork(final Request request, final MyCallBack callBack) {
        callBack.onLoadingBefore(request);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // e is the IOException OkHttp reports, such as a timeout or a refused
                        // connection.
                        callBack.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read to a string here, on OkHttp's thread, so the main thread does
                // no network reading; string() also consumes the body.
                final String str = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // isSuccessful means a 2xx status. onError gets a Response whose body was
                        // already consumed above, so it can read the status and headers but not
                        // the body.
                        if (response.isSuccessful()) {
                            callBack.onSuccess(str);
                        } else {
                            callBack.onError(response);
                        }
                    }
                });
            }
        });
    }
}
