/*
 * Adapter that forwards the aggregation SDK's calls to the static YoFiSDK API and converts its
 * login events into the aggregation OnLoginCallback. Payment, server state, game data, contact,
 * user centre, OAID, review and cache clearing pass straight through; among lifecycle hooks only
 * pause, resume and destroy are forwarded. Exit instead goes through JuHeToolUtils with the
 * activity bound in CommonUtils.
 */
package com.norretia.juhesdk.middle.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.utils.JuHeToolUtils;

/**
 * 渠道1：把聚合SDK的调用转给 YoFiSDK，并把 YoFi 的登录回调转成聚合的登录回调。
 */
public class YoFiImp implements ISDKApi {

    private static final String TAG = "YoFiImp";

    /**
     * Set by login and kept afterwards; switchAccount reopens login with it.
     */
    private OnLoginCallback loginCallback;

    @Override
    public void init(Activity activity, IFlashCallback cb, Bundle savedInstanceState) {
        // Any orientation other than landscape, including undefined, is passed as false.
        boolean isLandscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        YoFiSDK.init(activity, isLandscape, cb);
    }

    @Override
    public void login(Activity activity, final OnLoginCallback cb) {
        loginCallback = cb;
        // A new wrapper is registered on every login call, each bound to that call's cb.
        YoFiSDK.login(activity, new com.brinefen.sdk.OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
                cb.onLoginSuccess(result);
            }

            @Override
            public void onLoginFailed(int code) {
                // The YoFiSDK callback supplies only a code, so a fixed message is added.
                cb.onLoginFailed(code, "登录失败");
            }

            @Override
            public void onLogoutSuccess(String result) {
                cb.onLogoutSuccess(result);
            }

            @Override
            public void onHaveNewMessages() {
                cb.onHaveNewMessages();
            }

            @Override
            public void onTapTapMomentMessage(boolean hasNew) {
                // OnLoginCallback has no matching method, so this event is only logged.
                Log.d(TAG, "TapTap moment message " + hasNew);
            }
        });
    }

    @Override
    public void logout() {
        // No logout notice is sent from here; the caller hears of it only if YoFiSDK calls
        // onLogoutSuccess on the wrapper registered by login.
        YoFiSDK.logout();
    }

    @Override
    public void pay(Context context, PayInfo payInfo, IFlashCallback cb) {
        YoFiSDK.pay(context, payInfo, cb);
    }

    @Override
    public void getServerState(Activity activity, IFlashCallback cb) {
        YoFiSDK.getServerState(activity, cb);
    }

    @Override
    public void submitGameData(GameData data, int type) {
        YoFiSDK.submitGameData(data, type);
    }

    @Override
    public void exitGame() {
        JuHeToolUtils.juHeExitGame(CommonUtils.instance().getActivityContext());
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
        YoFiSDK.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        YoFiSDK.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
        YoFiSDK.destory(activity);
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void finish() {
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void showContact(String roleId, String roleName, String serverId, String serverName) {
        YoFiSDK.showContact(roleId, roleName, serverId, serverName);
    }

    @Override
    public void showUserCenter() {
        YoFiSDK.showUserCenter();
    }

    @Override
    public void switchAccount(Activity activity) {
        // Logs out through YoFiSDK and then reopens login with the stored callback; without an
        // earlier login only the logout happens.
        YoFiSDK.logout();
        if (loginCallback != null) {
            login(activity, loginCallback);
        }
    }

    @Override
    public String getOaid() {
        return YoFiSDK.getOaid();
    }

    @Override
    public void tapTapOpenReview() {
        YoFiSDK.tapTapOpenReview();
    }

    @Override
    public void clearWebCache() {
        YoFiSDK.clearWebCache();
    }

    @Override
    public void initSplashChannel(IFlashCallback cb, Activity activity) {
        // No splash-time channel setup is needed, so this succeeds immediately with an empty
        // payload.
        cb.onSuccess("");
    }
}
