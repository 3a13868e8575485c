/*
 * Sends requests through the WebViewCacheInterceptorInst singleton, set up as
 * YouFeiWebViewActivity sets it up, against a local JDK HttpServer that counts its hits. The hit
 * count shows which loads reached the network and which were answered from the disk cache. The
 * singleton must be initialised before interceptRequest is called, and clearCache empties it for
 * later loads.
 */
package com.brinefen.sdk.cachewebviewlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.brinefen.sdk.cachewebviewlib.config.CacheExtensionConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.CacheControl;

/** The game page's resources through the cache YouFeiWebViewActivity sets up. */
@RunWith(RobolectricTestRunner.class)
public class WebViewCacheInterceptorInstTest {

    /** What the WebView asks shouldInterceptRequest with; null when it must load the url itself. */
    private static String load(String url) throws Exception {
        // The request is a plain GET for a sub-resource with no headers, so only the URL can steer
        // the interceptor.
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return false; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // A null response means the interceptor declined, and the WebView fetches the URL itself.
        if (response == null) {
            return null;
        }
        // The whole body is read as UTF-8, and try-with-resources closes the stream.
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void scriptIsFetchedOnceAndServedFromCacheUntilClearedWhilePagesGoToTheWebView() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        byte[] script = "window.game = 1;".getBytes(StandardCharsets.UTF_8);
        // Port 0 picks a free port, and backlog 0 leaves the queue length to the system.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.incrementAndGet();
            // Each reply sends a fixed length equal to the script's size and counts one hit.
            exchange.sendResponseHeaders(200, script.length);
            exchange.getResponseBody().write(script);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // YouFeiWebViewActivity's set-up
            WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(app);
            // js is not added here, yet the script below is cached, so js is among the extensions
            // the config already knows.
            builder.isAssetsSuffixMod(false).setDebug(false)
                    .setCachePath(new File(app.getCacheDir(), "cache_path_name")).setCacheSize(Integer.MIN_VALUE)
                    .setConnectTimeoutSecond(30).setReadTimeoutSecond(30).setCacheType(CacheType.FORCE)
                    .setCatchControl(new CacheControl.Builder().noStore().maxStale(20, TimeUnit.SECONDS).build())
                    .setAssetsDir("")
                    .setCacheExtensionConfig(new CacheExtensionConfig().addExtension("json").addExtension("mp3"));
            // init must come before any interceptRequest call, and initAssetsData follows it.
            WebViewCacheInterceptorInst.getInstance().init(builder);
            WebViewCacheInterceptorInst.getInstance().initAssetsData();

            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
            assertEquals("window.game = 1;", load(base + "main.js?v=3"));
            assertEquals(1, hits.get());
            // A repeat load of the same URL, query included, leaves hits at 1, so the body came
            // from the cache.
            assertEquals("window.game = 1;", load(base + "main.js?v=3"));
            assertEquals(1, hits.get());
            // An html page comes back null and does not touch the server either.
            assertNull(load(base + "index.html"));
            assertEquals(1, hits.get());

            // YoFiSDK.clearWebCache
            WebViewCacheInterceptorInst.getInstance().clearCache();
            // After clearCache, the same URL goes back to the server once and the hit count
            // reaches 2.
            assertEquals("window.game = 1;", load(base + "main.js?v=3"));
            assertEquals(2, hits.get());
        } finally {
            // The server is stopped with no delay, even when an assertion fails.
            server.stop(0);
        }
    }
}
