/*
 * DefaultImp installs one as the demo login page's static listener to receive its result.
 */
package com.norretia.juhesdk.interfaces;

import org.json.JSONObject;

/**
 * 登录demo页的结果回调
 */
public interface JuheDemoOnLoginSuccess {

    void onLoginSuccess(JSONObject data);

    void onLoginFailed(int code, String msg);
}
