/*
 * Loads a remote config from a list of CDN config addresses, trying each address in turn until one
 * answers. It stores the server, H5 and task server URLs it gets back in the YoFiSdkImp cache and
 * in the debug or release static fields of Constants. getCDNConfigMethod picks the debug or
 * release list, starts with its first entry, and wraps the caller's callback in
 * InitIFlashCallback. On each failure that wrapper finds the current address through the shared
 * cdn_configUrl field and retries with the next one, passing on only the last failure. beginFetch
 * runs the whole chain with a callback that ignores the outcome.
 */
package com.brinefen.sdk.utils;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetWebUrlFromCDNTool {
    /**
     * Address now being tried. InitIFlashCallback.onFailed reads it and advances it, so every
     * retry of a chain depends on this one field, and starting another chain on the same instance
     * resets it.
     */
    private String cdn_configUrl;

    public void beginFetch() {
        getCDNConfigMethod(new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(int code, String error) {
            }
        });
    }

    /**
     * 获取域名的解析列表
     */
    public void getCDNConfigMethod(final IFlashCallback cb) {
        // The debug flag decides both which list is tried and, later, which Constants fields
        // receive the URLs.
        List<String> serverUrls = Constants.CDN_SERVER_URLS;
        if (YoFiSdkImp.instance().getIsDebug()) {
            serverUrls = Constants.DEBUG_CDN_SERVER_URLS;
        }

        // For a null or empty list the method returns without calling cb, so the caller receives
        // neither onSuccess nor onFailed.
        if (serverUrls == null || serverUrls.size() == 0) {
            Log.d("getCDNConfigMethod", "serverUrls为空");
            return;
        }
        if (serverUrls.size() > 0) {
            cdn_configUrl = serverUrls.get(0);
            // Starts at index 0, and the wrapper moves on from there after each failure.
            getCDNConfigHttp(cdn_configUrl, new InitIFlashCallback(cb, serverUrls));
        }

    }

    //获取到api接口，h5地址
    private void getCDNConfigHttp(String configUrl, final IFlashCallback cb) {
        WebAPI.getCDNConfigParams(configUrl, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    // Each key is optional, so a missing key leaves that URL and its cache entry
                    // unchanged. A JSONException skips the remaining keys.
                    if (data.has("serverUrl")) {
                        String serverUrl = data.getString("serverUrl");
                        YoFiSdkImp.instance().setCacheServerUrl(serverUrl);
                        if (YoFiSdkImp.instance().getIsDebug()) {
                            Constants.DEBUG_SERVER_URL = serverUrl;
                        }else {
                            Constants.SERVER_URL = serverUrl;
                        }
                    }
                    if (data.has("h5Url")) {
                        String h5Url = data.getString("h5Url");
                        YoFiSdkImp.instance().setCacheWebUrl(h5Url);
                        if (YoFiSdkImp.instance().getIsDebug()) {
                            Constants.DEBUG_WEB_DOMAIN_SERVER_URL = h5Url;
                        }else {
                            Constants.WEB_DOMAIN_SERVER_URL = h5Url;
                        }
                    }
                    if (data.has("taskServerUrl")) {
                        String taskServerUrl = data.getString("taskServerUrl");
                        YoFiSdkImp.instance().setCacheTaskServerUrl(taskServerUrl);
                        if (YoFiSdkImp.instance().getIsDebug()){
                            Constants.DEBUG_TASK_SERVER_URL = taskServerUrl;
                        }else {
                            Constants.TASK_SERVER_URL = taskServerUrl;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Success is reported with an empty string once any response arrives, even if no
                // key was present or parsing stopped early.
                cb.onSuccess("");
            }

            @Override
            public void onFailure(int code, String msg) {
                cb.onFailed(code, msg);

            }
        });
    }

    /**
     * Keeps the caller's callback and the address list across retries; a fresh wrapper is made for
     * each attempt.
     */
    private class InitIFlashCallback implements IFlashCallback {
        private IFlashCallback cb;
        private List<String> serverUrls;

        public InitIFlashCallback(IFlashCallback cb, List<String> serverUrls) {
            this.cb = cb;
            this.serverUrls = serverUrls;
        }

        @Override
        public void onSuccess(String result) {
            cb.onSuccess(result);
        }

        @Override
        public void onFailed(int code, String error) {
            // For example, with three addresses and a failure at index 1, 2 > 1 so index 2 is
            // tried next; a failure at index 2 fails 2 > 2 and is passed to cb. If cdn_configUrl
            // is not in the list, indexOf gives -1 and the chain restarts at index 0.
            int serverNum = serverUrls.indexOf(cdn_configUrl);
            if ((serverUrls.size() - 1) > serverNum) {
                cdn_configUrl = serverUrls.get(serverNum + 1);
                getCDNConfigHttp(cdn_configUrl, new InitIFlashCallback(cb, serverUrls));
            } else {
                cb.onFailed(code, error);
            }
        }
    }
}
