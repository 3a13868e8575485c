/*
 * Package-private debug logging under the CacheWebView tag, where the two-argument form logs only
 * when state is true.
 */
package com.brinefen.sdk.cachewebviewlib;

import android.util.Log;

class CacheWebViewLog {

    private static final String TAG = "CacheWebView";

    public static void d(String s) {
        Log.d(TAG, s);
    }

    public static void d(String s, boolean state) {
        if(state){
            d(s);
        }
    }
}
