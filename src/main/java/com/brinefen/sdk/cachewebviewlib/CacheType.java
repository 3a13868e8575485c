/*
 * Chooses what WebViewCacheInterceptor.interceptRequest does once the bundled-asset lookup misses.
 */
package com.brinefen.sdk.cachewebviewlib;

/**
 * NORMAL leaves caching to the WebView (only bundled assets are served);
 * FORCE serves cacheable resources from the disk cache without asking the server again.
 */
public enum CacheType {
    NORMAL,
    FORCE
}
