/*
 * Sends HTTP requests through one shared OkHttpClient held by a lazily created singleton, and
 * hands each result back on the Android main thread. Each public entry point builds a GET, form
 * POST or JSON POST request and passes it to requestNetWork. That method fires onLoadingBefore,
 * enqueues the call, and posts onSuccess, onError or onFailure to the main-thread Handler. Both
 * POST builders add a clientId header from ConfigManager and copy an accessToken header out of the
 * request parameters when one is present. Form POSTs also carry a baseData header describing the
 * device and app.
 */
package com.norretia.juhesdk.middle.common;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brinefen.sdk.imp.middle.common.MyCallBack;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.utils.CommonUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

    private static final String LOG_TAG = "JuheWebAPI";

    private OkHttpClient mOkHttpClient;
    private Handler mHandler;
    private static volatile HttpUtils instance;

    public  static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The Handler is bound to the main looper, so callbacks reach the UI thread no matter which
     * thread started the request.
     */
    private HttpUtils() {
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the second null check inside the lock stops two racing callers from each
     * creating a client.
     */
    public static HttpUtils getInstance() {
        if(instance==null){
            synchronized (HttpUtils.class){
                if(instance==null){
                    instance= new HttpUtils();
                }
            }
        }
        return instance;
    }

    /**
     * GET requests carry no clientId, accessToken or baseData headers, unlike both POST variants.
     */
    public void Get(String url, MyCallBack callBack){
        Request request = bulidRequestForGet(url);
        requestNetWork(request, callBack);
    }

    /**
     * POST形式为form-data
     * @param url
     * @param parms
     * @param callBack
     */
    public void PostWithFormData(String url, Map<String, String> parms, MyCallBack callBack) {
        Request request = bulidRequestForPostByForm(url, parms);
        requestNetWork(request, callBack);
    }

    /**
     * POST形式为json
     * @param url
     * @param parms
     * @param callBack
     */
    public void PostWithJson(String url, String parms, MyCallBack callBack) {
        Request request = bulidRequestForPostByJson(url, parms);
        requestNetWork(request, callBack);
    }

    private Request bulidRequestForPostByJson(String url, String parms) {
        // The body is built from the raw string before any parsing, so the text is sent unchanged
        // even when it is not valid JSON.
        RequestBody body = RequestBody.create(JSON,parms);
        Request request = null;
        try {
            // Parsing only decides the headers. For example, {"accessToken":"abc","uid":1} yields
            // an accessToken: abc header and the token also stays in the body. Text that is not a
            // JSON object throws JSONException and falls through to the branch without a token
            // header.
            JSONObject jsonObject = new JSONObject(parms);
            if(jsonObject.has("accessToken")){
                request = new Request.Builder()
                        .url(url)
                        .addHeader("clientId", String.valueOf(ConfigManager.instance().getAppId()))
                        .addHeader("accessToken", jsonObject.getString("accessToken"))
                        .post(body)
                        .build();
            }else{
                request = new Request.Builder()
                        .url(url)
                        .addHeader("clientId", String.valueOf(ConfigManager.instance().getAppId()))
                        .post(body)
                        .build();
            }
        } catch (JSONException e) {
            request = new Request.Builder()
                    .url(url)
                    .addHeader("clientId", String.valueOf(ConfigManager.instance().getAppId()))
                    .post(body)
                    .build();
        }

        return request;
    }

    /**
     * 设置方式为用form
     * @param url
     * @param parms
     * @return
     */
    private Request bulidRequestForPostByForm(String url, Map<String, String> parms) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map produces an empty form body instead of throwing.
        if (parms != null) {
            for (Map.Entry<String, String> entry : parms.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }

        JSONObject baseDataObject = new JSONObject();

        // If building the JSON fails, baseData stays empty and the header is still sent with that
        // empty value.
        String baseData = "";
        try {
            String os_version = android.os.Build.VERSION.RELEASE;
            String device_model =android.os.Build.MODEL;

            String app_version =  CommonUtils.instance().getAppVersionName();

            String juheChannel = CommonUtils.instance().getChannelId();

            String gameDeviceId = CommonUtils.instance().getDeviceId();

            // The os field is always the fixed string "1". The other fields come from the platform
            // build info and CommonUtils.
            baseDataObject.put("os","1");
            baseDataObject.put("os_version",os_version);
            baseDataObject.put("sdk_version",Constants.JUHE_SDK_VERSION);
            baseDataObject.put("device_model",device_model);
            baseDataObject.put("app_version",app_version);
            baseDataObject.put("sub_channel",juheChannel);
            baseDataObject.put("device_id",gameDeviceId);

            baseData = baseDataObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = builder.build();

        Request request = null;
        // The token is read from the form parameters, so it is sent both as a form field and as a
        // header. A null or empty value omits the header.
        String accessToken = parms != null ? parms.get("accessToken") : null;

        if(accessToken!=null&&accessToken.length()>0){
            request = new Request.Builder()
                    .url(url)
                    .addHeader("clientId", String.valueOf(ConfigManager.instance().getAppId()))
                    .addHeader("accessToken", accessToken)
                    .addHeader("baseData", baseData)
                    .post(body)
                    .build();
        }else{
            request = new Request.Builder()
                    .url(url)
                    .addHeader("clientId", String.valueOf(ConfigManager.instance().getAppId()))
                    .addHeader("baseData", baseData)
                    .post(body)
                    .build();
        }

        return request;
    }

    private Request bulidRequestForGet(String url) {
        final Request.Builder builder = new Request.Builder()
                .get()
                .url(url);
        return builder
                .build();
    }

    private void requestNetWork(final Request request,final MyCallBack callBack){
        // This runs synchronously on the caller's thread before the call is enqueued, so it always
        // fires before any result callback.
        callBack.onLoadingBefore(request);
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // Logging sits in its own try block so an exception from ConfigManager cannot stop
                // the failure from reaching the caller.
                try {
                    if (ConfigManager.instance().getIsDebug()) {
                        Log.d(LOG_TAG, "Juhe请求失败" + "url=" + call.request().url().toString() + "\n" + "error=" + "\n" + e.toString());
                    }
                } catch (Exception ex) {
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onFailure(request, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Read on OkHttp's background thread. string() consumes and closes the body, so
                // onError receives a Response whose body can no longer be read. A connection lost
                // while reading it is a failure like any other.
                final String str;
                try {
                    str = response.body().string();
                } catch (IOException e) {
                    // Delivers the read error through the same path as a network failure, so the
                    // caller gets onFailure and never onSuccess or onError for this response.
                    onFailure(call, e);
                    return;
                }
                try {
                    if (ConfigManager.instance().getIsDebug()) {
                        // Mask the access token before logging the request headers
                        Headers headers = call.request().headers();
                        if (headers.get("accessToken") != null) {
                            // Headers is immutable, so this builds a masked copy for the log only
                            // and leaves the request's own headers untouched.
                            headers = headers.newBuilder().set("accessToken", "***").build();
                        }
                        Log.d(LOG_TAG, "Juhe请求成功" + "url =" + call.request().url().toString() + "\n" + "onResponse=" + "\n " + str + "\n" + " requstHeader=" + "\n" + headers.toString());
                    }
                } catch (Exception ex) {
                }
                // isSuccessful covers status codes 200 to 299. For example, a 201 delivers the
                // body text to onSuccess, while a 500 goes to onError.
                if (response.isSuccessful()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(str);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onError(response);
                        }
                    });
                }
            }
        });
    }
}
