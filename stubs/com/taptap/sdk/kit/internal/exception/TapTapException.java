// Stand-in for the TapTap SDK (not served by Maven Central): failure reported to callbacks.
package com.taptap.sdk.kit.internal.exception;

public class TapTapException extends Exception {
    public TapTapException(String message) {
        super(message);
    }
}
