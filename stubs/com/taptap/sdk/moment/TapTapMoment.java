// Stand-in for the TapTap SDK (not served by Maven Central): without the TapTap app there are no moment messages.
package com.taptap.sdk.moment;

import android.util.Log;

public class TapTapMoment {
    public interface TapTapMomentCallback {
        void onCallback(int code, String msg);
    }

    private static TapTapMomentCallback callback;

    public static void setCallback(TapTapMomentCallback momentCallback) {
        callback = momentCallback;
    }

    // 10000 is the notification code the caller reads; "0" means no new messages.
    public static void fetchNotification() {
        if (callback != null) {
            // Answers at once, inside fetchNotification, where the TapTap SDK answers later, once
            // its network fetch ends.
            callback.onCallback(10000, "0");
        }
    }

    public static void open() {
        Log.d("TapTapMoment", "open: TapTap is not installed, nothing opens");
    }
}
