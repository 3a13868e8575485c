// Stand-in for the TapTap SDK (not served by Maven Central): init only logs the options.
package com.taptap.sdk.core;

import android.content.Context;
import android.util.Log;

public class TapTapSdk {
    public static void init(Context context, TapTapSdkOptions options) {
        if (options.enableLog) {
            Log.d("TapTapSdk", "init clientId=" + options.clientId + " region=" + options.region);
        }
    }
}
