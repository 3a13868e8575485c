/*
 * Static bridge between callers in the SDK and the WebAPI server calls. The login, update, pay and
 * order methods pass their arguments and callback straight through. The role and stage reports
 * take the app id and channel from the ConfigManager singleton, and the device id and app version
 * data from CommonUtils, so ConfigManager.init must have run first. sdkStage also records the
 * reported stage locally through ConfigManager.
 */
package com.norretia.juhesdk.middle.manager;

import android.content.Context;

import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.norretia.juhesdk.utils.CommonUtils;
import com.brinefen.sdk.web.WebAPICallback;

public class LittleApiImp {

    public static void juheLogin(int appId, int juheChannel,
                                 String extraParamString, Integer isAdult, Integer age,
                                 WebAPICallback cb) {
        WebAPI.login(appId, juheChannel, extraParamString, isAdult, age, cb);
    }

    public static void checkUpdate(int juheId, int juheChannel, String versionCode, WebAPICallback cb) {
        WebAPI.checkUpdate(juheId, juheChannel, versionCode, cb);
    }

    public static void pay(String orderID, int juheId, double money,
                           String extraParam, int juheChannel, WebAPICallback cb) {
        WebAPI.pay(orderID, juheId, money, extraParam,
                juheChannel, cb);
    }

    public static void createOrder(String accessToken, PayInfo payInfo, int juheId,
                                   int juheSdkChannel, String extraParam, WebAPICallback cb) {
        WebAPI.createOrder(accessToken, payInfo, juheId, juheSdkChannel, extraParam, cb);
    }

    public static void checkOrder(int juheId, int juheSdkChannel, String juheOrderIds,
                                  WebAPICallback cb) {
        WebAPI.checkOrder(juheId, juheSdkChannel, juheOrderIds, cb);

    }

    public static void submitGameData(int type, Context context, String
            accessToken, GameData data) {
        // Dispatches on the numeric values of Constants.SUBMIT_TYPE; a type that matches none of
        // create, login or level-up is ignored without error.
        if (Constants.SUBMIT_TYPE.CREATE.getValue() == type) {
            createRole(context, accessToken, data);
        } else if (Constants.SUBMIT_TYPE.LOGIN.getValue() == type) {
            roleLogin(context, accessToken, data);
        } else if (Constants.SUBMIT_TYPE.LEVELUP.getValue() == type) {
            roleLevel(context, accessToken, data);
        }
    }

    public static void createRole(Context context, String accessToken, GameData data) {
        int appidInt = ConfigManager.instance().getAppId();
        String deviceid = CommonUtils.instance().getDeviceId();
        // Here the channel comes before the device id, the reverse of roleLogin and roleLevel, so
        // each call must follow the argument order of its own WebAPI method.
        WebAPI.createRole(accessToken, appidInt, data, ConfigManager.instance().getJuheChannel(), deviceid);
    }

    public static void roleLogin(Context context, String accessToken, GameData data) {
        WebAPI.roleLogin(accessToken, ConfigManager.instance().getAppId(), data,
                CommonUtils.instance().getDeviceId(), ConfigManager.instance().getJuheChannel());
    }

    public static void roleLevel(Context context, String accessToken, GameData data) {
        WebAPI.roleLevel(accessToken, ConfigManager.instance().getAppId(), data,
                CommonUtils.instance().getDeviceId(), ConfigManager.instance().getJuheChannel());
    }

    public static void sdkStage(Context context, int status, boolean reportDevice) {
        int appidInt = ConfigManager.instance().getAppId();
        String deviceidStr = "";
        // With reportDevice false, an empty string is sent in place of the device id.
        if (reportDevice) {
            deviceidStr = CommonUtils.instance().getDeviceId();
        }
        int channel = ConfigManager.instance().getJuheChannel();
        WebAPI.sdkStage(status, CommonUtils.instance().getAppVersionCode(), CommonUtils.instance().getAppVersionName(),
                CommonUtils.instance().getPackageName(), deviceidStr, channel, appidInt);
        // Stored as soon as the WebAPI call returns; no callback is passed, so nothing waits for a
        // server reply before the local stage changes.
        ConfigManager.instance().setSdkStage(status);
    }

    /**
     * Unlike sdkStage, this always sends the device id and leaves the stored stage unchanged.
     */
    public static void gameStage(String eventName) {
        String deviceid = CommonUtils.instance().getDeviceId();
        int appIdInt = ConfigManager.instance().getAppId();
        int channel = ConfigManager.instance().getJuheChannel();
        WebAPI.gameStage(eventName, CommonUtils.instance().getAppVersionCode(), CommonUtils.instance().getAppVersionName(),
                CommonUtils.instance().getPackageName(), deviceid, channel, appIdInt);
    }
}
