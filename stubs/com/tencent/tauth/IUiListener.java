// Stand-in for the QQ open SDK (not served by Maven Central): login result listener.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();
}
