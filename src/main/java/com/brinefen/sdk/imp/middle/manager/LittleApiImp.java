/*
 * Static wrappers that forward login, logout, order, payment, role, stage, chat-evaluation and
 * logging requests to WebAPI. Device and app details such as IMEI, channel, package name, Android
 * ID, OAID and MAC are filled in from the YoFiSdkImp singleton at call time. Methods that take a
 * callback relay WebAPI's result to it, some adding a log line or reshaping the result. The role,
 * stage and device-model calls take no callback, so their outcome is not reported back, and
 * nothing is cached between calls.
 */
package com.brinefen.sdk.imp.middle.manager;

import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONObject;

public class LittleApiImp {
    /**
     * Tag shared by every log line in this class.
     */
    static final String LOG_TAG = "LittleApi";

    /**
     * Logs in with the TAPTAP login type; the token goes in the fourth argument, and the other
     * credential slots are sent as empty strings.
     */
    public static void taptapLogin(final String token, final String version, final WebAPICallback cb) {
        final String imei = YoFiSdkImp.instance().getImei();
        final int channel = YoFiSdkImp.instance().getAppChannel();
        final String packageName = YoFiSdkImp.instance().getPackageName();
        final String androidId = YoFiSdkImp.instance().getAndroidId();
        final String oaid = YoFiSdkImp.instance().getOaid();
        final String mac = YoFiSdkImp.instance().getMac();
        WebAPI.login(Constants.LOGIN_TYPE.TAPTAP.getValue(),"","", token,
                "",
                imei,
                "",
                channel,
                packageName,
                version,
                androidId,oaid,mac,
                new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject obj) {
                        Log.e(LOG_TAG, "Wechat Login Success");
                        // The raw JSON response is passed on unchanged, leaving any parsing to the
                        // caller.
                        cb.onSuccess(obj);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        Log.e(LOG_TAG, "Wechat Login Failed");
                        cb.onFailure(errorCode, message);
                    }
                });
    }

    /**
     * Converts WebAPI's JSON callback into an IFlashCallback. A response carrying an "error" key
     * counts as a failure with code -1006, anything else counts as success, and the message string
     * passed on is always empty.
     */
    public static void logout(final String accessToken, final IFlashCallback cb) {
        WebAPI.logout(accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                if (obj.has("error")) {
                    cb.onFailed(-1006, "");
                } else {
                    cb.onSuccess("");
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                Log.e(LOG_TAG, "Logout Failed");
                // The transport error code is kept, but its message is dropped.
                cb.onFailed(errorCode, "");
            }
        });
    }

    /**
     * Builds the order request from the caller's PayInfo plus the device IMEI, package name and
     * channel; the response object goes to cb untouched.
     */
    public static void createOrder(final String accessToken, PayInfo info,String version, final WebAPICallback cb) {
        final String imei = YoFiSdkImp.instance().getImei();
        final int channel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.createOrder(accessToken, info, imei,
                YoFiSdkImp.instance().getPackageName(), channel, version, new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        Log.e(LOG_TAG, "Create Order Success");
                        cb.onSuccess(object);
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        Log.e(LOG_TAG, "Create Order Failed");
                        cb.onFailure(errorCode, message);
                    }
                });
    }

    /**
     * Plain pass-through; the server result goes straight to cb.
     */
    public static void clientReportOrderToAd(final String accessToken, String isLoadBackH5Success, String orderId, final WebAPICallback cb) {
        WebAPI.clientReportOrderToAd(accessToken, isLoadBackH5Success, orderId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject object) {
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                cb.onFailure(errorCode, message);
            }
        });
    }


    public static void alipay(final String orderId, final WebAPICallback cb) {
        WebAPI.alipay(orderId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject object) {
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int errorCode, String message) {
                cb.onFailure(errorCode, message);
            }
        });
    }

    /**
     * No callback is taken, so the caller never learns whether the report reached the server.
     */
    public static void createRole(String accessToken, GameData gameData) {
        WebAPI.createRole(accessToken, gameData, YoFiSdkImp.instance().getAppChannel());
    }

    public static void roleLogin(String accessToken, GameData data) {
        // Unlike createRole, this call and roleLevel also send the IMEI.
        WebAPI.roleLogin(accessToken, data, YoFiSdkImp.instance().getImei(), YoFiSdkImp.instance().getAppChannel());
    }

    public static void roleLevel(String accessToken, GameData data) {
        WebAPI.roleLevel(accessToken, data, YoFiSdkImp.instance().getImei(), YoFiSdkImp.instance().getAppChannel());
    }

    /**
     * Reports a game stage number; the first WebAPI argument is always sent empty.
     */
    public static void gameStage(int stage, final String appBuildVersion, String version) {
        String imei = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.gameStage("", stage, appBuildVersion, version, YoFiSdkImp.instance().getPackageName(), imei, channel);
    }

    /**
     * Same as gameStage, but it also sends the Android ID, OAID and MAC.
     */
    public static void sdkStage(int stage, final String appBuildVersion, String version) {
        String imei = YoFiSdkImp.instance().getImei();
        int channel = YoFiSdkImp.instance().getAppChannel();
        WebAPI.sdkStage("", stage, appBuildVersion, version, YoFiSdkImp.instance().getPackageName(), imei, channel, YoFiSdkImp.instance().getAndroidId(),
        YoFiSdkImp.instance().getOaid(),YoFiSdkImp.instance().getMac());
    }


    public static void evaluateChat(String accessToken, String closeTime, String isOk, String message, String score, final WebAPICallback cb) {
        WebAPI.evaluateChat(accessToken, closeTime, isOk, message, score, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject object) {
                cb.onSuccess(object);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                cb.onFailure(errorCode, msg);
            }
        });
    }

    public static void deviceModel() {
        WebAPI.deviceModel();
    }

    /**
     * The SDK version is attached from the singleton, and the caller's callback is handed to
     * WebAPI directly without a wrapper.
     */
    public static void clientLog(String msg, final WebAPICallback callback) {
        WebAPI.clientLog(msg, YoFiSdkImp.instance().getVersion(), callback);
    }

    /**
     * cb is passed straight through, so it receives exactly what WebAPI delivers.
     */
    public static void getOrderStatus(String orderId, final WebAPICallback cb) {
        WebAPI.getOrderStatus(orderId, cb);
    }
}
