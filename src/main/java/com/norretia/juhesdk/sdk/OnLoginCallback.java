/*
 * Both channel implementations forward their login, logout and new-message events here; a failure
 * always carries a code and message.
 */
package com.norretia.juhesdk.sdk;

/**
 * 登录结果回调
 */
public interface OnLoginCallback {

    void onLoginSuccess(String username);

    void onLoginFailed(int code, String msg);

    void onLogoutSuccess(String username);

    void onHaveNewMessages();
}
