/*
 * Answers WebView resource requests from bundled assets or a size-limited disk folder. Returning
 * null lets the WebView load the resource over the network as usual. Builder collects the settings
 * and the constructor fixes them; initAssetsData then fills assetFiles on a background thread, so
 * asset lookups simply miss until that scan ends. loadUrl records the page's user agent and url,
 * which download reuses when a request arrives without headers. interceptRequest checks the
 * extension, then assets, then (FORCE only) the md5-named cache file, downloading it on a miss;
 * each successful download ends with trim.
 */
package com.brinefen.sdk.cachewebviewlib;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.brinefen.sdk.cachewebviewlib.config.CacheExtensionConfig;
import com.brinefen.sdk.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves cacheable web resources (by file extension) to a WebView: first from the app assets
 * under assetsDir, then (CacheType.FORCE) from files in cachePath named by the md5 of the url,
 * downloading them with OkHttp on a miss. Built through {@link Builder}, used through
 * {@link WebViewCacheInterceptorInst}.
 */
public class WebViewCacheInterceptor {

    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes, small enough for the int arithmetic done before
     * widening to long.
     */
    private static final long DEFAULT_CACHE_SIZE = 100 * 1024 * 1024;

    private final Context context;
    private final File cachePath;
    private final long cacheSize;
    private final CacheType cacheType;
    private final CacheControl cacheControl;
    private final CacheExtensionConfig extensionConfig;
    private final String assetsDir;
    private final boolean assetsSuffixMod;
    private final boolean debug;
    private final OkHttpClient client;
    // asset paths relative to assetsDir, filled by initAssetsData
    private final Set<String> assetFiles = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Written by loadUrl and read by download, which may run on another thread, so volatile makes
     * the latest value visible there; both stay null until the first loadUrl.
     */
    private volatile String userAgent;
    private volatile String referer;

    private WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
        cachePath = builder.cachePath;
        // A size of 0 or less falls back to the default, so trim never works against a zero or
        // negative limit that would empty the folder.
        cacheSize = builder.cacheSize > 0 ? builder.cacheSize : DEFAULT_CACHE_SIZE;
        cacheType = builder.cacheType;
        cacheControl = builder.cacheControl;
        extensionConfig = builder.extensionConfig;
        assetsDir = builder.assetsDir;
        assetsSuffixMod = builder.assetsSuffixMod;
        debug = builder.debug;
        // A client of its own, so the Builder's timeouts apply only to cache downloads; with the
        // defaults a download gives up after 20 seconds without connecting or 20 seconds without
        // data.
        client = new OkHttpClient.Builder()
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS)
                .build();
        // Created up front so the folder exists for reads and clearCache; download repeats mkdirs
        // before each write.
        cachePath.mkdirs();
    }

    File getCachePath() {
        return cachePath;
    }

    /**
     * Returns at once and the scan runs on a new thread. Called again, it rescans into the same
     * set, where repeated paths collapse.
     */
    void initAssetsData() {
        if (assetsDir == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanAssets(assetsDir);
                CacheWebViewLog.d("assets scanned: " + assetFiles.size() + " files", debug);
            }
        }).start();
    }

    /**
     * Walks dir recursively: an entry whose own listing has children is treated as a folder, and
     * anything else (a file, or an empty folder) is recorded.
     */
    private void scanAssets(String dir) {
        String[] names;
        try {
            names = context.getAssets().list(dir);
        } catch (IOException e) {
            return;
        }
        if (names == null) {
            return;
        }
        for (String name : names) {
            // Joins without a leading slash when scanning the assets root, matching the relative
            // form AssetManager paths take.
            String path = dir.isEmpty() ? name : dir + "/" + name;
            String[] children = null;
            try {
                children = context.getAssets().list(path);
            } catch (IOException ignored) {
            }
            if (children != null && children.length > 0) {
                scanAssets(path);
            } else {
                // Stored relative to assetsDir: with assetsDir "web", the entry "web/js/app.js" is
                // kept as "js/app.js", the same form a url path is compared in.
                assetFiles.add(assetsDir.isEmpty() ? path : path.substring(assetsDir.length() + 1));
            }
        }
    }

    void loadUrl(WebView webView, String url) {
        // Urls that are not http or https are neither recorded nor loaded; the WebView is left
        // untouched.
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            CacheWebViewLog.d("loadUrl skipped: " + url, debug);
            return;
        }
        // remembered for downloads asked for without request headers
        referer = url;
        userAgent = webView.getSettings().getUserAgentString();
        webView.loadUrl(url);
    }

    WebResourceResponse interceptRequest(String url, Map<String, String> headers) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return null;
        }
        // getPath drops the query, so "/a.js?v=2" still has extension "js", while the cache file
        // name uses the full url, so each query string gets its own file.
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return null;
        }
        String extension = "";
        int dot = path.lastIndexOf('.');
        // Only a dot after the last slash counts: "/v1.2/app" has its dot at 3 and its last slash
        // at 5, so the extension stays empty and the resource is not cached.
        if (dot > path.lastIndexOf('/')) {
            extension = path.substring(dot + 1);
        }
        if (!extensionConfig.canCache(extension)) {
            return null;
        }
        String mimeType = mimeType(extension);
        // Asset entries are relative paths, so the leading slash of the url path is removed before
        // matching.
        InputStream asset = openAsset(path.startsWith("/") ? path.substring(1) : path);
        if (asset != null) {
            CacheWebViewLog.d("from assets: " + url, debug);
            return response(mimeType, asset);
        }
        // Under NORMAL only assets are served; null lets the WebView fetch the resource itself.
        if (cacheType != CacheType.FORCE) {
            return null;
        }
        // A file already present is served as it is, with no expiry check; only clearCache or trim
        // removes it.
        File file = new File(cachePath, CommonUtils.instance().md5(url));
        if (file.exists()) {
            CacheWebViewLog.d("from cache: " + url, debug);
        } else if (!download(url, headers, file)) {
            return null;
        }
        try {
            return response(mimeType, new FileInputStream(file));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Deletes every entry directly inside cachePath, including .tmp files; folders inside it are
     * removed only if they are empty.
     */
    void clearCache() {
        File[] files = cachePath.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        CacheWebViewLog.d("cache cleared: " + cachePath, debug);
    }

    /**
     * In suffix mode the url path may carry extra leading folders: "static/js/app.js" matches the
     * asset "js/app.js". When several entries match, the first one the set yields wins.
     */
    private InputStream openAsset(String path) {
        String match = null;
        if (assetsSuffixMod) {
            // Iterating a synchronized set needs its lock held, since the scan thread may still be
            // adding entries.
            synchronized (assetFiles) {
                for (String asset : assetFiles) {
                    if (path.endsWith(asset)) {
                        match = asset;
                        break;
                    }
                }
            }
        } else if (assetFiles.contains(path)) {
            match = path;
        }
        if (match == null) {
            return null;
        }
        try {
            // The assetsDir prefix is put back because entries were stored without it. assetsDir
            // is not null here: with it null the set stays empty and match is null.
            return context.getAssets().open(assetsDir.isEmpty() ? match : assetsDir + "/" + match);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns true only when the file now exists under its final name. WebView headers, when
     * given, are sent as they are; otherwise the user agent and page url from the last loadUrl
     * stand in for them.
     */
    private boolean download(String url, Map<String, String> headers, File file) {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        } else {
            if (userAgent != null) {
                request.header("User-Agent", userAgent);
            }
            if (referer != null) {
                request.header("Referer", referer);
            }
        }
        if (cacheControl != null) {
            request.cacheControl(cacheControl);
        }
        File tmp = null;
        try (Response response = client.newCall(request.build()).execute()) {
            // partial or failed answers are left to the WebView
            if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null) {
                CacheWebViewLog.d("not cached, http " + response.code() + ": " + url, debug);
                return false;
            }
            cachePath.mkdirs();
            // The temp file sits in the same folder so renameTo stays within one file system, and
            // interceptRequest, which checks the final name, never sees a half-written file.
            tmp = File.createTempFile(file.getName(), ".tmp", cachePath);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // If the rename fails the partial copy is deleted and the WebView loads the resource
            // itself.
            if (!tmp.renameTo(file)) {
                tmp.delete();
                return false;
            }
        } catch (IOException e) {
            CacheWebViewLog.d("download failed: " + url + " " + e, debug);
            if (tmp != null) {
                tmp.delete();
            }
            return false;
        }
        CacheWebViewLog.d("cached: " + url, debug);
        // Every successful download can push the folder over cacheSize, so a trim follows each
        // one.
        trim();
        return true;
    }

    // drops the oldest files while the cache is over its size
    private void trim() {
        // Sums all file sizes first. With a 100-byte limit and files of 60 (oldest), 30 and 40
        // bytes, the total of 130 is over, so the 60-byte file goes, 70 remains and the loop
        // stops.
        File[] files = cachePath.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        if (total <= cacheSize) {
            return;
        }
        // Oldest lastModified first, so the files that have sat longest are removed first.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= cacheSize) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    private static WebResourceResponse response(String mimeType, InputStream data) {
        WebResourceResponse response = new WebResourceResponse(mimeType, "UTF-8", data);
        // the page may read these resources cross-origin (fonts, json)
        Map<String, String> headers = new HashMap<>();
        headers.put("Access-Control-Allow-Origin", "*");
        response.setResponseHeaders(headers);
        return response;
    }

    private static String mimeType(String extension) {
        // MimeTypeMap is asked with the lowercased extension; if it knows none, URLConnection
        // guesses from a made-up file name, and octet-stream is the last resort.
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName("file." + extension);
        }
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * Defaults: a web_cache folder in the app cache dir, 100 MB, 20-second timeouts,
     * CacheType.NORMAL, the default extension list and no asset folder, which leaves asset lookup
     * off.
     */
    public static class Builder {
        private final Context context;
        private File cachePath;
        private long cacheSize = DEFAULT_CACHE_SIZE;
        private long connectTimeoutSecond = 20;
        private long readTimeoutSecond = 20;
        private CacheType cacheType = CacheType.NORMAL;
        private CacheControl cacheControl;
        private CacheExtensionConfig extensionConfig = new CacheExtensionConfig();
        private String assetsDir;
        private boolean assetsSuffixMod;
        private boolean debug;

        public Builder(Context context) {
            // The application context is kept when there is one, since the built interceptor lives
            // in a static singleton and would otherwise hold on to the caller.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            cachePath = new File(context.getCacheDir(), "web_cache");
        }

        /** true: an asset matches when the url path ends with it; false: the path must equal it. */
        public Builder isAssetsSuffixMod(boolean suffixMod) {
            assetsSuffixMod = suffixMod;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        /** Values of 0 or less keep the 100 MB default. */
        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        /** Cache-Control sent with the downloads. */
        public Builder setCatchControl(CacheControl cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        /** Asset folder holding bundled copies of web resources ("" for the assets root). */
        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig extensionConfig) {
            this.extensionConfig = extensionConfig;
            return this;
        }

        /**
         * Package-private: outside code hands the Builder to WebViewCacheInterceptorInst.init,
         * which calls this.
         */
        WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
