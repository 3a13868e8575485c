package com.norretia.juhesdk.app;

import android.app.Application;
import android.content.Context;

import com.norretia.juhesdk.middle.manager.ConfigManager;

/**
 * 聚合SDK的Application，JuheSDK.init 之前必须已运行。
 */
public class JuHeApplication extends Application {

    public static boolean hasInJuHeApplication = false;

    private static Context context;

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
