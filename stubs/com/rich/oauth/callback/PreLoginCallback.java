// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): pre-login result.
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String error);
}
