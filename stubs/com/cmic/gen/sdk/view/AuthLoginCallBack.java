// Stand-in for the China Mobile quick-login SDK (not served by Maven Central): a type the auth-page listener receives; the code calls none of its members.
package com.cmic.gen.sdk.view;

public interface AuthLoginCallBack {
}
