/*
 * Keeps the one WebViewCacheInterceptor the app uses and forwards calls to it. Before init,
 * loadUrl loads the url directly, both interceptRequest methods return null and getCachePath
 * returns null. init builds a new interceptor and replaces any earlier one. initAssetsData does
 * nothing unless it follows init.
 */
package com.brinefen.sdk.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.File;

/**
 * App-wide web resource cache. Until init is called nothing is intercepted.
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst instance = new WebViewCacheInterceptorInst();

    private volatile WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return instance;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = builder.build();
    }

    public void initAssetsData() {
        if (interceptor != null) {
            interceptor.initAssetsData();
        }
    }

    public void loadUrl(WebView webView, String url) {
        if (interceptor != null) {
            interceptor.loadUrl(webView, url);
        } else {
            webView.loadUrl(url);
        }
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        // Only GET requests are intercepted, and the WebView's own request headers go along to the
        // download.
        if (interceptor == null || !"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        return interceptor.interceptRequest(request.getUrl().toString(), request.getRequestHeaders());
    }

    /**
     * No headers are passed here, so a download uses the user agent and referer remembered by
     * loadUrl.
     */
    public WebResourceResponse interceptRequest(String url) {
        return interceptor == null ? null : interceptor.interceptRequest(url, null);
    }

    public File getCachePath() {
        return interceptor == null ? null : interceptor.getCachePath();
    }

    public void clearCache() {
        if (interceptor != null) {
            interceptor.clearCache();
        }
    }
}
