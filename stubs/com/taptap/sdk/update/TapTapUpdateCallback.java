// Stand-in for the TapTap SDK (not served by Maven Central): update prompt callback.
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
