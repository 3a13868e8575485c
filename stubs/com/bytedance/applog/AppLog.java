// Stand-in for the ByteDance AppLog SDK (not served by Maven Central): sends nothing, logs the events it gets.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {
    private static final AppLog INSTANCE = new AppLog();
    private static InitConfig config;
    private static boolean encryptAndCompress;

    /**
     * Here the flag only appears in the init log line, while the AppLog SDK uses it to encrypt and
     * compress the events it uploads.
     */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static AppLog getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        log("init appId=" + initConfig.appId + " channel=" + initConfig.channel + " encrypt=" + encryptAndCompress);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    // Events go to android.util.Log, and to the app's logger when the app enabled logging.
    private static void log(String msg) {
        Log.d("AppLog", msg);
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log(msg, null);
        }
    }
}
