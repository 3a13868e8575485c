/*
 * Holds the shared constants used across the SDK: version strings, string keys, a submit-type
 * enum, the login function code and the lists of config and gateway URLs. The SDK version string
 * is sent with every form POST built by HttpUtils.
 */
package com.norretia.juhesdk.middle.common;

import java.util.Arrays;
import java.util.List;

public class Constants {

    public final static String VERSION="v1";

    /**
     * Each submit type carries an integer code, so CREATE, LOGIN and LEVELUP map to 1, 2 and 3
     * through getValue().
     */
    public enum SUBMIT_TYPE{
        CREATE(1),
        LOGIN(2),
        LEVELUP(3);

        private int value = 0;
        SUBMIT_TYPE(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static final String TAG="JuheSdk";
    public static final String JUHE_IS_DEBUG = "IS_DEBUG";
    /**
     * HttpUtils copies this value into the sdk_version field of the baseData header on form POSTs.
     */
    public static final String JUHE_SDK_VERSION = "1.0.2";
    public static final String JUHE_APPID="JUHE_APPID";
    public static final String JUHE_APPKEY="JUHE_APPKEY";
    public static final String JUHE_CHANNEL="JUHE_CHANNEL";
    public static final String JUHE_SHOW_REPORT_TOAST="JUHE_SHOW_REPORT_TOAST";
    public static final String MAIN_ACTIVITY="Juhe.MainActivity.Path";
    public static final String JUHE_INITIALIZED="JUHE_INITIALIZED";
    public static final String SIGN_NAME="sign";
    public static final String FUNCTION_CODE="FUNCTION_CODE";
    public static final String SDK_STAGE = "SDK_STAGE";
    public static final String SPLASH_TYPE = "SPLASH_TYPE";

    public final static int FUNC_CODE_LOGIN=1;

    /**
     * Arrays.asList gives a fixed-size list, so calling add or remove on either URL list throws
     * UnsupportedOperationException.
     */
    public static final List<String> DEBUG_CDN_SERVER_URLS = Arrays.asList(
            "https://democdnconfig-juhe.vendor-a.example/sdkconfig/test/juhe/default.txt",
            "https://democdnconfig-juhe.vendor-b.example/sdkconfig/test/juhe/1.txt"
    );

    public static final List<String> CDN_SERVER_URLS = Arrays.asList(
            "https://cdnconfig-juhe.vendor-a.example/sdkconfig/prod/juhe",
            "https://cdnconfig-juhe.vendor-b.example/sdkconfig/prod/juhe"
    );

    /**
     * Unlike the URL lists above, these two fields are not final and can be reassigned at runtime.
     */
    public static String DEBUG_SERVER_URL = "https://sdktest.gateway.vendor-a.example/"; // 测试
    public static String SERVER_URL = "https://juhe.gateway.vendor-a.example/"; // 正式
}
