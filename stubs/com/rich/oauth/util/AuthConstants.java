// Stand-in for the carrier one-key login SDK com.rich.oauth (not served by Maven Central): constants.
package com.rich.oauth.util;

public class AuthConstants {
    // Tapping login with the agreement unchecked shows the check tip as a toast.
    public static final int AUTHUNCHECKWAY_TOAST = 0;
}
