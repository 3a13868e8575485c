/*
 * Receives the stages of one HttpUtils request: onLoadingBefore first, then onSuccess with the
 * body of a 2xx reply, onError for other statuses, or onFailure when the call itself fails.
 */
package com.brinefen.sdk.imp.middle.common;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求回调。onLoadingBefore runs on the caller's thread before the request is queued; the
 * other three arrive on the main thread.
 */
public interface MyCallBack {

    void onLoadingBefore(Request request);

    void onSuccess(String result);

    void onFailure(Request request, Exception e);

    void onError(Response response);
}
