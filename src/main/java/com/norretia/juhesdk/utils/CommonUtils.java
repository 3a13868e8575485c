/*
 * Process-wide helper holding the game activity bound by init and deriving device, app and channel
 * values from it and from ConfigManager. Most methods dereference the bound activity, so init must
 * run before them. getSign copies the parameters into a sorted map, skips the sign parameter,
 * wraps the concatenation in the app key and hashes it with the brinefen SDK's own CommonUtils md5
 * helper.
 */
package com.norretia.juhesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.manager.ConfigManager;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 聚合SDK工具类（单例），JuheSDK.init 时绑定游戏 Activity。
 */
public class CommonUtils {

    /**
     * Created lazily on the first instance() call and kept for the process lifetime.
     */
    private static CommonUtils instance;

    private Activity activity;
    private String mDeviceId;

    public static CommonUtils instance() {
        if (instance == null) {
            instance = new CommonUtils();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivityContext() {
        return activity;
    }

    /**
     * False when the connectivity service is missing, no network is active, or it is not
     * connected.
     */
    public boolean isNetWorkActive() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public String getPackageName() {
        return activity.getPackageName();
    }

    /**
     * A failed lookup of the own package yields an empty string instead of an exception.
     */
    public String getAppVersionName() {
        try {
            return getPackageInfo().versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppVersionCode() {
        try {
            return String.valueOf(getPackageInfo().versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
    }

    // 由 ANDROID_ID 生成的设备UUID，取不到时用随机UUID
    public String getUniqueID() {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty id and one specific fixed id value are both treated as unusable.
        if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
            // nameUUIDFromBytes is deterministic, so the same ANDROID_ID always maps to the same
            // UUID.
            return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
        }
        // This fallback is a new random value on every call.
        return UUID.randomUUID().toString();
    }

    public String getDeviceId() {
        // Null until setDeviceId is called; nothing here computes it.
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    // 渠道标记
    public String getChannelId() {
        return String.valueOf(ConfigManager.instance().getJuheChannel());
    }

    public String getGameChannelId() {
        return String.valueOf(ConfigManager.instance().getJuheChannel());
    }

    public String getJuHeSDKVersion() {
        return Constants.JUHE_SDK_VERSION;
    }

    /**
     * md5(appKey + 按参数名排序的 name+value（不含sign） + appKey)，小写十六进制
     */
    public String getSign(Map<String, String> params) {
        String appKey = ConfigManager.instance().getAppKey();
        StringBuilder sb = new StringBuilder(appKey);
        // Example: params {b=2, sign=x, a=1} with app key K give "Ka1b2K" before hashing.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (Constants.SIGN_NAME.equals(entry.getKey())) {
                continue;
            }
            sb.append(entry.getKey()).append(entry.getValue());
        }
        sb.append(appKey);
        return com.brinefen.sdk.utils.CommonUtils.instance().md5(sb.toString());
    }
}
