// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): init result.
package com.rich.oauth.callback;

public interface InitCallback {
    void onInitSuccess();

    void onInitFailure(String error);
}
