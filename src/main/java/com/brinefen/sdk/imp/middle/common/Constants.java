/*
 * Holds the SDK's shared constants: key strings for settings and Bundle extras, and the integer
 * function codes that decide which view a container activity builds. It also has gravity bit
 * flags, server and CDN addresses in separate debug and production sets, and small enums that pair
 * each option with an integer value. The only logic here is the enums' getters and setters.
 */
package com.brinefen.sdk.imp.middle.common;

import java.util.Arrays;
import java.util.List;

public class Constants {

    public static final String TAG = "YoFiSdk";

    /**
     * Each of these keys holds the literal text of its own name, so the constant's name and the
     * stored key are the same string.
     */
    public final static String YOFI_APPID = "YOFI_APPID";
    public final static String YOFI_PACKAGENAME = "YOFI_PACKAGENAME";
    public final static String YOFI_SDK_CHANNEL = "YOFI_SDK_CHANNEL";
    public final static String YOFI_APPKEY = "YOFI_APPKEY";
    public final static String YOFI_PRIVATEKEY = "YOFI_PRIVATEKEY";
    /**
     * CLIENT_VERSION and YOFI_SDK_NAME are plain values, not lookup keys.
     */
    public final static String CLIENT_VERSION = "2.1.9";
    public final static String YOFI_SDK_NAME = "YoFiSDK";
    public final static String YOFI_IMEI = "YOFI_IMEI";
    public final static String YOFI_OAID = "YOFI_OAID";
    public final static String QQ_APPID = "QQ_APPID";
    public final static String WECHAT_APPID = "WECHAT_APPID";
    /**
     * Unlike its neighbours, this key's value differs from the constant's name.
     */
    public final static String MAIN_ACTIVITY = "YoFiGame.MainActivity.Path";

    public final static String YOFI_LOGIN_WITHOUT_ACCOUNT = "YOFI_LOGIN_WITHOUT_ACCOUNT";
    public final static String SY_ONEKEY_LOGIN_SHOW = "SY_ONEKEY_LOGIN_SHOW";
    public final static String IS_SHOW_QQ = "IS_SHOW_QQ";
    public final static String THIRD_LOGIN_SHOW = "THIRD_LOGIN_SHOW";
    public final static String FORCE_AUTHEN = "FORCE_AUTHEN";
    public final static String BOTH_H5 = "BOTH_H5";
    public final static String TAPTAP_SHOW = "TAPTAP_SHOW";
    public final static String CONTENT_CLOSED = "CONTENT_CLOSED";
    public final static String GUEST_SHOW = "GUEST_SHOW";
    public final static String YOFI_IS_DEBUG = "YOFI_IS_DEBUG";
    public final static String YOFI_SHOW_FLOAT_BUTTON = "YOFI_SHOW_FLOAT_BUTTON";
    public final static String YOFI_SPLASH_TYPE = "YOFI_SPLASH_TYPE";

    public final static String REQUEST_ID = "REQUEST_ID";
    public final static String APP_ORDER_ID = "APP_ORDER_ID";
    public final static String APP_ORDER_AMOUNT = "APP_ORDER_AMOUNT";
    public final static String CONTENT = "CONTENT";
    public final static String ADDICITION = "ADDICITION";
    public final static String UPDATE_CONTENT = "UPDATE_CONTENT";
    public final static String UPDATE_NEED_TYPE = "UPDATE_NEED_TYPE";
    public final static String ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * YoFiViewBuilder reads this with Bundle.getInt to choose which view to build.
     */
    public final static String FUNCTION_CODE = "FUNCTION_CODE";
    public final static String PAY_TYPE_KEY = "PAY_TYPE";
    public final static String PAY_INFO = "PAY_INFO";
    public final static String SANDBOX = "SANDBOX";
    /**
     * The value is lower-case "sign", unlike the upper-case keys around it.
     */
    public final static String SIGN_NAME = "sign";
    public final static String DOWNLOAD_URL = "DOWNLOAD_URL";
    public final static String SHOW_BACK = "SHOW_BACK";
    public final static String SHOW_NEXT = "SHOW_NEXT";
    public final static String GRAVITY = "GRAVITY";
    /**
     * Gravity values are bit flags that combine with OR. LEFT 0x4 | RIGHT 0x8 gives 0xc
     * (CENTER_HORIZONTA), TOP 0x1 | BOTTOM 0x2 gives 0x3 (CENTER_VERTICAL), and all four give 0xf
     * (CENTER). Test for a side with (value & GRAVITY_LEFT) != 0 rather than with equality.
     */
    public final static int GRAVITY_LEFT = 0x4;
    public final static int GRAVITY_RIGHT = 0x8;
    public final static int GRAVITY_CENTER_VERTICAL = 0x3;
    public final static int GRAVITY_CENTER_HORIZONTA = 0xc;
    public final static int GRAVITY_CENTER = 0xf;
    public final static int GRAVITY_TOP = 0x01;
    public final static int GRAVITY_BOTTOM = 0x02;

    /**
     * DEFAULTACCOUNT and WECHAT_CODE both equal 1, so values from these two groups must not be
     * compared with each other.
     */
    public final static int DEFAULTACCOUNT = 1;
    public final static int USERACCOUNT = 2;
    public final static int WECHAT_CODE = 1;

    /**
     * These are the function codes placed in the FUNCTION_CODE extra. Each value must stay unique,
     * because the view builder switches on the number alone.
     */
    public final static int FUNC_CODE_LOGIN = 1;
    public final static int FUNC_CODE_REGISTER = 2;
    public final static int FUNC_CODE_PAY = 3;
    public final static int FUNC_CODE_SETTINGS = 4;
    public final static int FUNC_CODE_NOSETTINGS = 5;
    public final static int FUNC_CODE_CHANGE_PASSWORD = 6;
    public final static int FUNC_CODE_FIND_PASSWORD = 7;
    public final static int FUNC_CODE_FLOAT = 8;
    public final static int FUNC_CODE_BIND_PHONE = 9;
    public final static int FUNC_CODE_SWITCH_ACCOUNT = 10;
    public final static int FUNC_CODE_PROTOCOL = 11;
    public final static int FUNC_CODE_CERTIFICATION = 12;
    public final static int FUNC_CODE_MODIFY_PASSWORD = 13;
    public final static int FUNC_CODE_ADDICTION_POLICY = 14;
    public final static int FUNC_CODE_ADDICTION_ALERT = 15;
    public final static int FUNC_CODE_CONTACT = 16;
    public final static int FUNC_CODE_CHECK_UPDATE = 17;
    public final static int FUNC_CODE_TAPTAP_CHECK_UPDATE = 18;
    public final static int FUNC_CODE_NEW_CONTACT = 19;
    /**
     * 1201 lies outside the 1 to 22 run, so it cannot collide with the sequential codes.
     */
    public final static int FUNC_CODE_CERTIFICATION_FINISH = 1201;


    public final static int FUNC_CODE_CHAT = 20;
    public final static int FUNC_CODE_POP = 21;
    public final static int FUNC_CODE_SERVICE = 22;

    public final static int FUNC_CODE_REGISTER_CLOSE = 200;

    public final static String LOGIN_TYPE_KEY = "LOGIN_TYPE";
    public final static String PROFILE = "PROFILE";

    /**
     * Interface fields are implicitly public static final, so these are string constants
     * referenced as YoFiEventName.Purchase and so on.
     */
    public interface YoFiEventName {
        String Activation = "Activation";
        String Purchase = "Purchase";
        String Complete_Registration = "Complete_Registration";
    }


    // cdn域名地址，配置要调用的域名接口地址
    public final static List<String> DEBUG_CDN_SERVER_URLS = Arrays.asList("https://democdnconfig.sdkvendor.example/sdkconfig/test/app/default.txt", "https://democdnconfig.sdkvendor02.example/sdkconfig/test/app/1.txt");
    /**
     * The debug CDN entries name full .txt files, while these production entries are base paths
     * with no file name.
     */
    public final static List<String> CDN_SERVER_URLS = Arrays.asList("https://cdnconfig.sdkvendor.example/sdkconfig/prod/app", "https://cdnconfig.sdkvendor02.example/sdkconfig/prod/app");
    public final static String VERSION = "v1";
    /**
     * These server addresses are not final, so any code can reassign them at runtime, and every
     * later reader sees the new value.
     */
    public static String DEBUG_SERVER_URL = "https://sdktest.gateway.sdkvendor.example/";
    public static String SERVER_URL = "https://sdkapi.gateway.sdkvendor.example/";
    public static String DEBUG_TASK_SERVER_URL = "https://sdktest2.gateway.sdkvendor.example/";
    public static String TASK_SERVER_URL = "https://sdktask.gateway.sdkvendor.example/";

    /**
     * The debug web address uses plain http on port 8080, while the production one uses https with
     * no port.
     */
    public static String DEBUG_WEB_DOMAIN_SERVER_URL = "http://sdktest.gateway.sdkvendor.example:8080/sdkdomestic/sdkvue/";
    public static String WEB_DOMAIN_SERVER_URL = "https://websdk.gateway.sdkvendor.example/sdkdomestic/sdkvue/";

    /**
     * Every enum here keeps its int in a field with a public setter. Enum constants are single
     * shared instances, so setValue changes the number for all code in the process.
     */
    public enum PROFILE_TYPE {
        // 用户协议
        USER(0),
        // 隐私协议
        PRIVATE(1),
        YOFI(2),
        // 防沉迷协议
        fcmPolicy(3);
        private int value = 0;

        private PROFILE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public enum LOGIN_TYPE {
        // 匿名登录
        TOURIST(0),
        // 手机登录
        PHONE(1),
        // 微信登录
        WECHAT(2),
        QQ(3),
        // 微博登录
        WEIBO(4),
        /**
         * TAPTAP has value 7 but ordinal 5, so convert with getValue, never with ordinal().
         */
        TAPTAP(7);

        private int value = 0;

        private LOGIN_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    // 支付场景
    public enum PAY_TYPE {
        /**
         * SANDBOX uses 99, well apart from the 1 to 3 run of the real payment types.
         */
        ALI(1), WECHAT(2), WEB(3), SANDBOX(99);

        private int value = 0;

        private PAY_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    // 提交请求场景 1 创建角色时 2 登录或重新登录时 3 角色升级时
    public enum SUBMIT_TYPE {
        CREATE(1), LOGIN(2), LEVELUP(3);

        private int value = 0;

        private SUBMIT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    // 实名认证后是否防沉迷 0 未成年预登录 1 未成年登录 2 未成年支付 3 未成年游客登录 4 游客预登录 5 在线时长登出 6 token失效 7 无
    public enum ADDICITION_TYPE {
        /**
         * Values run from 0 to 7 with no gaps, so each ordinal currently equals its value.
         */
        PRELOGIN(0),
        LOGIN(1),
        PAY(2),
        TOURIST(3),
        PRETOURIST(4),
        ONLINE_TIME_LOGOUT(5),
        TOKEN_INVALID(6),
        NONE(7);

        private int value = 0;

        private ADDICITION_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }


    // APP类型：1 安卓 2 IOS
    public enum SYSTEM_TYPE {
        ANDROID(1), IOS(2);

        private int value = 0;

        private SYSTEM_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    // 是否需要更新 0无更新  1可以更新也可以不更新 2强制更新
    public enum UPDATE_TYPE {
        /**
         * Map a server number to a constant with getValue: 0 is NONE, 1 is NOTPOSSIBLE and 2 is
         * POSSIBLE.
         */
        NONE(0), NOTPOSSIBLE(1), POSSIBLE(2);

        private int value = 0;

        private UPDATE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    // 客服中心消息类型：0 文字 1 图片 99 结束
    public enum MESSAGE_CONTENT_TYPE {
        TEXT(0), PIC(1), END(99);

        private int value = 0;

        private MESSAGE_CONTENT_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    // 消息类型：0 发送方 1 接收方
    public enum MESSAGE_TYPE {
        /**
         * END reuses 99 from MESSAGE_CONTENT_TYPE. The two enums are separate types, so Java never
         * mixes them up; only code comparing raw ints could.
         */
        SEND(0), RECEIVE(1), END(99);

        private int value = 0;

        private MESSAGE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

}
