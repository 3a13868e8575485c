// Stand-in for the ByteDance AppLog SDK (not served by Maven Central): init settings.
package com.bytedance.applog;

public class InitConfig {
    final String appId;
    final String channel;
    /**
     * Nothing in this stub reads uriConfig, imeiEnable, autoTrackEnabled or enablePlay, unlike the
     * AppLog SDK, which applies these settings when init runs.
     */
    int uriConfig;
    boolean imeiEnable;
    boolean autoTrackEnabled;
    boolean enablePlay;
    boolean logEnable;
    ILogger logger;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setImeiEnable(boolean imeiEnable) {
        this.imeiEnable = imeiEnable;
    }

    public void setAutoTrackEnabled(boolean autoTrackEnabled) {
        this.autoTrackEnabled = autoTrackEnabled;
    }

    public void setEnablePlay(boolean enablePlay) {
        this.enablePlay = enablePlay;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }

    public void setLogger(ILogger logger) {
        this.logger = logger;
    }
}
