/*
 * Declares what a platform SDK implementation must provide to the game: Activity lifecycle
 * forwarding, initialization and activation, login and logout, payment, role and game-data
 * reporting, community and user-center screens, and getters for device, app and account details.
 * Calls that take a callback receive an IFlashCallback, except login, which takes an
 * OnLoginCallback. The getters return their values directly, and the calls with no callback return
 * nothing to the caller.
 */
package com.brinefen.sdk.interfaces;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;

public interface ISDKApi {
    void onApplicationCreate(Application application);
    //初始化SDK
    void initialize(Activity activity, boolean debug, IFlashCallback callback);

    void active(String first, String second, IFlashCallback callback);

    String getDeviceId();

    String getWechatAppId();

    //SDK绑定接口　Activity onPause
    void onPause(Activity activity);

    //SDK绑定接口　Activity onResume
    void onResume(Activity activity);

    //SDK回调接口 Activity onActivityResult
    void execute(Activity activity, Intent data, IFlashCallback callback);

    //获取外部版本号
    String getVersion();

    //获取外部SDK名
    String getSDKName();

    //获取机型
    String getModel();

    //获取系统版本
    String getOS();

    void setScreenIsLandScape(boolean landScape);

    int getAppChannel();

    String getAppId();

    String getAppKey();

    String getAppPrivateKey();

    //是否是游客
    Boolean isTourist();

    void error(Context context, String errCode, IFlashCallback callback);

    void showContact(String roleId, String roleName, String serverId, String serverName);

    void loading(IFlashCallback callback);

    void login(Activity activity, OnLoginCallback callback);

    void openCommunity(Activity activity, Intent data);

    void bindPhone(Activity activity, IFlashCallback callback);

    void logout();

    /**
     * Overload that takes two strings and reports through a callback; the no-argument logout above
     * gives the caller no result at all.
     */
    void logout(String first, String second, IFlashCallback callback);

    void submitName(Activity activity, Intent data, IFlashCallback callback);

    void getServerState(Activity activity, IFlashCallback callback);

    void checkFcm(Activity activity, Intent data, IFlashCallback callback);

    /**
     * Takes a Context rather than an Activity, unlike login and bindPhone, so it can be called
     * without an Activity at hand.
     */
    void pay(Context context, PayInfo payInfo, IFlashCallback callback);

    void createRole(String serverId, String roleId, IFlashCallback callback);

    void submitGameData(GameData gameData, int type);

    void gameStage(int stage);

    void level(String roleId, String roleLevel, String score, IFlashCallback callback);

    void showUserCenter();

    int getAge();

    void checkRight(Activity activity);

    String getOaid();

    String getPhoneNum();

    String getImei();

    //Activity onDestroy
    void destory(Context context);
}
