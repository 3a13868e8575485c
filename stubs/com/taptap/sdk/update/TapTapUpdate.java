// Stand-in for the TapTap SDK (not served by Maven Central): without the TapTap app the update is cancelled.
package com.taptap.sdk.update;

import android.app.Activity;
import android.util.Log;

public class TapTapUpdate {
    public static void updateGame(Activity activity, TapTapUpdateCallback callback) {
        Log.d("TapTapUpdate", "updateGame: TapTap is not installed, cancelled");
        // Cancels at once, before updateGame returns; the TapTap SDK calls back only after its
        // update prompt is dismissed.
        callback.onCancel();
    }
}
