// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): back key on the auth page.
package com.rich.oauth.callback;

public interface PressBackListener {
    void onPressBackListener();
}
