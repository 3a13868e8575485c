// Stand-in for the TapTap SDK (not served by Maven Central): without the TapTap app no review page opens.
package com.taptap.sdk.review;

import android.util.Log;

public class TapTapReview {
    public static void openReview() {
        Log.d("TapTapReview", "openReview: TapTap is not installed, nothing opens");
    }
}
