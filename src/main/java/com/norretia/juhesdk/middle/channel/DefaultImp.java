/*
 * Default channel that needs no third-party channel SDK: init and splash init succeed at once,
 * login opens the demo login page, and payment goes through the aggregation server in two
 * requests. A successful login stores accessToken, which pay and submitGameData later send to the
 * server; logout clears it and reports through the stored login callback, and switchAccount chains
 * logout and login.
 */
package com.norretia.juhesdk.middle.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.web.WebAPICallback;
import com.norretia.juhesdk.activity.JuheDemoLoginActivity;
import com.norretia.juhesdk.interfaces.ISDKApi;
import com.norretia.juhesdk.interfaces.JuheDemoOnLoginSuccess;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.utils.JuHeToolUtils;

import org.json.JSONObject;

/**
 * 打底渠道（渠道0）：demo账号登录页 + 聚合server下单。
 * <p>
 * Server answers read here (envelope {code, msg, data}, code 0 = ok):
 * <ul>
 * <li>juhe/api/pay/createOrder: data.juheOrderId (String)</li>
 * <li>juhe/api/pay/checkOrder: data.status (int, 1 = paid, anything else = not paid)</li>
 * </ul>
 */
public class DefaultImp implements ISDKApi {

    private static final String TAG = "DefaultImp";
    /**
     * Used when the server reply has no code, no order id, or the order is not paid.
     */
    private static final int PAY_FAILED = -1007;

    /**
     * Empty until a demo login succeeds and reset to empty by logout; pay and submitGameData send
     * whatever value is current.
     */
    private String accessToken = "";
    /**
     * Callback from the most recent login call; it is never cleared, so logout and switchAccount
     * keep using it.
     */
    private OnLoginCallback loginCallback;

    public DefaultImp() {
    }

    @Override
    public void init(Activity activity, IFlashCallback cb, Bundle savedInstanceState) {
        cb.onSuccess("");
    }

    @Override
    public void login(Activity activity, final OnLoginCallback cb) {
        loginCallback = cb;
        // The listener is a static field on the activity, so every login call replaces the one set
        // by an earlier call.
        JuheDemoLoginActivity.loginSuccessCallBack = new JuheDemoOnLoginSuccess() {
            @Override
            public void onLoginSuccess(JSONObject data) {
                // optString gives an empty string when the key is absent, so a reply without
                // accessToken still reports success but leaves the token empty.
                accessToken = data.optString("accessToken");
                cb.onLoginSuccess(data.toString());
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                cb.onLoginFailed(code, msg);
            }
        };
        Intent intent = new Intent(activity, JuheDemoLoginActivity.class);
        intent.putExtra("channelId", String.valueOf(ConfigManager.instance().getJuheChannel()));
        activity.startActivity(intent);
    }

    @Override
    public void logout() {
        accessToken = "";
        if (loginCallback != null) {
            loginCallback.onLogoutSuccess("");
        }
    }

    @Override
    public void pay(Context context, PayInfo payInfo, final IFlashCallback cb) {
        final int appId = ConfigManager.instance().getAppId();
        final int channel = ConfigManager.instance().getJuheChannel();
        LittleApiImp.createOrder(accessToken, payInfo, appId, channel, null, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A reply without code counts as PAY_FAILED rather than 0.
                int code = res.optInt("code", PAY_FAILED);
                JSONObject order = res.optJSONObject("data");
                // Example: {"code":0,"data":{}} fails here with PAY_FAILED and the reply's msg, or
                // 创建订单失败 when msg is absent; a non-zero code is passed through unchanged.
                if (code != 0 || order == null || order.optString("juheOrderId").length() == 0) {
                    cb.onFailed(code != 0 ? code : PAY_FAILED, res.optString("msg", "创建订单失败"));
                    return;
                }
                // Captured before the second request because the success payload handed to cb is
                // the createOrder data object, not the checkOrder reply.
                final String orderJson = order.toString();
                // The status is queried once right after creation, with no wait or retry; this
                // single check decides the payment result.
                LittleApiImp.checkOrder(appId, channel, order.optString("juheOrderId"), new WebAPICallback() {
                    @Override
                    public void onSuccess(JSONObject check) {
                        JSONObject data = check.optJSONObject("data");
                        // Paid only when code is 0 and data.status is exactly 1; a missing status
                        // reads as 0 and fails.
                        if (check.optInt("code", PAY_FAILED) == 0 && data != null && data.optInt("status") == 1) {
                            cb.onSuccess(orderJson);
                        } else {
                            Log.d(TAG, "order not paid: " + check);
                            cb.onFailed(PAY_FAILED, "订单未支付");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        cb.onFailed(errorCode, msg);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                cb.onFailed(errorCode, msg);
            }
        });
    }

    @Override
    public void getServerState(Activity activity, IFlashCallback cb) {
        // Fixed reply with code 0 and state 0, produced without any network request.
        cb.onSuccess("{\"code\":0,\"state\":0}");
    }

    @Override
    public void submitGameData(GameData data, int type) {
        // Relies on CommonUtils.init having bound an activity.
        LittleApiImp.submitGameData(type, CommonUtils.instance().getActivityContext(), accessToken, data);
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
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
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
    }

    @Override
    public void showUserCenter() {
    }

    @Override
    public void switchAccount(Activity activity) {
        // Read before logout so the same callback receives both the logout notice and the new
        // login; with no earlier login only the logout runs.
        OnLoginCallback cb = loginCallback;
        logout();
        if (cb != null) {
            login(activity, cb);
        }
    }

    @Override
    public String getOaid() {
        return "";
    }

    @Override
    public void tapTapOpenReview() {
    }

    @Override
    public void clearWebCache() {
    }

    @Override
    public void initSplashChannel(IFlashCallback cb, Activity activity) {
        cb.onSuccess("");
    }
}
