/*
 * Builds and sends the SDK's form requests to its backend: account actions such as register,
 * login, password changes, phone binding and identity check, plus payment orders, role and stage
 * reports, config lookups and customer chat. Most public methods fill a string map, add a
 * millisecond timestamp and then a sign computed from that map. They pick the debug or release
 * base URL from YoFiSdkImp's debug flag and hand off to one of the private helpers. The helpers
 * send through HttpUtils, or CDNHttpUtils for CDN config, and turn a JSON reply whose code is 0
 * into onSuccess and anything else into onFailure. The only field is the log tag, so nothing
 * carries over from one call to the next.
 */
package com.brinefen.sdk.imp.middle.common;

import android.os.Build;
import android.util.Log;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.RSAUtils;
import com.brinefen.sdk.web.WebAPICallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WebAPI {
    private static final String LOG_TAG = "WebAPI";

    /**
     * Posts the form and maps every outcome onto cb. A transport failure gives code 1 with the
     * fixed network-error message, and an error response gives code 1 with an empty message. A
     * body is parsed as JSON and routed by its "code" field. cb may be null, in which case every
     * outcome is dropped.
     */
    private static void postWithFormData(String url, Map<String, String> hashMap, final WebAPICallback cb){
        // The URL is only logged when the debug flag is on, unlike the GET helper, which always
        // logs.
        if (YoFiSdkImp.instance().getIsDebug()) Log.d(LOG_TAG, "postWithFormDataUrl="+url);
        HttpUtils.getInstance().PostWithFormData(url,hashMap,new MyCallBack(){

            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                // Code 1 is reported for every locally detected failure, so callers cannot tell
                // this case from an error response by the code alone.
                if(null!=cb)cb.onFailure(1,"网络异常，请检查网络是否正常");
            }

            @Override
            public void onError(Response response) {
                // The message is empty here, so a caller that shows msg to the player shows
                // nothing for an error response.
                if(null!=cb)cb.onFailure(1,"");
            }

            @Override
            public void onSuccess(String jsonStr) {
                try{
                    // The body is parsed before cb is checked, so with a null cb a malformed body
                    // only prints a stack trace.
                    JSONObject res = new JSONObject(jsonStr);
                    if(null!=cb)
                    {
                        // getInt throws when "code" is missing or not numeric, which lands in the
                        // catch below, so a reply without a code reaches the caller as code 1 with
                        // the network-error message.
                        int code = res.getInt("code");
                        // The whole reply object is passed on, not just a nested data part. For
                        // example {"code":0,"data":{...}} goes to onSuccess unchanged, while
                        // {"code":1003,"msg":"x"} becomes onFailure(1003, "x").
                        if (code == 0) {
                            cb.onSuccess(res);
                        } else {
                            // If a non-zero reply has no "msg", getString throws and the caller
                            // gets code 1 with the network-error message instead of the server's
                            // own code.
                            String msg = res.getString("msg");
                            cb.onFailure(code, msg);
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    // This catch also wraps the calls to cb, so a callback that throws from
                    // onSuccess is followed by an onFailure(1, ...) on the same cb.
                    if(null!=cb)cb.onFailure(1, "网络异常，请检查网络是否正常");
                }
            }
        });
    }

    /**
     * Fire-and-forget overload used by the role and stage reports: every outcome is ignored and
     * nothing is logged, so callers get no signal of success or failure.
     */
    private static void postWithFormData(String url, Map<String, String> hashMap){
        HttpUtils.getInstance().PostWithFormData(url,hashMap,new MyCallBack(){
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {

            }

            @Override
            public void onError(Response response) {

            }

            @Override
            public void onSuccess(String result) {

            }

        });
    }
    /**
     * GET counterpart of the POST helper: all parameters must already be encoded in the URL. It
     * logs the URL even when the debug flag is off.
     */
    private static void getWithFormData(String url,final WebAPICallback cb){
        Log.d(LOG_TAG,"getWithFormDataUrl="+url);
        HttpUtils.getInstance().Get(url,new MyCallBack(){
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                if(null!=cb)cb.onFailure(1,"网络异常，请检查网络是否正常");
            }

            @Override
            public void onError(Response response) {
                if(null!=cb)cb.onFailure(1,"");
            }

            @Override
            public void onSuccess(String string) {
                try{
                    // The same rules apply as in the POST helper: code 0 succeeds, other codes
                    // carry the server's msg, and parse errors or a missing field become code 1.
                    JSONObject res = new JSONObject(string);
                    if(null!=cb)
                    {
                        int code = res.getInt("code");
                        if (code == 0) {
                            cb.onSuccess(res);
                        } else {
                            String msg = res.getString("msg");
                            cb.onFailure(code, msg);
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    if(null!=cb)cb.onFailure(1, "网络异常，请检查网络是否正常");
                }
            }
        });
    }

    /**
     * Registers a phone account. androidId, oaid and mac are optional and the other arguments are
     * put as given. channelId is sent as its decimal string, for example 12 becomes "12".
     */
    public static void register(String phone, String password,String smsCode, String deviceId,int channelId,String version,String packageName,String androidId,String oaid,String mac,final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("password",password);
        hashMap.put("smsCode",smsCode);
        // The timestamp is the current millisecond count as a decimal string, taken before signing
        // so it is covered by the sign.
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("deviceId",deviceId);
        hashMap.put("channelId",channelId+"");
        hashMap.put("packageName",packageName);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("version", version);
        // realDeviceId is always an empty string here, and because it is put before the sign it is
        // part of the signed map.
        hashMap.put("realDeviceId","");
        // A null id is left out of the map entirely rather than sent as an empty value, so the set
        // of signed keys depends on which ids the caller knows.
        if(null!=androidId)hashMap.put("androidId",androidId);
        if(null!=oaid)hashMap.put("oaid",oaid);
        if(null!=mac)hashMap.put("mac",mac);

        // The sign must be the last entry: getSign only sees keys put before this line, so any new
        // field must be added above it. The "sign" key itself is not yet in the map when getSign
        // runs.
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        // With the debug flag on, the request goes to DEBUG_SERVER_URL followed by the register
        // path; otherwise it goes to SERVER_URL with the same path. Every method here repeats this
        // pattern with its own path.
        String url = YoFiSdkImp.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL+"sdk/api/v1/player/register":Constants.SERVER_URL+"sdk/api/v1/player/register";
        postWithFormData(url,hashMap, cb);
    }

    /**
     * channelId is a boxed Integer, so a null value is sent as the string "null" instead of
     * throwing.
     */
    public static void getVerifyCode(String phone, int type,Integer channelId,String version,String packageName,final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("type", type+"");
        hashMap.put("channelId",channelId+"");
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("version", version);
        hashMap.put("packageName", packageName);
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/sms/send":Constants.SERVER_URL+"sdk/api/v1/sms/send";
        postWithFormData(url,hashMap, cb);
    }

    /**
     * Every credential field is put unconditionally, so fields that a given loginType does not use
     * may be null and stay in the map as null entries. Only androidId, oaid and mac are omitted
     * when null.
     */
    public static void login(int loginType,String loginName,String password,String accessToken,String code, String deviceId,String uid, int channelId,String packageName,String version,String androidId,String oaid,String mac,final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("loginType",loginType+"");
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("accessToken",accessToken);
        hashMap.put("code",code);
        hashMap.put("deviceId",deviceId);
        hashMap.put("loginName", loginName);
        hashMap.put("password", password);
        hashMap.put("uid", uid);
        hashMap.put("channelId", channelId+"");
        hashMap.put("version", version);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("realDeviceId","");
        hashMap.put("packageName",packageName);
        if(null!=androidId)hashMap.put("androidId",androidId);
        if(null!=oaid)hashMap.put("oaid",oaid);
        if(null!=mac)hashMap.put("mac",mac);
        hashMap.put("sign",CommonUtils.instance().getSign(hashMap));

        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/player/login":Constants.SERVER_URL+"sdk/api/v1/player/login";
        postWithFormData(url,hashMap,cb);
    }

    /**
     * Signs in again with an accessToken obtained earlier instead of a password.
     */
    public static void tokenLogin(int channelId,String accessToken,int loginType,String version,String deviceId,String packageName,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("channelId",channelId+"");
        hashMap.put("loginType",loginType+"");
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("accessToken",accessToken);
        hashMap.put("version",version);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("deviceId",deviceId);
        hashMap.put("realDeviceId","");
        hashMap.put("packageName",packageName);
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/player/tokenLogin":Constants.SERVER_URL+"sdk/api/v1/player/tokenLogin";
        postWithFormData(url,hashMap,cb);
    }

    /**
     * Only the token and the timestamp are signed and sent.
     */
    public static void logout(String accessToken,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/loginOut":Constants.SERVER_URL+"sdk/api/v1/playerCenter/loginOut";
        postWithFormData(url,hashMap, cb);
    }

    /**
     * The map keys differ from the parameter names (idCardNo goes under "idCard"), and it is the
     * keys that the server and the sign see.
     */
    public static void identify(String name,String idCardNo,String accessToken,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("name",name);
        hashMap.put("idCard",idCardNo);
        hashMap.put("accessToken",accessToken);
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/verification/idCard":Constants.SERVER_URL+"sdk/api/v1/playerCenter/verification/idCard";
        postWithFormData(url,hashMap,cb);
    }

    /**
     * Sends the same field set as register, including the optional ids, but to the retrievePass
     * path. The password here is the new one, set after the SMS code is checked.
     */
    public static void changePassword(String phone,String password,String smsCode,String deviceId,int channelId,String version,String packageName,String androidId,String oaid,String mac ,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",phone);
        hashMap.put("password",password);
        hashMap.put("smsCode",smsCode);
        hashMap.put("deviceId",deviceId);
        hashMap.put("channelId",channelId+"");
        hashMap.put("version",version);
        hashMap.put("packageName",packageName);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("realDeviceId","");
        hashMap.put("timestamp",System.currentTimeMillis()+"");

        if(null!=androidId)hashMap.put("androidId",androidId);
        if(null!=oaid)hashMap.put("oaid",oaid);
        if(null!=mac)hashMap.put("mac",mac);

        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/player/retrievePass":Constants.SERVER_URL+"sdk/api/v1/player/retrievePass";
        postWithFormData(url,hashMap, cb);
    }

    /**
     * Both the old and the new password travel in the same signed form, together with the session
     * token.
     */
    public static void modifyPassword(String accessToken,String oldPassword,String newPassword,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("oldPassword",oldPassword);
        hashMap.put("newPassword",newPassword);
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/updatePass":Constants.SERVER_URL+"sdk/api/v1/playerCenter/updatePass";
        postWithFormData(url,hashMap, cb);
    }

    /**
     * password must be non-null because its length is read directly. An empty password is left
     * out, and requestId is left out when it is null or empty.
     */
    public static void bindPhone(String accessToken,String phone,String password,String requestId,String smsCode,String deviceId,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("phone",phone);
        if(password.length() > 0)
            hashMap.put("password",password);

        if (null != requestId && requestId.length() > 0) {
            hashMap.put("requestId",requestId);
        }

        hashMap.put("smsCode",smsCode);
        hashMap.put("deviceId",deviceId);
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/updatePhone":Constants.SERVER_URL+"sdk/api/v1/playerCenter/updatePhone";
        postWithFormData(url,hashMap, cb);
    }

    /**
     * Checks the current phone with an SMS code and an ID card number under the key "idCard".
     */
    public static void verifyOldPhone(String accessToken,String phone,String smsCode,String idCardNo,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("phone",phone);
        hashMap.put("smsCode",smsCode);
        hashMap.put("idCard",idCardNo);
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/verifyOldPhone":Constants.SERVER_URL+"sdk/api/v1/playerCenter/verifyOldPhone";
        postWithFormData(url, hashMap, cb);
    }


    /**
     * Creates a payment order from payInfo, which must be non-null. Its getters are copied as-is
     * under the server's key names, for example the product id goes under "goodsId" and the role
     * level under "level" as a decimal string.
     */
    public static void createOrder(String accessToken, PayInfo payInfo,String deviceId, String packageName, int channelId,String version,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("amount", payInfo.getAmount());
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("cpOrderId", payInfo.getCpOrderId());
        hashMap.put("deviceId",deviceId);
        hashMap.put("extraParam", payInfo.getExtraParam());
        hashMap.put("goodsId", payInfo.getProductId());
        hashMap.put("goodsName", payInfo.getProductName());
        hashMap.put("roleId", payInfo.getRoleId());
        hashMap.put("roleName", payInfo.getRoleName());
        hashMap.put("level", payInfo.getRoleLevel()+"");
        hashMap.put("packageName",packageName);

        hashMap.put("serverId", payInfo.getServerId());
        hashMap.put("serverName", payInfo.getServerName());
        hashMap.put("channelId",channelId+"");
        hashMap.put("version",version);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/pay/createOrder":Constants.SERVER_URL+"sdk/api/v1/pay/createOrder";
        postWithFormData(url, hashMap, cb);
    }

    /**
     * Reports role creation through the fire-and-forget helper, so no result reaches the caller.
     * Unlike roleLevel and roleLogin, it sends no deviceId.
     */
    public static void createRole(String accessToken, GameData gameData, int channelId)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("roleCreateTime",gameData.getRoleCreateTime()+"");
        hashMap.put("roleId",gameData.getRoleId());
        hashMap.put("roleName",gameData.getRoleName());
        hashMap.put("serverId",gameData.getServerId());
        hashMap.put("serverName",gameData.getServerName());
        // The battle point value is sent under the key "score".
        hashMap.put("score",gameData.getBattlePoint()+"");
        hashMap.put("roleLevel",gameData.getRoleLevel()+"");
        hashMap.put("vipLevel",gameData.getVipLevel()+"");

        hashMap.put("channelId",channelId+"");
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));

        String url=YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/report/createRole":Constants.SERVER_URL+"sdk/api/v1/report/createRole";
        postWithFormData(url,hashMap);
    }

    /**
     * Sends the same role fields as createRole plus deviceId, to the roleLevel path, with no
     * callback.
     */
    public static void roleLevel(String accessToken,GameData gameData,String deviceId,int channelId)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("deviceId",deviceId);
        hashMap.put("roleCreateTime",gameData.getRoleCreateTime()+"");
        hashMap.put("roleId",gameData.getRoleId());
        hashMap.put("roleName",gameData.getRoleName());
        hashMap.put("serverId",gameData.getServerId());
        hashMap.put("serverName",gameData.getServerName());
        hashMap.put("score",gameData.getBattlePoint()+"");
        hashMap.put("roleLevel",gameData.getRoleLevel()+"");
        hashMap.put("vipLevel",gameData.getVipLevel()+"");
        hashMap.put("channelId",channelId+"");
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/report/roleLevel":Constants.SERVER_URL+"sdk/api/v1/report/roleLevel";
        postWithFormData(url,hashMap);
    }

    /**
     * Sends the same field set as roleLevel, to the roleLogin path.
     */
    public static void roleLogin(String accessToken,GameData gameData,String deviceId,int channelId)
    {

        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken",accessToken);
        hashMap.put("deviceId",deviceId);
        hashMap.put("roleCreateTime",gameData.getRoleCreateTime()+"");
        hashMap.put("roleId",gameData.getRoleId());
        hashMap.put("roleName",gameData.getRoleName());
        hashMap.put("serverId",gameData.getServerId());
        hashMap.put("serverName",gameData.getServerName());
        hashMap.put("score",gameData.getBattlePoint()+"");
        hashMap.put("roleLevel",gameData.getRoleLevel()+"");
        hashMap.put("vipLevel",gameData.getVipLevel()+"");
        hashMap.put("channelId",channelId+"");
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/report/roleLogin":Constants.SERVER_URL+"sdk/api/v1/report/roleLogin";
        postWithFormData(url, hashMap);
    }

    /**
     * Reports a numeric game stage with app build info. realDeviceId is sent empty and no optional
     * ids are attached.
     */
    public static void gameStage(String customDeviceId,int stage,String appBuildVersion,String appVersion,String bundleId,String deviceId,int channelId)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("customDeviceId",customDeviceId);
        hashMap.put("stage",stage+"");
        hashMap.put("deviceId",deviceId);
        hashMap.put("appBuildVersion",appBuildVersion);
        hashMap.put("appVersion",appVersion);
        hashMap.put("bundleId",bundleId);
        hashMap.put("channelId", channelId+"");
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("realDeviceId","");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/report/gameStage":Constants.SERVER_URL+"sdk/api/v1/report/gameStage";
        postWithFormData(url, hashMap);
    }

    /**
     * Sends the same fields as gameStage plus the optional androidId, oaid and mac, which are each
     * omitted when null, to the sdkStage path.
     */
    public static void sdkStage(String customDeviceId,int stage,String appBuildVersion,String appVersion,String bundleId,String deviceId,int channelId,String androidId,String oaid,String mac)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("customDeviceId", customDeviceId);
        hashMap.put("stage",stage+"");
        hashMap.put("deviceId",deviceId);
        hashMap.put("appBuildVersion",appBuildVersion);
        hashMap.put("appVersion",appVersion);
        hashMap.put("bundleId",bundleId);
        hashMap.put("channelId",channelId+"");
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("realDeviceId","");

        if(null!=androidId)hashMap.put("androidId",androidId);
        if(null!=oaid)hashMap.put("oaid",oaid);
        if(null!=mac)hashMap.put("mac",mac);

        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/report/sdkStage":Constants.SERVER_URL+"sdk/api/v1/report/sdkStage";
        postWithFormData(url, hashMap);
    }

    /**
     * Asks for the game's server state for this package, channel and version.
     */
    public static void getServerState(String packageName,int channelId,String version,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("packageName",packageName);
        hashMap.put("channelId", channelId+"");
        hashMap.put("version", version);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/gameConfig/getState":Constants.SERVER_URL+"sdk/api/v1/gameConfig/getState";
        postWithFormData(url, hashMap, cb);
    }

    /**
     * Reads the channel from YoFiSdkImp instead of taking it as a parameter, so it depends on that
     * value being set beforehand.
     */
    public static void getContact(final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("channelId",YoFiSdkImp.instance().getAppChannel()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/gameConfig/contact":Constants.SERVER_URL+"sdk/api/v1/gameConfig/contact";
        postWithFormData(url, hashMap, cb);
    }

    /**
     * Update check keyed on channel, version and system type only.
     */
    public static void checkUpdate(int channelId,String version,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("channelId", channelId+"");
        hashMap.put("version", version);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/gameConfig/update":Constants.SERVER_URL+"sdk/api/v1/gameConfig/update";
        postWithFormData(url, hashMap, cb);
    }

    /**
     * Sends only the order id, under the key "orderId", to the app-payment path. The reply
     * handling is the same as for the other callback methods.
     */
    public static void alipay(String out_trade_no, final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", out_trade_no);
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/pay/alipayApp":Constants.SERVER_URL+"sdk/api/v1/pay/alipayApp";
        postWithFormData(url, hashMap, cb);
    }

    /**
     * isLoadBackH5Success is passed as the caller's string unchanged and signed along with the
     * order id.
     */
    public static void clientReportOrderToAd(String accessToken,String isLoadBackH5Success,String orderId, final WebAPICallback cb) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("isLoadBackH5Success", isLoadBackH5Success);
        hashMap.put("timestamp", System.currentTimeMillis() + "");
        hashMap.put("orderId", orderId);
        hashMap.put("sign",CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "sdk/api/v1/adsconvert/clientReportOrderToAd" : Constants.SERVER_URL + "sdk/api/v1/adsconvert/clientReportOrderToAd";
        postWithFormData(url, hashMap,cb);
    }

    /**
     * The SDK version is taken from YoFiSdkImp rather than from a parameter. problemType is sent
     * as a decimal string.
     */
    public static void createMessage(String accessToken,String content,String name,String mail,int problemType,String roleId,String roleName,String serverId,final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("content", content);
        hashMap.put("name", name);
        hashMap.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("mail", mail);
        hashMap.put("problemType", problemType+"");
        hashMap.put("roleId", roleId);
        hashMap.put("roleName", roleName);
        hashMap.put("serverId", serverId);

        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/message/personalData":Constants.SERVER_URL+"sdk/api/v1/playerCenter/message/personalData";
        postWithFormData(url, hashMap,cb);
    }

    /**
     * contentId is a long and is sent as its decimal string, for example 42 becomes "42".
     */
    public static void sendMessage(String accessToken,String content, long contentId, int msgType, final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("content", content);
        hashMap.put("contentId", contentId+"");
        hashMap.put("msgType",msgType+"");
        hashMap.put("sdkVersion", YoFiSdkImp.instance().getVersion());
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/message/send":Constants.SERVER_URL+"sdk/api/v1/playerCenter/message/send";
        postWithFormData(url, hashMap,cb);
    }

    /**
     * Uses the task server base URLs rather than the main server ones, and so does querySession.
     */
    public static void heartbeat(String accessToken, final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_TASK_SERVER_URL+"sdk/api/v1/playerCenter/heartbeat": Constants.TASK_SERVER_URL+"sdk/api/v1/playerCenter/heartbeat";
        postWithFormData(url, hashMap,cb);
    }

    public static void querySession(String accessToken, String userId, final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("userId", userId);
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_TASK_SERVER_URL+"sdk/api/v1/playerCenter/chat/querySession": Constants.TASK_SERVER_URL+"sdk/api/v1/playerCenter/chat/querySession";
        postWithFormData(url, hashMap,cb);
    }

    /**
     * Every field, score included, is a caller-supplied string and is forwarded without
     * conversion.
     */
    public static void evaluateChat(String accessToken, String closeTime, String isOk, String message, String score, final WebAPICallback cb){
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("accessToken", accessToken);
        hashMap.put("closeTime", closeTime);
        hashMap.put("isOk", isOk);
        hashMap.put("message", message);
        hashMap.put("score", score);
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/playerCenter/chat/evaluate": Constants.SERVER_URL+"sdk/api/v1/playerCenter/chat/evaluate";
        postWithFormData(url, hashMap,cb);
    }

    /**
     * Signs a map that holds only the timestamp.
     */
    public static void getInitParams(final WebAPICallback cb)
    {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("timestamp", System.currentTimeMillis()+"");
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/gameConfig/init":Constants.SERVER_URL+"sdk/api/v1/gameConfig/init";
        postWithFormData(url, hashMap, cb);
    }

    /**
     * Fetches config from a CDN with a GET through CDNHttpUtils instead of HttpUtils, and expects
     * an encrypted body rather than a code/msg reply. cb must be non-null, because the success
     * path calls it without a null check.
     */
    public static void getCDNConfigParams( String cdnUrl,final WebAPICallback cb){
         // The query is built by plain concatenation with no URL encoding. For example cdnUrl c,
         // appId 7 and package p give c?appId=7&packagename=p.
         String url = cdnUrl + "?appId=" + YoFiSdkImp.instance().getAppId() + "&packagename=" + YoFiSdkImp.instance().getPackageName();
        Log.d(LOG_TAG,"拉取的cdn地址 = "+url);
        CDNHttpUtils.getInstance().Get(url,new MyCallBack(){
            @Override
            public void onLoadingBefore(Request request) {

            }

            @Override
            public void onFailure(Request request, Exception e) {
                Log.d(LOG_TAG,"拉取的cdn地址失败 ="+e.toString());
                if(null!=cb)cb.onFailure(1,"网络异常，请检查网络是否正常");
            }

            @Override
            public void onError(Response response) {
                Log.d(LOG_TAG,"拉取的cdn地址失败 ="+response.toString());
                if(null!=cb)cb.onFailure(1,"");
            }

            @Override
            public void onSuccess(String string) {
                try{
                    Log.d(LOG_TAG,"拉取的cdn地址成功response="+string);
                    // The body is decrypted with RSAUtils before parsing, so even a plain JSON
                    // body has to pass through this decryption first.
                    String outStr = RSAUtils.decryptByPublicKey(string);
                    if(outStr != null) {
                        Log.d(LOG_TAG,"拉取的cdn地址解码成功outStr ="+outStr);
                    }
                    // There is no code field to check here: success only requires that the
                    // decrypted text parses to a JSON object.
                    JSONObject res = new JSONObject(outStr);
                    // An empty object {} counts as failure and reports code 1 with an empty
                    // message.
                    if(res.length() > 0)
                    {
                        Log.d(LOG_TAG,"拉取的cdn地址成功数据 = "+res.toString());
                        cb.onSuccess(res);
                    }
                    else {
                        Log.d(LOG_TAG,"拉取的cdn地址失败 = json解析失败 ");
                        cb.onFailure(1,"");
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    Log.d(LOG_TAG,"拉取的cdn地址失败 ="+e.toString());
                    // Every failure in this method, whether transport, error response, decryption
                    // or parse, reaches the caller as code 1.
                    cb.onFailure(1, "");
                }
            }
        });
    }

    /**
     * Reports the device model, brand and OS release from Build, with getImei as deviceId. It
     * passes an empty callback, so the result is dropped, but it goes through the logging helper.
     */
    public static void deviceModel()
    {
        String model= Build.MODEL;
        String brand=Build.BRAND;
        String systemVersion = Build.VERSION.RELEASE;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("model",model);
        hashMap.put("brand",brand);
        hashMap.put("systemVersion",systemVersion);
        hashMap.put("system", Constants.SYSTEM_TYPE.ANDROID.getValue()+"");
        hashMap.put("timestamp",System.currentTimeMillis()+"");
        hashMap.put("deviceId",YoFiSdkImp.instance().getImei());
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/report/deviceModel":Constants.SERVER_URL+"sdk/api/v1/report/deviceModel";
        postWithFormData(url,hashMap, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
            }
            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    public static void clientLog(String content,String sdkVersion, final WebAPICallback cb) {
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("content", content);
        hashMap.put("timestamp", System.currentTimeMillis() + "");
        hashMap.put("sdkVersion", sdkVersion);
        hashMap.put("sign", CommonUtils.instance().getSign(hashMap));
        String url = YoFiSdkImp.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL + "sdk/api/v1/report/clientLog" : Constants.SERVER_URL + "sdk/api/v1/report/clientLog";
        postWithFormData(url, hashMap,cb);
    }

    /**
     * The only GET request: orderId is appended to the URL without encoding, and no timestamp or
     * sign is sent. For example order A1 is queried at the unifiedCheck path followed by
     * ?orderId=A1.
     */
    public static void getOrderStatus( String out_trade_no, final WebAPICallback cb) {
        String url = YoFiSdkImp.instance().getIsDebug() ?Constants.DEBUG_SERVER_URL+"sdk/api/v1/pay/unifiedCheck":Constants.SERVER_URL+"sdk/api/v1/pay/unifiedCheck";
        getWithFormData(url+"?orderId="+out_trade_no, cb);
    }

}
