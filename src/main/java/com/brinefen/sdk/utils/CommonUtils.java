/*
 * One lazily made shared instance keeps the application context set by init and offers device ids,
 * version and network lookups, request signing, and image files for upload. getSign sorts the
 * parameters, drops sign, and hashes them between two copies of an app key read from a string
 * resource; md5 does the hashing. Methods that take a Context work without init, while
 * isNetWorkActive, sign and getFile read the stored one.
 */
package com.brinefen.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Patterns;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 设备/应用信息与签名. init(Context) must run first: the network check, the sign (app key) and
 * getFile use that context.
 */
public class CommonUtils {
    private static CommonUtils instance;

    private Context mContext;

    /**
     * Creates the instance on first use under the class lock; it starts with no context until init
     * runs.
     */
    public static CommonUtils instance() {
        if (instance == null) {
            synchronized (CommonUtils.class) {
                if (instance == null) {
                    instance = new CommonUtils();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        mContext = context.getApplicationContext();
    }

    public String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The Wi-Fi MAC, or "" where the system hides it.
     */
    public String getMac(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] addr = wlan == null ? null : wlan.getHardwareAddress();
            if (addr == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : addr) {
                if (sb.length() > 0) sb.append(':');
                // %02X on a byte prints its unsigned value as two upper-case digits, so the bytes
                // 0x02, 0xAB become 02:AB.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A stable device id: a name UUID of ANDROID_ID, or of the build fields when ANDROID_ID is
     * missing or the known shared value 9774d56d682e549c.
     */
    public String getUniqueID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed;
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            seed = androidId;
        } else {
            // The fallback seed depends only on the build, so every device of one model and build
            // gives the same id.
            seed = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        }
        // nameUUIDFromBytes gives a name-based MD5 UUID, so the same seed always yields the same
        // id.
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    public boolean isNetWorkActive() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 移动数据开关是否打开
     */
    public static boolean isMobileDataEnabled(Context context) {
        // A missing setting reads as 0, so the result is false.
        return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
    }

    /**
     * md5(appKey + name1 + value1 + ... + appKey), names in alphabetical order, "sign" left out.
     */
    public String getSign(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<>(params);
        // Removed so that a map already carrying its sign gives the same result as one that does
        // not.
        sorted.remove("sign");
        return sign(sorted);
    }

    public String getSign(JSONObject params) {
        TreeMap<String, String> sorted = new TreeMap<>();
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"sign".equals(key)) {
                // optString turns any value, whether a number or a nested object, into its text
                // form before signing.
                sorted.put(key, params.optString(key));
            }
        }
        return sign(sorted);
    }

    /**
     * Example with app key K and params {b=2, a=1, sign=x}: the sign entry is dropped, a=1 sorts
     * before b=2, and the hashed text is Ka1b2K.
     */
    private String sign(TreeMap<String, String> sorted) {
        // The key comes from the string resource YOFI_APPKEY of the app package; if that resource
        // is missing, getIdentifier gives 0 and getString throws.
        String appKey = mContext.getResources().getString(mContext.getResources().getIdentifier("YOFI_APPKEY", "string", mContext.getPackageName()));
        StringBuilder sb = new StringBuilder(appKey);
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(appKey);
        return md5(sb.toString());
    }

    /**
     * 32位小写md5
     */
    public String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Lower-case hex, two digits per byte: 16 bytes give 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Whether url is on base's scheme, host and port: only such pages get the SDK's JS bridge.
     */
    public boolean isSameOrigin(String url, String base) {
        Uri u = Uri.parse(url);
        Uri b = Uri.parse(base);
        return TextUtils.equals(u.getScheme(), b.getScheme()) && TextUtils.equals(u.getHost(), b.getHost())
                && u.getPort() == b.getPort();
    }

    public boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Writes the bitmap as a JPEG into the cache folder for upload; null when it cannot be written.
     */
    public File getFile(Bitmap bitmap) {
        // The name carries the current time in milliseconds, so two calls in the same millisecond
        // write the same file.
        File file = new File(mContext.getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
