// Stand-in for the TapTap SDK (not served by Maven Central): answers as a phone without the TapTap app.
package com.taptap.sdk.login;

import android.app.Activity;
import android.util.Log;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;

public class TapTapLogin {
    public static void loginWithScopes(Activity activity, String[] scopes, TapTapCallback<TapTapAccount> callback) {
        Log.d("TapTapLogin", "loginWithScopes " + String.join(",", scopes) + ": TapTap is not installed");
        // Fails at once, before loginWithScopes returns, on the caller's thread; the TapTap SDK
        // answers only after its login page closes.
        callback.onFail(new TapTapException("TapTap is not installed"));
    }
}
