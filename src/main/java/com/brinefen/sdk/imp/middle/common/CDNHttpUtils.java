package com.brinefen.sdk.imp.middle.common;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拉取CDN配置用的GET请求，不带任何请求头。结果在主线程回调。
 */
public class CDNHttpUtils {

    private static CDNHttpUtils instance;

    private OkHttpClient mOkHttpClient;
    private Handler mHandler;

    private CDNHttpUtils() {
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    public static CDNHttpUtils getInstance() {
        if (instance == null) {
            synchronized (CDNHttpUtils.class) {
                if (instance == null) {
                    instance = new CDNHttpUtils();
                }
            }
        }
        return instance;
    }

    public void Get(String url, final MyCallBack callBack) {
        final Request request = new Request.Builder().get().url(url).build();
        callBack.onLoadingBefore(request);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String str = response.body().string();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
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
