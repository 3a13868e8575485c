/*
 * Holds the lowercased extensions interceptRequest may cache, starting with common script, style,
 * image and font types; callers can add more but cannot remove any.
 */
package com.brinefen.sdk.cachewebviewlib.config;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File extensions (without the dot) whose web resources may be cached.
 */
public class CacheExtensionConfig {

    private final Set<String> extensions = new HashSet<>();

    public CacheExtensionConfig() {
        String[] statics = {"js", "css", "png", "jpg", "jpeg", "gif", "webp", "bmp", "ico", "svg", "woff", "woff2", "ttf", "otf"};
        for (String ext : statics) {
            extensions.add(ext);
        }
    }

    public CacheExtensionConfig addExtension(String extension) {
        // Every dot is removed and the text is lowercased, so ".PNG" becomes "png".
        extensions.add(extension.replace(".", "").toLowerCase(Locale.ROOT));
        return this;
    }

    public boolean canCache(String extension) {
        // The lookup lowercases too, so "JS" matches; null is never cacheable.
        return extension != null && extensions.contains(extension.toLowerCase(Locale.ROOT));
    }
}
