package com.brinefen.sdk.web;

import org.json.JSONObject;

/**
 * WebAPI请求结果回调
 */
public interface WebAPICallback {

    /**
     * @param result 服务器返回的整个JSON对象
     */
    void onSuccess(JSONObject result);

    /**
     * @param errorCode 错误代码
     * @param msg 错误原因说明
     */
    void onFailure(int errorCode, String msg);
}
