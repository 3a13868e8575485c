/*
 * Called with an empty string when the user taps cancel on an optional update dialog.
 */
package com.norretia.juhesdk.sdk;

/**
 * 更新弹窗回调
 */
public interface CheckUpdateCallback {

    void onCancelClick(String cancelMessage);
}
