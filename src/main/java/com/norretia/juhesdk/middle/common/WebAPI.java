/*
 * Sends signed requests to a backend for login, update checks, order creation and checking,
 * purchase validation, and role and SDK/game stage reports, and fetches CDN configuration with a
 * GET. Each public request method fills a HashMap with string fields, computes a signature over
 * that map through CommonUtils, stores it under "sign", picks the debug or production base URL
 * from ConfigManager, and passes everything to one of two postWithFormData overloads. The overload
 * with a callback parses the response body as a JSONObject and maps every failure path to
 * onFailure with code 1; the other overload ignores every outcome. The CDN fetch decrypts the body
 * with RSAUtils before parsing it. All results arrive through callbacks after the call has
 * returned.
 */
package com.norretia.juhesdk.middle.common;

import android.util.Log;

import com.brinefen.sdk.imp.middle.common.CDNHttpUtils;
import com.brinefen.sdk.imp.middle.common.MyCallBack;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.utils.CommonUtils;
import com.brinefen.sdk.utils.RSAUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * webAPI请求接口
 *
 */
public class WebAPI {
    private final static String LOG_TAG = "JuheWebAPI";

    /**
     * Adapts MyCallBack to WebAPICallback: a body that parses as a JSONObject goes to onSuccess,
     * while a body that is not a JSON object, for example "ok" or "[1,2]", makes the constructor
     * throw and becomes onFailure(1, exception text); cb may be null, which the role report
     * methods use to drop results.
     */
    private static void postWithFormData(String url, Map<String, String> params, final WebAPICallback cb) {
        // The target URL is logged only when the debug flag is set, so release builds do not print
        // it.
        if (ConfigManager.instance().getIsDebug()) {
            Log.d(LOG_TAG, "JuHe_postWithFormDataUrl=" + url);
        }
        HttpUtils.getInstance().PostWithFormData(url, params, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (cb != null) {
                        cb.onSuccess(jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Because cb.onSuccess is called inside the same try, an exception thrown by
                    // the caller's own success handler also lands here and is reported to the same
                    // callback as a failure.
                    if (cb != null) {
                        cb.onFailure(1, e.toString());
                    }
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null) {
                    // Transport failures pass the exception's text as the message, so the caller
                    // can tell them apart from HTTP errors, which arrive with an empty message.
                    cb.onFailure(1, e.toString());
                }
            }

            @Override
            public void onError(Response response) {
                if (cb != null) {
                    // An error response carries no detail to the caller: the code is 1 and the
                    // message is empty, the same as an unparseable body with no exception text.
                    cb.onFailure(1, "");
                }
            }
        });
    }

    /**
     * Fire-and-forget overload used by sdkStage and gameStage: success, failure and error
     * responses are all discarded and nothing is logged.
     */
    private static void postWithFormData(String url, Map<String, String> params) {
        HttpUtils.getInstance().PostWithFormData(url, params, new MyCallBack() {
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Request request, Exception e) {
            }

            @Override
            public void onError(Response response) {
            }
        });
    }

    /**
     * 游戏登录认证 getLoginToken
     */
    public static void login(int appId, int channelId, String extension, Integer isAdult, Integer age, final WebAPICallback cb) {
        // Unlike most requests here, login sends no timestamp field.
        Map<String, String> map = new HashMap<>();
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        map.put("extension", extension);
        // A null isAdult or age leaves the key out of the map entirely, so it is neither sent nor
        // covered by the signature; zero is still sent as "0".
        if (isAdult != null) {
            map.put("isAdult", String.valueOf(isAdult));
        }
        if (age != null) {
            map.put("age", String.valueOf(age));
        }
        // The signature is computed before "sign" is inserted, so it covers every other field; any
        // field put into the map after this line would travel unsigned. The same order is kept in
        // every request method below.
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        // The debug flag only chooses between DEBUG_SERVER_URL and SERVER_URL; the path appended
        // to either base is identical.
        String url = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "juhe/api/user/getLoginToken" : Constants.SERVER_URL + "juhe/api/user/getLoginToken";
        postWithFormData(url, map, cb);
    }

    /**
     * 检查更新 checkUpdate
     */
    public static void checkUpdate(int appId, int channel, String version, final WebAPICallback cb) {
        Map<String, String> map = new HashMap<>();
        map.put("channelId", String.valueOf(channel));
        map.put("appId", String.valueOf(appId));
        // The timestamp is milliseconds since the epoch as a decimal string, and it is part of the
        // signed fields.
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        map.put("version", version);
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url =ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "juhe/api/gameconfig/update" : Constants.SERVER_URL + "juhe/api/gameconfig/update";
        postWithFormData(url, map, cb);
    }

    /**
     * 游戏支付回调 pay
     */
    public static void pay(String orderID, int appId, double money, String extraParam, int channel, final WebAPICallback cb) {
        Map<String, String> map = new HashMap<>();
        map.put("cpOrderId", orderID);
        map.put("appId", String.valueOf(appId));
        // String.valueOf(double) formats the amount: 6 becomes "6.0", 0.01 becomes "0.01", and
        // 10000000 becomes "1.0E7", and that exact text is what gets signed and sent.
        map.put("money", String.valueOf(money));
        map.put("extraParam", extraParam);
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        // The channel and appId are repeated in the URL path, which ends with a slash, for example
        // ".../pay/callback/3/1001/" for channel 3 and appId 1001; this request carries no
        // timestamp.
        String url = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "juhe/api/pay/callback/" + channel + "/" + appId + "/" : Constants.SERVER_URL + "juhe/api/pay/callback/" + channel + "/" + appId + "/";
        postWithFormData(url, map, cb);
    }

    /**
     * 创建支付订单 createOrder
     */
    public static void createOrder(String accessToken, PayInfo payInfo, int appId, int channelId, String extension, final WebAPICallback cb) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        // The amount is forwarded as the string PayInfo returns, unlike pay, which formats a
        // double.
        map.put("amount", payInfo.getAmount());
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        map.put("roleId", payInfo.getRoleId());
        map.put("roleName", payInfo.getRoleName());
        // String concatenation turns the role level into text whatever its declared type, so a
        // level of 12 is sent as "12".
        map.put("level", "" + payInfo.getRoleLevel());
        map.put("serverId", payInfo.getServerId());
        map.put("serverName", payInfo.getServerName());
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));

        //商户订单号
        map.put("cpOrderId", payInfo.getCpOrderId());
        map.put("goodsId", payInfo.getProductId());
        map.put("goodsName", payInfo.getProductName());
        map.put("extraParam", payInfo.getExtraParam());
        // The extension is optional here: when it is null the key is omitted and is left out of
        // the signature.
        if (extension != null) {
            map.put("extension", extension);
        }

        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url;
        if (ConfigManager.instance().getIsDebug()) {
            url = Constants.DEBUG_SERVER_URL + "juhe/api/pay/createOrder";
        } else {
            url = Constants.SERVER_URL + "juhe/api/pay/createOrder";
        }

        // This log line is written in release builds too, unlike the URL log in postWithFormData,
        // which runs only in debug.
        Log.d(LOG_TAG, "调用支付创建订单接口：" + url);
        postWithFormData(url, map, cb);
    }

    public static void checkOrder(int appId, int channelId, String juheOrderIds, final WebAPICallback cb) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        //订单号
        map.put("juheOrderIds", juheOrderIds);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "juhe/api/pay/checkOrder" : Constants.SERVER_URL + "juhe/api/pay/checkOrder";
        postWithFormData(url, map, cb);
    }

    /**
     * 华为手游市场验证接口
     */
    public static void doValidate(int appId, int channelId, int accountFlag, String productId, String purchaseToken, String ext, final WebAPICallback cb) {
        // This field set is signed and posted to a dedicated validation path; the account flag is
        // sent as its integer text.
        Map<String, String> map = new HashMap<>();
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        map.put("accountFlag", String.valueOf(accountFlag));
        map.put("productId", productId);
        map.put("purchaseToken", purchaseToken);
        map.put("ext", ext);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "juhe/api/sdk/huawei/pay/validate" : Constants.SERVER_URL + "juhe/api/sdk/huawei/pay/validate";
        postWithFormData(url, map, cb);
    }

    /**
     * 荣耀渠道验证sdk购买接口
     * @param appId
     * @param channelId
     * @param purchaseProductInfo
     * @param ext
     * @param cb
     */
    public static void doValidateHonor(int appId, int channelId, String purchaseProductInfo, String ext, final WebAPICallback cb) {
        // The purchase information is forwarded as one opaque string field, alongside the
        // extension and a timestamp.
        Map<String, String> map = new HashMap<>();
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        map.put("purchaseProductInfo", purchaseProductInfo);
        map.put("ext", ext);
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url = ConfigManager.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "juhe/api/sdk/rongyao/pay/validate" : Constants.SERVER_URL + "juhe/api/sdk/rongyao/pay/validate";
        postWithFormData(url, map, cb);
    }

    /**
     * 上报角色创建日志
     *
     * @param accessToken
     * @param appId
     * @param gameData
     * @param channelId
     * @param deviceId
     */
    public static void createRole(String accessToken, int appId, GameData gameData, int channelId, String deviceId) {
        // The role's create time, battle point (sent as "score"), role level and VIP level are
        // converted with String.valueOf. The request carries the access token and device id along
        // with the role fields.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("appId", String.valueOf(appId));
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", String.valueOf(gameData.getRoleCreateTime()));
        map.put("roleId", gameData.getRoleId());
        map.put("roleName", gameData.getRoleName());
        map.put("serverId", gameData.getServerId());
        map.put("serverName", gameData.getServerName());
        map.put("score", String.valueOf(gameData.getBattlePoint()));
        map.put("roleLevel", String.valueOf(gameData.getRoleLevel()));
        map.put("vipLevel", String.valueOf(gameData.getVipLevel()));
        map.put("channelId", String.valueOf(channelId));
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url;
        if (ConfigManager.instance().getIsDebug()) {
            url = Constants.DEBUG_SERVER_URL + "juhe/api/v1/report/createRole";
        } else {
            url = Constants.SERVER_URL + "juhe/api/v1/report/createRole";
        }
        // A null callback means the caller never learns whether the report reached the server.
        postWithFormData(url, map, null);
    }

    /**
     * 上报角色等级
     *
     * @param accessToken
     * @param appId
     * @param gameData
     * @param deviceId
     * @param channelId
     */
    public static void roleLevel(String accessToken, int appId, GameData gameData, String deviceId, int channelId) {
        // This sends the same fields as createRole; only the path differs.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("appId", String.valueOf(appId));
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", String.valueOf(gameData.getRoleCreateTime()));
        map.put("roleId", gameData.getRoleId());
        map.put("roleName", gameData.getRoleName());
        map.put("serverId", gameData.getServerId());
        map.put("serverName", gameData.getServerName());
        map.put("score", String.valueOf(gameData.getBattlePoint()));
        map.put("roleLevel", String.valueOf(gameData.getRoleLevel()));
        map.put("vipLevel", String.valueOf(gameData.getVipLevel()));
        map.put("channelId", String.valueOf(channelId));
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url;
        if (ConfigManager.instance().getIsDebug()) {
            url = Constants.DEBUG_SERVER_URL + "juhe/api/v1/report/roleLevel";
        } else {
            url = Constants.SERVER_URL + "juhe/api/v1/report/roleLevel";
        }
        postWithFormData(url, map, null);
    }

    /**
     * 角色登录日志上报接口
     */
    public static void roleLogin(String accessToken, int appId, GameData gameData, String deviceId, int channelId) {
        // This sends the same field set and follows the same null-callback rule as the other two
        // role reports; only the path differs.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("appId", String.valueOf(appId));
        map.put("deviceId", deviceId);
        map.put("roleCreateTime", String.valueOf(gameData.getRoleCreateTime()));
        map.put("roleId", gameData.getRoleId());
        map.put("roleName", gameData.getRoleName());
        map.put("serverId", gameData.getServerId());
        map.put("serverName", gameData.getServerName());
        map.put("score", String.valueOf(gameData.getBattlePoint()));
        map.put("roleLevel", String.valueOf(gameData.getRoleLevel()));
        map.put("vipLevel", String.valueOf(gameData.getVipLevel()));
        map.put("channelId", String.valueOf(channelId));
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url;
        if (ConfigManager.instance().getIsDebug()) {
            url = Constants.DEBUG_SERVER_URL + "juhe/api/v1/report/roleLogin";
        } else {
            url = Constants.SERVER_URL + "juhe/api/v1/report/roleLogin";
        }
        postWithFormData(url, map, null);
    }

    /**
     * juhe_sdk上报流程数据
     */
    public static void sdkStage(int stage, String appBuildVersion, String appVersion, String bundleId, String deviceId, int channelId, int appId) {
        Map<String, String> map = new HashMap<>();
        // The integer stage is sent as its decimal text, and "system" is fixed at "1" for Android,
        // as the inline comment says; both are signed.
        map.put("stage", "" + stage);
        map.put("deviceId", deviceId);
        map.put("appBuildVersion", appBuildVersion);
        map.put("appVersion", appVersion);
        map.put("bundleId", bundleId);
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        map.put("system", "1");//安卓传1
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url;
        if (ConfigManager.instance().getIsDebug()) {
            url = Constants.DEBUG_SERVER_URL + "juhe/api/v1/report/sdkStage";
        } else {
            url = Constants.SERVER_URL + "juhe/api/v1/report/sdkStage";
        }
        // This uses the callback-less overload, so stage reports never produce a callback.
        postWithFormData(url, map);
    }

    /**
     * juhe_sdk游戏流程数据
     */
    public static void gameStage(String stage, String appBuildVersion, String appVersion, String bundleId, String deviceId, int channelId, int appId) {
        Map<String, String> map = new HashMap<>();
        // The stage is a free-form string here, whereas sdkStage takes an int; otherwise the two
        // requests send the same fields.
        map.put("stage", stage);
        map.put("appBuildVersion", appBuildVersion);
        map.put("appVersion", appVersion);
        map.put("deviceId", deviceId);
        map.put("bundleId", bundleId);
        map.put("appId", String.valueOf(appId));
        map.put("channelId", String.valueOf(channelId));
        map.put("system", "1");//安卓传1
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        String sign = CommonUtils.instance().getSign(map);
        map.put("sign", sign);
        String url;
        if (ConfigManager.instance().getIsDebug()) {
            url = Constants.DEBUG_SERVER_URL + "juhe/api/v1/report/gameStage";
        } else {
            url = Constants.SERVER_URL + "juhe/api/v1/report/gameStage";
        }
        postWithFormData(url, map);
    }


    //CDN地址获取
    public static void getCDNConfigParams(String url, final WebAPICallback cb) {
        // The query string is built by plain concatenation and starts with "?", so the passed url
        // must not already contain a query: "cfg" with appId 5 and package a.b becomes
        // "cfg?appId=5&packagename=a.b".
        String requestUrl = url + "?appId=" + ConfigManager.instance().getAppId() + "&packagename=" + CommonUtils.instance().getPackageName();
        Log.d(LOG_TAG, "拉取的juhe_cdn地址 = " + requestUrl);

        CDNHttpUtils.getInstance().Get(requestUrl, new MyCallBack() {

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject;
                    Log.d(LOG_TAG, "拉取的juhe_cdn地址成功response=" + result);
                    // The raw body is decrypted with RSAUtils.decryptByPublicKey, and only the
                    // resulting plaintext is parsed as JSON.
                    String outStr = RSAUtils.decryptByPublicKey(result);
                    if (outStr != null) {
                        Log.d(LOG_TAG, "拉取的juhe_cdn地址解码成功outStr =" + outStr);
                    }
                    // Plaintext that is not a JSON object throws here and is handled by the catch
                    // below as a failure with an empty message.
                    jsonObject = new JSONObject(outStr);
                    // An empty object "{}" counts as a failure, so callers only receive onSuccess
                    // when the configuration has at least one key.
                    if (jsonObject.length() > 0) {
                        Log.d(LOG_TAG, "拉取的juhe_cdn地址成功数据 = " + jsonObject.toString());
                        cb.onSuccess(jsonObject);
                    } else {
                        cb.onFailure(1, "");
                        Log.d(LOG_TAG, "拉取的juhe_cdn地址失败 = json解析失败 ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.onFailure(1, "");
                    Log.d(LOG_TAG, "拉取的juhe_cdn地址失败 =" + e.toString());
                }
            }

            @Override
            public void onFailure(Request request, Exception e) {
                if (cb != null) {
                    // A network failure is the one case that passes a fixed, human-readable
                    // network-error message to the callback instead of an empty string.
                    cb.onFailure(1, "网络异常，请检查网络是否正常");
                }
                Log.d(LOG_TAG, "拉取的juhe_cdn地址失败 =" + e.toString());
            }

            @Override
            public void onError(Response response) {
                if (cb != null) {
                    cb.onFailure(1, "");
                }
                // The response object's toString is logged for diagnosis, while the callback still
                // receives only an empty message.
                Log.d(LOG_TAG, "拉取的juhe_cdn地址失败 =" + response.toString());
            }
        });
    }


}
