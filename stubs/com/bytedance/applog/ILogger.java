// Stand-in for the ByteDance AppLog SDK (not served by Maven Central): log sink the app hands to the SDK.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
