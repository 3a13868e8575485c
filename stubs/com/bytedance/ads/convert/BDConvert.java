// Stand-in for the ByteDance BDConvert (Ocean Engine attribution) SDK (not served by Maven Central): only logs.
package com.bytedance.ads.convert;

import android.content.Context;
import android.util.Log;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert INSTANCE = new BDConvert();

    public static BDConvert getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppLog appLog) {
        Log.d("BDConvert", "init for " + context.getPackageName());
    }
}
