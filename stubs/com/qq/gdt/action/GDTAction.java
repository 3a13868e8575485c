// Stand-in for the Tencent GDT user-action SDK (not served by Maven Central): records nothing remote, only logs.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {
    static final String TAG = "GDTAction";
    private static String userActionSetId;

    /**
     * The secret key is ignored here, while the GDT SDK needs it together with the set id to
     * report actions.
     */
    public static void init(Context context, String setId, String secretKey) {
        userActionSetId = setId;
        Log.d(TAG, "init setId=" + setId);
    }

    public static void start() {
        Log.d(TAG, "start setId=" + userActionSetId);
    }

    public static void logAction(String actionType) {
        Log.d(TAG, "logAction " + actionType + " setId=" + userActionSetId);
    }
}
