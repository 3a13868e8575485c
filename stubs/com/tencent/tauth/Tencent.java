// Stand-in for the QQ open SDK (not served by Maven Central): answers as a phone without QQ (no session, login fails).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

public class Tencent {
    private static final String TAG = "Tencent";
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        Log.d(TAG, "createInstance appId=" + appId);
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // No login ever completes here, so there is never a session.
    public boolean isSessionValid() {
        return false;
    }

    // The token of the valid session; there is never one here.
    public String getAccessToken() {
        return null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Log.d(TAG, "login appId=" + appId + " scope=" + scope + ": QQ is not available");
        // onError runs before login returns; the QQ SDK reports only after its login screen
        // closes, through onActivityResultData called from the activity's onActivityResult.
        listener.onError(new UiError(-1, "未安装QQ", "QQ login is not available on this device"));
    }

    // No QQ activity was started, so no result belongs to QQ.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
