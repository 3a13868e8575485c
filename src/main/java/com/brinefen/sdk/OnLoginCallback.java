package com.brinefen.sdk;

/**
 * 登录回调，由游戏实现.
 */
public interface OnLoginCallback {

    /**
     * 登录成功
     * @param data 登录结果 JSON
     */
    void onLoginSuccess(String data);

    /**
     * 登录失败
     * @param code 错误代码
     */
    void onLoginFailed(int code);

    /**
     * 已登出; data 为 "" 或 {"type":"2"}(会话过期)
     */
    void onLogoutSuccess(String data);

    /**
     * 客服有新消息
     */
    void onHaveNewMessages();

    /**
     * TapTap 动态是否有新通知
     */
    void onTapTapMomentMessage(boolean hasNew);
}
