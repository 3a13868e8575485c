/*
 * Contract each channel implementation fulfils so the aggregation layer can drive login, payment,
 * data reporting and activity lifecycle without knowing the channel. Results come back
 * asynchronously through IFlashCallback or OnLoginCallback rather than return values, getOaid
 * excepted. The shown implementations either forward each call to a channel SDK or handle it
 * locally with aggregation-server requests and a demo login page, and leave hooks they do not need
 * empty.
 */
package com.norretia.juhesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.norretia.juhesdk.sdk.OnLoginCallback;

/**
 * 渠道SDK接口。Implementations are created by SDKLoader through a public no-argument constructor.
 */
public interface ISDKApi {

    void init(Activity activity, IFlashCallback cb, Bundle savedInstanceState);

    /**
     * Both shown implementations keep this callback and reuse it in switchAccount.
     */
    void login(Activity activity, OnLoginCallback cb);

    void logout();

    void pay(Context context, PayInfo payInfo, IFlashCallback cb);

    void getServerState(Activity activity, IFlashCallback cb);

    void submitGameData(GameData data, int type);

    void exitGame();

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onBackPressed(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void finish();

    void onAttachedToWindow();

    void onWindowFocusChanged(boolean hasFocus);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void showContact(String roleId, String roleName, String serverId, String serverName);

    void showUserCenter();

    void switchAccount(Activity activity);

    String getOaid();

    void tapTapOpenReview();

    void clearWebCache();

    // 闪屏页渠道初始化（渠道13）
    void initSplashChannel(IFlashCallback cb, Activity activity);
}
