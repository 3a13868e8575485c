/*
 * Decodes with DEFAULT flags; malformed text throws IllegalArgumentException.
 */
package com.brinefen.sdk.utils;

/**
 * Base64 解码（标准字母表，忽略换行）。
 */
public class Base64 {

    public static byte[] decode(String str) {
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
