// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): answers as a phone without a SIM / carrier network.
package com.rich.oauth.core;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.rich.oauth.callback.AuthPageInListener;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import org.json.JSONObject;

import java.util.Collections;

public class RichAuth {
    private static final String TAG = "RichAuth";
    private static final RichAuth INSTANCE = new RichAuth();
    private boolean debugMode;
    private int overTime;

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.onInitFailure("appId is empty");
        } else {
            callback.onInitSuccess();
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /**
     * The value only appears in the debug log line of preLogin, while the SDK uses it as the time
     * limit for its carrier requests.
     */
    public void setOverTime(int overTime) {
        this.overTime = overTime;
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        String reason = noNumberReason(activity);
        if (debugMode) {
            Log.d(TAG, "preLogin overTime=" + overTime + ": " + reason);
        }
        callback.onPreLoginFailure(reason);
    }

    // Without a pre-fetched number the auth page never opens and no token is issued.
    public void login(Activity activity, UIConfigBuild config, TokenCallback callback) {
        String reason = noNumberReason(activity);
        Object pageIn = config.values.get("authLoginPageInListener");
        if (pageIn instanceof AuthPageInListener) {
            ((AuthPageInListener) pageIn).onAuthPageInFailure(new JSONObject(Collections.singletonMap("desc", reason)));
        }
        callback.onTokenFailureResult(reason);
    }

    /**
     * Only logs, because login never opens an auth page here, while the SDK closes the auth page
     * it opened.
     */
    public void closeOauthPage() {
        Log.d(TAG, "closeOauthPage: no auth page is open");
    }

    private static String noNumberReason(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "未检测到SIM卡";
        }
        return "无法连接运营商网关";
    }
}
