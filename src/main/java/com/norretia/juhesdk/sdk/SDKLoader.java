/*
 * Lazily creates and caches the channel-specific objects the facade forwards to. The channel SDK
 * class name comes from ConfigManager, and the application-side class is picked from a fixed table
 * of channel ids, with DefaultApp as the fallback. Both are created by reflection, and any failure
 * is printed and leaves null behind.
 */
package com.norretia.juhesdk.sdk;

import com.norretia.juhesdk.interfaces.IAppApi;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.middle.manager.ConfigManager;

/**
 * SDK加载器
 */
public class SDKLoader {
    /**
     * Created on the first call to instance() and reused after that.
     */
    private static SDKLoader instance;
    /**
     * Stays null until a reflective load succeeds.
     */
    private ISDKApi sdk = null;
    /**
     * Set by the first successful getApp call.
     */
    private IAppApi appApi = null;

    public static SDKLoader instance() {
        if (instance == null) {
            instance = new SDKLoader();
        }
        return instance;
    }

    public ISDKApi getSDK() {
        // A failed load leaves sdk null, so every later call tries the reflection again rather
        // than giving up.
        if (sdk == null) {
            try {
                String className = ConfigManager.instance().getChannelClassName();
                // The class named in the config must have a public no-argument constructor and
                // implement ISDKApi. If the name is missing or wrong, or the cast fails, the
                // exception is caught below.
                sdk = (ISDKApi) Class.forName(className).newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sdk;
    }

    public IAppApi getApp(int channelId) {
        // The channelId of the first successful call decides the cached object. Example: getApp(4)
        // followed by getApp(9) returns the object built for channel 4.
        if (appApi == null) {
            try {
                // The ids are checked in order, and an id not in the table, such as 7, loads
                // DefaultApp.
                appApi = (IAppApi) (
                        channelId == 1 ? Class.forName("com.norretia.juhesdk.app.channel.YoFiApp") :
                                channelId == 4 ? Class.forName("com.norretia.juhesdk.app.channel.ViVoApp") :
                                        channelId == 5 ? Class.forName("com.norretia.juhesdk.app.channel.CoolPayApp") :
                                                channelId == 9 ? Class.forName("com.norretia.juhesdk.app.channel.HuaWeiApp") :
                                                        channelId == 12 ? Class.forName("com.norretia.juhesdk.app.channel.G360App") :
                                                                channelId == 13 ? Class.forName("com.norretia.juhesdk.app.channel.BaiDuApp") :
                                                                        channelId == 15 ? Class.forName("com.norretia.juhesdk.app.channel.BiLiBiLiApp") :
                                                                                channelId == 17 ? Class.forName("com.norretia.juhesdk.app.channel.HeiShaApp") :
                                                                                        channelId == 18 ? Class.forName("com.norretia.juhesdk.app.channel.NubiaApp") :
                                                                                                channelId == 19 ? Class.forName("com.norretia.juhesdk.app.channel.MuMuApp") :
                                                                                                        channelId == 21 ? Class.forName("com.norretia.juhesdk.app.channel.GBApp") :
                                                                                                                channelId == 22 ? Class.forName("com.norretia.juhesdk.app.channel.YuMingApp") :
                                                                                                                        channelId == 23 ? Class.forName("com.norretia.juhesdk.app.channel.ZhongChenApp") :
                                                                                                                                channelId == 26 ? Class.forName("com.norretia.juhesdk.app.channel.YouXiFanApp") :
                                                                                                                                        channelId == 30 ? Class.forName("com.norretia.juhesdk.app.channel.UmarkApp") :
                                                                                                                                                channelId == 31 ? Class.forName("com.norretia.juhesdk.app.channel.QidianApp") :
                                                                                                                                                        channelId == 32 ? Class.forName("com.norretia.juhesdk.app.channel.UmarkSdkApp") :
                                                                                                                                                                channelId == 35 ? Class.forName("com.norretia.juhesdk.app.channel.BwhApp") :
                                                                                                                                                                        channelId == 38 ? Class.forName("com.norretia.juhesdk.app.channel.HonorApp") :
                                                                                                                                                                                channelId == 39 ? Class.forName("com.norretia.juhesdk.app.channel.TTsdkApp") :
                                                                                                                                                                                        channelId == 42 ? Class.forName("com.norretia.juhesdk.app.channel.DownJoyApp") :
                                                                                                                                                                                                Class.forName("com.norretia.juhesdk.app.channel.DefaultApp")
                ).newInstance();
            } catch (Exception e) {
                // Loading failures are only printed, so the caller must handle a null result.
                e.printStackTrace();
            }
        }
        return appApi;
    }
}
