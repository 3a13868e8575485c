/*
 * After the parent setup, records the application context for static lookup, initialises
 * ConfigManager with this Application, and only then sets hasInJuHeApplication.
 */
package com.norretia.juhesdk.app;

import com.brinefen.sdk.app.YoFiApplication;
import android.content.Context;

import com.norretia.juhesdk.middle.manager.ConfigManager;

/**
 * 聚合SDK的Application，JuheSDK.init 之前必须已运行；父类 YoFiApplication 挂上 YoFi SDK 的 Application 回调。
 */
public class JuHeApplication extends YoFiApplication {

    public static boolean hasInJuHeApplication = false;

    private static Context context;

    /**
     * Null until onCreate has run.
     */
    public static Context getContextObject() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ConfigManager.instance().init(this);
        hasInJuHeApplication = true;
    }
}
