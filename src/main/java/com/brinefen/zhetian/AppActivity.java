/*
 * Implements the SDK hooks of BaseAppActivity by calling JuheSDK, and reports results back through
 * the base class's callbacks or straight to Unity. Payment and role JSON from the game are parsed
 * into PayInfo or GameData before each call. Lifecycle and system events go to JuheSDK after the
 * base class handles them, except onDestroy, which forwards first. The shared fields sdk_init and
 * sdk_login track progress, so a login asked for during init can run once init succeeds.
 */
package com.brinefen.zhetian;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.sdk.OnLoginCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 主界面：sdk* 接口接到聚合SDK（JuheSDK）。
 * <p>
 * 支付参数 JSON: amount, productId, productName, cpOrderId, roleId, roleName, roleLevel, serverId,
 * serverName, extraParam。
 * 角色数据 JSON: roleId, roleName, serverId, serverName, roleLevel, vipLevel, battlePoint,
 * roleCreateTime。
 */
public class AppActivity extends BaseAppActivity {

    @Override
    protected void sdkInit() {
        // sdk_init as used here: 1 once init has started, 2 after success, 0 after failure.
        sdk_init = 1;
        JuheSDK.init(this, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                sdk_init = 2;
                // 初始化期间收到的登录请求，现在执行
                if (sdk_need_login) {
                    login();
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.i("zwjzwj", "AppActivity sdkInit failed " + code + " " + msg);
                // Back to 0; a pending login request is not run, because only the success path
                // checks sdk_need_login.
                sdk_init = 0;
            }
        });
    }

    @Override
    protected void sdkLogin() {
        JuheSDK.login(this, new OnLoginCallback() {
            @Override
            public void onLoginSuccess(String result) {
                // 2 marks a logged-in user; the result text goes unchanged to sdkLoginCallback.
                sdk_login = 2;
                sdkLoginCallback(result);
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                Log.i("zwjzwj", "AppActivity login failed " + code + " " + msg);
                sdk_login = 0;
            }

            @Override
            public void onLogoutSuccess(String result) {
                // A successful logout resets the state to 0 before the game is told.
                sdk_login = 0;
                sdkLogoutCallback(result);
            }

            @Override
            public void onHaveNewMessages() {
                // Sent to Unity with an empty message; the name OnHaveNewMessages must match a
                // method on the Unity object named by the tag.
                UnityPlayer.UnitySendMessage(UNITY_GAMEOBJECT_TAG, "OnHaveNewMessages", "");
            }
        });
    }

    @Override
    protected void sdkLogout() {
        JuheSDK.logout();
    }

    @Override
    protected boolean sdkPay(String payParams) {
        // Missing keys do not fail: optString gives an empty string and optInt gives 0, so only
        // text that is not a JSON object returns false.
        PayInfo payInfo = new PayInfo();
        try {
            JSONObject json = new JSONObject(payParams);
            payInfo.setAmount(json.optString("amount"));
            payInfo.setProductId(json.optString("productId"));
            payInfo.setProductName(json.optString("productName"));
            payInfo.setCpOrderId(json.optString("cpOrderId"));
            payInfo.setRoleId(json.optString("roleId"));
            payInfo.setRoleName(json.optString("roleName"));
            // roleLevel is the one numeric field; a value that is not a number gives 0.
            payInfo.setRoleLevel(json.optInt("roleLevel"));
            payInfo.setServerId(json.optString("serverId"));
            payInfo.setServerName(json.optString("serverName"));
            payInfo.setExtraParam(json.optString("extraParam"));
        } catch (JSONException e) {
            Log.e("zwjzwj", "sdkPay params error " + e);
            // Returns false without calling JuheSDK or either pay callback.
            return false;
        }
        // Captured before the call so both callbacks report the product the game asked to buy.
        final String productId = payInfo.getProductId();
        JuheSDK.pay(this, payInfo, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                sdkPaySuccessCallback(productId);
            }

            @Override
            public void onFailed(int code, String msg) {
                Log.i("zwjzwj", "AppActivity pay failed " + code + " " + msg);
                sdkPayFailCallback(productId);
            }
        });
        // true only means the request was handed to JuheSDK; the outcome comes later through the
        // callbacks.
        return true;
    }

    @Override
    protected void sdkGameStage(int stage) {
        // The stage number is passed on as its decimal text, so 3 becomes "3".
        JuheSDK.gameStage(String.valueOf(stage));
    }

    @Override
    protected void sdkStatisCreateRole(String roleJson) {
        submitRole(roleJson, Constants.SUBMIT_TYPE.CREATE.getValue());
    }

    @Override
    protected void sdkStatisLevelup(String roleJson) {
        submitRole(roleJson, Constants.SUBMIT_TYPE.LEVELUP.getValue());
    }

    @Override
    protected void sdkStatisLogin(String roleJson) {
        submitRole(roleJson, Constants.SUBMIT_TYPE.LOGIN.getValue());
    }

    /**
     * Shared by the three role hooks, which differ only in the submit type. Bad JSON text is
     * logged and nothing is submitted.
     */
    private void submitRole(String roleJson, int type) {
        GameData data = new GameData();
        try {
            JSONObject json = new JSONObject(roleJson);
            data.setRoleId(json.optString("roleId"));
            data.setRoleName(json.optString("roleName"));
            data.setServerId(json.optString("serverId"));
            data.setServerName(json.optString("serverName"));
            data.setRoleLevel(json.optInt("roleLevel"));
            data.setVipLevel(json.optInt("vipLevel"));
            // battlePoint and roleCreateTime are read as long; missing values become 0.
            data.setBattlePoint(json.optLong("battlePoint"));
            data.setRoleCreateTime(json.optLong("roleCreateTime"));
        } catch (JSONException e) {
            Log.e("zwjzwj", "role data error " + e);
            return;
        }
        JuheSDK.submitGameData(data, type);
    }

    @Override
    public void sdkExitGame() {
        JuheSDK.exitGame();
    }

    @Override
    public void sdkSwitchAccount() {
        JuheSDK.switchAccount(this);
    }

    @Override
    public void sdkShowUserCenter() {
        JuheSDK.showUserCenter();
    }

    @Override
    public void sdkShowContact(String username, String phone, String email, String desc) {
        JuheSDK.showContact(username, phone, email, desc);
    }

    @Override
    public void tapTapOpenReview() {
        JuheSDK.tapTapOpenReview();
    }

    @Override
    public int getGameChannelId() {
        // Read from ConfigManager, not from JuheSDK like the other package getters.
        return ConfigManager.instance().getJuheChannel();
    }

    @Override
    public String getAppPackageName() {
        return JuheSDK.getAppPackageName();
    }

    @Override
    public String getAppPackageVersion() {
        return JuheSDK.getAppPackageVersion();
    }

    @Override
    public String getAppPackageBuild() {
        return JuheSDK.getAppPackageBuild();
    }

    // ================================== 生命周期转发 ==================================
    @Override
    protected void onStart() {
        super.onStart();
        JuheSDK.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        JuheSDK.onRestart(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JuheSDK.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JuheSDK.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JuheSDK.onStop(this);
    }

    @Override
    public void onBackPressed() {
        // The base class handles back first, then JuheSDK is told.
        super.onBackPressed();
        JuheSDK.onBackPressed(this);
    }

    @Override
    protected void onDestroy() {
        // Forwarded before super.onDestroy, the reverse of the other callbacks, so JuheSDK sees
        // the activity before the base teardown runs.
        JuheSDK.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        JuheSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever the request code.
        JuheSDK.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JuheSDK.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        JuheSDK.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        JuheSDK.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        JuheSDK.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        JuheSDK.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        JuheSDK.onAttachedToWindow();
    }
}
