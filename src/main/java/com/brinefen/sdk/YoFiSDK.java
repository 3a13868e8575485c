/*
 * Static entry point for games: each method gets the shared SDKLoader and forwards to the ISDKApi
 * that getSDK returns, built in on first use unless pro.jar was loaded earlier. Most methods that
 * take a callback first check getSDK for null; in that case they report -1007 synchronously
 * through that callback and do not forward. init and error set up CommonUtils with the given
 * context before forwarding, and the other methods do not. The TapTap and web-cache calls bypass
 * SDKLoader and go straight to their own singletons.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.brinefen.sdk.cachewebviewlib.WebViewCacheInterceptorInst;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.taptap.TapTapSingleton;
import com.brinefen.sdk.utils.CommonUtils;

/**
 * SDK入口类
 */

public class YoFiSDK {

    /**
     * 获取SDK版本号
     * @return SDK版本号
     */
    public static String getVersion() {
        // This getter and the ones below forward straight to the implementation and return its
        // value unchanged.
        return SDKLoader.instance().getSDK().getVersion();
    }

    /**
     * 获取SDK APP ID
     * @return SDK APP ID
     */
    public static String getAppId() {
        return SDKLoader.instance().getSDK().getAppId();
    }

    /**
     * 获取SDK APP KEY
     * @return SDK APP KEY
     */
    public static String getAppKey() {
        return SDKLoader.instance().getSDK().getAppKey();
    }

    public static String getSDKName() {
        return SDKLoader.instance().getSDK().getSDKName();
    }

    /**
     * 获取SDK APP PRIVATE KEY
     * @return SDK APP PRIVATE KEY
     */
    public static String getAppPrivateKey() {
        return SDKLoader.instance().getSDK().getAppPrivateKey();
    }

    /**
     * 获取SDK微信APP ID
     * @return SDK微信APP ID
     */
    public static String getWechatAppId() {
        return SDKLoader.instance().getSDK().getWechatAppId();
    }

    /**
     * 获取SDK APP CHANNEL ID
     * @return SDK APP CHANNEL ID
     */
    public static int getAppChannel() {
        return SDKLoader.instance().getSDK().getAppChannel();
    }

    /**
     * 获取IMEI
     * @return IMEI
     */
    public static String getImei(){
        return SDKLoader.instance().getSDK().getImei();
    }

    /**
     * 获取型号
     */
    public static String getModel(){
        return SDKLoader.instance().getSDK().getModel();
    }

    /**
     * 获取设备id
     */
    public static String getDeviceId() {
        return SDKLoader.instance().getSDK().getDeviceId();
    }

    /**
     * 获取OAID
     */
    public static String getOaid() {
        return SDKLoader.instance().getSDK().getOaid();
    }

    /**
     * 获取系统版本信息
     * @return 系统版本
     */
    public static String getOS(){
        return SDKLoader.instance().getSDK().getOS();
    }

    /**
     * 获取手机号
     * @return 手机号
     */
    public static String getPhoneNum() {
        return SDKLoader.instance().getSDK().getPhoneNum();
    }

    /**
     * 获取用户年龄
     */
    public static int getAge() {
        return SDKLoader.instance().getSDK().getAge();
    }

    /**
     * 判断是否是游客账号登陆
     */
    public static Boolean isTourist() {
        return SDKLoader.instance().getSDK().isTourist();
    }



    /**
     * On a null SDK the callback fails at once with -1007 and an empty message; otherwise the
     * implementation reports through the same callback.
     */
    public static void getServerState(Activity activity, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null)
            callback.onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().getServerState(activity, callback);
   }

    /**
     * 初始化SDK.
     * @param activity 主activity
     * @param isLandscape 游戏是否是横屏
     * @param callback 初始化回调
     */
    public static void init(Activity activity, boolean isLandscape, final IFlashCallback callback) {
        // CommonUtils gets the activity before the SDK initializes, so it is already set up when
        // initialize runs.
        CommonUtils.instance().init(activity);

        // The game's callback is wrapped: success first records stage 10, then reports empty
        // content, whatever content the implementation passed. Failures pass through unchanged.
        SDKLoader.instance().getSDK().initialize(activity, isLandscape, new IFlashCallback() {
            @Override
            public void onSuccess(String content) {
                // The stage goes to YoFiSdkImp.instance(), not to the object that getSDK returned.
                YoFiSdkImp.instance().sdkStage(10);
                callback.onSuccess("");
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                callback.onFailed(errorCode, errorMessage);
            }
        });

    }

    /**
     * SDK退出游戏函数
     * @param activity 主activity
     */
    public static void destory(Activity activity){
        SDKLoader.instance().getSDK().destory(activity);
    }

    /**
     * 注销登陆
     */
    public static void logout(){
        // No-argument logout; dataLogout below forwards to the separate three-argument logout of
        // the implementation.
        SDKLoader.instance().getSDK().logout();
    }

    /**
     * 获取登陆信息.
     * @param activity 主游戏的activity
     * @param callback 获取成功或者失败的回调
     */
    public static void login(Activity activity, final OnLoginCallback callback) {
        // Same null guard as the other callback methods, but reported through onLoginFailed with
        // the code only.
        if (SDKLoader.instance().getSDK() == null)
            callback.onLoginFailed(-1007);
        else
            SDKLoader.instance().getSDK().login(activity, callback);
    }

    /**
     * 进行支付调起
     */
    public static void pay(Context activity, PayInfo payInfo, IFlashCallback callback){
        // Accepts any Context, unlike bindPhone, which casts its argument to Activity.
        if (SDKLoader.instance().getSDK() == null)
            callback.onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().pay(activity, payInfo, callback);
    }

    /**
     * 更改方向
     */
    public static void setIsLandScape(boolean isLandScape){
        SDKLoader.instance().getSDK().setScreenIsLandScape(isLandScape);
    }

    /**
     * 提交游戏角色数据
     * @param gameData 游戏角色数据
     * @param stage 角色所处数据阶段
     */
    public static void submitGameData(GameData gameData, int stage){
        SDKLoader.instance().getSDK().submitGameData(gameData, stage);
    }

    /**
     * 设置游戏当前所处阶段
     * @param stage 阶段
     */
    public static void gameStage(int stage){
        SDKLoader.instance().getSDK().gameStage(stage);
    }

    /**
     * 实名认证
     */
    public static void identity(Activity activity, Intent intent, IFlashCallback callback) {
        // Forwards to checkFcm and hands the intent on unchanged.
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().checkFcm(activity, intent, callback);
    }


    /**
     * 执行sdk命令
     */
    public static void execute(Activity activity, Intent intent, IFlashCallback callback) {
        // The intent is passed unchanged to the implementation's execute, which replies through
        // the callback.
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().execute(activity, intent, callback);
    }


    public static void loading(IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().loading(callback);
    }

    public static void active(String userId, String serverId, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().active(userId, serverId, callback);
    }

    public static void createRole(String userId, String serverId, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().createRole(userId, serverId, callback);
    }

    /**
     * Forwards to the three-argument logout, which is not the no-argument logout used by logout()
     * above.
     */
    public static void dataLogout(String userId, String serverId, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().logout(userId, serverId, callback);
    }

    public static void level(String userId, String roleId, String level, IFlashCallback callback) {
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().level(userId, roleId, level, callback);
    }

    public static void error(Context activity, String log, IFlashCallback callback) {
        // Sets up CommonUtils with the context here as well, as init does, before forwarding the
        // log text.
        CommonUtils.instance().init(activity);
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().error(activity, log, callback);
    }


    /**
     * Passes the activity's resume and pause events straight to the implementation.
     */
    public static void onResume(Activity activity){
        SDKLoader.instance().getSDK().onResume(activity);
    }

    public static void onPause(Activity activity){
        SDKLoader.instance().getSDK().onPause(activity);
    }

    public static void  showUserCenter(){
        SDKLoader.instance().getSDK().showUserCenter();
    }
    public static void  showContact( String roleId, String roleName, String serverId, String serverName){
        SDKLoader.instance().getSDK().showContact(roleId,roleName,serverId,serverName);
    }

    public static void bindPhone(Context activity, IFlashCallback callback) {
        // Guarded like the others; in the else branch the Context is cast to Activity, so any
        // other Context throws ClassCastException before the implementation is reached.
        if (SDKLoader.instance().getSDK() == null)
            callback. onFailed(-1007, "");
        else
            SDKLoader.instance().getSDK().bindPhone((Activity) activity, callback);
    }

    /**
     * 打开taptap社区
     */
    public static void tapTapOpenMoment(){
        // TapTap calls go straight to TapTapSingleton and do not depend on SDKLoader.
        TapTapSingleton.getInstance().tapTapOpenMoment();
    }

    /**
     * 打开taptap 游戏评价
     */
    public static void tapTapOpenReview() { TapTapSingleton.getInstance().tapTapOpenReview(); }

    /**
     * 清除网页缓存数据
     */
    public static void clearWebCache(){
        // Clears the cache held by WebViewCacheInterceptorInst, independent of SDKLoader.
        WebViewCacheInterceptorInst.getInstance().clearCache();
    }



    public static void tapTapOpenUpdate(Activity activity){
        TapTapSingleton.getInstance().tapTapOpenUpdate(activity);
    }


    public static void onApplicationCreate(Application application){
        // Skipped quietly when getSDK returns null, since there is no callback to report to.
        if (SDKLoader.instance().getSDK() != null)
            SDKLoader.instance().getSDK().onApplicationCreate(application);
    }


}
