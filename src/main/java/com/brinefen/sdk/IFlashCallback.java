package com.brinefen.sdk;

/**
 * 统一的回调函数.
 */
public interface IFlashCallback {

    /**
     * 操作成功
     * @param content 返回的自定义内容
     */
    void onSuccess(String content);

    /**
     * 操作失败
     * @param errorCode 错误代码
     * @param errorMessage 错误原因说明
     */
    void onFailed(int errorCode, String errorMessage);
}
