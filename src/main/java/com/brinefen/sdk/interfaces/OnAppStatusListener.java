/*
 * Callback pair that notifies a listener when the app moves to the foreground or the background.
 */
package com.brinefen.sdk.interfaces;

public interface OnAppStatusListener {
    //切换到前台
    void onBecameForeground();
    //切换到后台
    void onBecameBackground();
}
