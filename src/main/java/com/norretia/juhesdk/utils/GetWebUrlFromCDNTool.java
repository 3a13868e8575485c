/*
 * Looks up the aggregated server address from a CDN config by trying a list of CDN URLs one at a
 * time. beginFetch picks the debug or release list from ConfigManager's debug flag and starts at
 * index 0. Each failure callback moves on to the next index. The first successful response that
 * carries serverUrl has that value cached in ConfigManager and written into the matching static
 * Constants field.
 */
package com.norretia.juhesdk.utils;

import android.util.Log;

import com.brinefen.sdk.web.WebAPICallback;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.WebAPI;
import com.norretia.juhesdk.middle.manager.ConfigManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从CDN配置里取聚合server地址：按顺序尝试列表中的地址，失败换下一个。
 */
public class GetWebUrlFromCDNTool {

    public void beginFetch() {
        List<String> serverUrls = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_CDN_SERVER_URLS : Constants.CDN_SERVER_URLS;
        fetch(serverUrls, 0);
    }

    private void fetch(final List<String> serverUrls, final int index) {
        // This ends the chain once every address has failed. An empty list ends here straight
        // away, with only a log line.
        if (index >= serverUrls.size()) {
            Log.d("getCDNConfigMethod", "juhe cdn 地址全部失败");
            return;
        }
        // Only onFailure moves on to the next index. A success with no serverUrl, or one that
        // fails to parse, stops the chain without trying the later addresses.
        WebAPI.getCDNConfigParams(serverUrls.get(index), new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    if (data.has("serverUrl")) {
                        String serverUrl = data.getString("serverUrl");
                        ConfigManager.instance().setJuheCacheServerUrl(serverUrl);
                        // The debug flag is read again when the response arrives, so the field
                        // written is the one for the mode in force at that moment.
                        if (ConfigManager.instance().getIsDebug()) {
                            Constants.DEBUG_SERVER_URL = serverUrl;
                        } else {
                            Constants.SERVER_URL = serverUrl;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                fetch(serverUrls, index + 1);
            }
        });
    }
}
