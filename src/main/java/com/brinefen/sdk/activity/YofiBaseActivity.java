/*
 * On Android 8.0 (API 26) only, keeps translucent or floating activities that extend this class
 * from holding a fixed orientation. onCreate calls ActivityCore.fixOrientation before
 * super.onCreate, and setRequestedOrientation drops requests under the same condition. Other
 * versions and opaque activities behave as a plain Activity.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.brinefen.sdk.utils.ActivityCore;

public class YofiBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityCore.isTranslucentOrFloating(this)){
            boolean result = ActivityCore.fixOrientation(this);
            Log.d("onCreate", "onCreate fixOrientation when Oreo, result = " + result);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && ActivityCore.isTranslucentOrFloating(this)){
            Log.d("onCreate", "avoid calling setRequestedOrientation when Oreo.");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }
}
