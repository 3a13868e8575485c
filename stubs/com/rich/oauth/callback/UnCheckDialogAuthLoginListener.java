// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): login from the unchecked-agreement dialog.
package com.rich.oauth.callback;

import android.content.Context;

import com.cmic.gen.sdk.view.AuthLoginCallBack;

public interface UnCheckDialogAuthLoginListener {
    void onUncheckedAuthLoginListener(Context context, AuthLoginCallBack authLoginCallBack);
}
