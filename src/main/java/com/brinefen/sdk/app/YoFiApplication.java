/*
 * Application base that starts the SDK by passing itself to YoFiSDK.onApplicationCreate after the
 * platform's onCreate.
 */
package com.brinefen.sdk.app;

import android.app.Application;

import com.brinefen.sdk.YoFiSDK;

/**
 * Application支持
 *
 */
public abstract class YoFiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YoFiSDK.onApplicationCreate(this);
    }
}
