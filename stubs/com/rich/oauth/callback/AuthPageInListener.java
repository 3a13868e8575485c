// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): whether the auth page opened.
package com.rich.oauth.callback;

import org.json.JSONObject;

public interface AuthPageInListener {
    void onAuthPageInSuccess(JSONObject jsonObject);

    void onAuthPageInFailure(JSONObject jsonObject);
}
