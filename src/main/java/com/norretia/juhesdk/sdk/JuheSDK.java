/*
 * Static entry point the game calls. It hands each request to the channel object that SDKLoader
 * loads, and when no channel object can be loaded it either calls the caller's failure callback or
 * does nothing. init first checks that the application class has started, then sets up CommonUtils
 * and may replace the server address with a cached one. It then starts the CDN fetch, initializes
 * the channel and requests an update check. login and initChannel wrap the caller's callback so
 * that numbered stages are reported through LittleApiImp before each result is passed on. The
 * remaining methods forward lifecycle events or read values from CommonUtils.
 */
package com.norretia.juhesdk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brinefen.sdk.IFlashCallback;
import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.common.JUHE_RESULT;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.norretia.juhesdk.middle.manager.LittleApiImp;
import com.norretia.juhesdk.middle.view.CheckUpdateView;
import com.norretia.juhesdk.utils.CommonUtils;
import com.norretia.juhesdk.utils.GetWebUrlFromCDNTool;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.brinefen.sdk.web.WebAPICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK对外接口类
 */
public class JuheSDK {

    /**
     * Log tag used for init's offline warning.
     */
    private final static String TAG = "juhesdk_tag";

    /**
     * 登出
     */
    static public void logout() {
        // getSDK is called twice. Once loading has succeeded it returns the same cached object
        // both times; if loading fails, logout is silently skipped.
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().logout();
        }
    }

    /**
     * 登录
     *
     * @param activity 上下文环境
     */
    static public void login(final Activity activity, final OnLoginCallback cb) {
        // With no loadable channel object, the caller gets INIT_ERROR's code and message at once,
        // and no stage is reported.
        if (SDKLoader.instance().getSDK() == null) {
            cb.onLoginFailed(JUHE_RESULT.INIT_ERROR.code, JUHE_RESULT.INIT_ERROR.msg);
        } else {
            // Stage 200 is reported before the channel login starts. The wrapper below reports 500
            // on success or 400 on failure before forwarding, so each stage report comes before
            // the caller's own callback.
            LittleApiImp.sdkStage(activity, 200, true);
            SDKLoader.instance().getSDK().login(activity, new OnLoginCallback() {
                @Override
                public void onLoginSuccess(String username) {
                    LittleApiImp.sdkStage(activity, 500, true);
                    cb.onLoginSuccess(username);
                }

                @Override
                public void onLoginFailed(int code, String msg) {
                    LittleApiImp.sdkStage(activity, 400, true);
                    cb.onLoginFailed(code, msg);
                }

                // Logout and new-message events pass straight through with no stage report.
                @Override
                public void onLogoutSuccess(String username) {
                    cb.onLogoutSuccess(username);
                }

                @Override
                public void onHaveNewMessages() {
                    cb.onHaveNewMessages();
                }
            });
        }
    }

    /**
     * 初始化
     * @param activity 上下文环境
     * @param cb 结果回调
     */
    static public void init(final Activity activity, final IFlashCallback cb) {
        // An empty Bundle is passed on rather than null, so the channel init always receives a
        // Bundle object.
        init(activity, cb, new Bundle());
    }

    /**
     * 初始化
     * @param activity 上下文环境
     * @param cb 结果回调
     * @param savedInstanceState 传给渠道SDK初始化的Bundle
     */
    static public void init(final Activity activity, final IFlashCallback cb, Bundle savedInstanceState) {
        // 确保juhe Application 运行后，再进行sdk的初始化
        if (!JuHeApplication.hasInJuHeApplication) {
            // Returns before any other step, so CommonUtils is left uninitialized and neither
            // channel init nor the update check runs.
            JuHeToolUtils.juHeToast(activity, "JuHeApplication未启动，初始化失败");
            cb.onFailed(-1, "app init failed");
            return;
        }
        CommonUtils utils = CommonUtils.instance();
        // Initialized with the activity before its network and version queries below are made.
        utils.init(activity);

        if (!utils.isNetWorkActive()) {
            // The offline state is only logged, and init carries on.
            Log.d(TAG, "network is bad 网络已断开，请连接网络");
        }

        //如果从聚合server地址返回的结果中，获取到缓存地址，则用最新的缓存地址。
        String cacheAddress = ConfigManager.instance().getJuheCacheServerUrl();
        // An empty cached address keeps the built-in constant. In debug mode, a non-empty cache
        // overwrites only DEBUG_SERVER_URL and leaves SERVER_URL as it was. Both are static
        // fields, and they are changed before checkUpdate is issued.
        if (cacheAddress.length() > 0) {
            Log.d("juheCacheServerUrl", "Juhe获取的缓存server地址 =  " + cacheAddress);
            if (ConfigManager.instance().getIsDebug()) {
                Constants.DEBUG_SERVER_URL = cacheAddress;
            } else {
                Constants.SERVER_URL = cacheAddress;
            }
        }

        //获取拼接url地址的基础地址
        GetWebUrlFromCDNTool urlFromCDNTool = new GetWebUrlFromCDNTool();
        // Nothing in this method waits for or reads the result of this fetch.
        urlFromCDNTool.beginFetch();

        final int juheChannelId = ConfigManager.instance().getJuheChannel();
        final int appId = ConfigManager.instance().getAppId();
        final String appVersion = utils.getAppVersionName();

        // The channel init result reaches cb alone. The update check below is issued whatever that
        // result is, even when initChannel fails at once because there is no channel object.
        initChannel(activity, cb, savedInstanceState, juheChannelId);

        LittleApiImp.checkUpdate(appId, juheChannelId, appVersion, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    JSONObject dataJsonObject = res.getJSONObject("data");
                    // Any non-zero value shows the dialog, and that value is passed to
                    // setNeedUpdate unchanged.
                    int updateState = dataJsonObject.getInt("need");// 0代表不需要更新
                    if (updateState != 0) {
                        // If "data", "need" or "url" is missing, a JSONException skips the dialog
                        // and is only printed. "content" is optional and falls back to an empty
                        // message.
                        String url = dataJsonObject.getString("url");
                        String message = "";
                        if (dataJsonObject.has("content")) {
                            message = dataJsonObject.getString("content");
                        }
                        CheckUpdateView updateView = new CheckUpdateView(activity, new CheckUpdateCallback() {
                            // Dismissing the dialog through cancel triggers nothing here.
                            @Override
                            public void onCancelClick(String cancelMessage) {
                            }
                        });
                        updateView.setNeedUpdate(updateState);
                        updateView.setDownLoadUrl(url);
                        updateView.setUpdateContent(message);
                        updateView.show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed update check is ignored, and init's outcome is reported through cb only.
            @Override
            public void onFailure(int errorCode, String msg) {

            }
        });
    }

    /**
     * Stage 100 is reported first in both outcomes. Then 102 is reported on success or 101 on
     * failure, and only after that is cb called. A channel SDK missing from the build fails at
     * once, with no stage report.
     */
    private static void initChannel(final Activity activity, final IFlashCallback cb, Bundle savedInstanceState, int juheChannelId) {

        // 渠道35不获取设备唯一标识
        final boolean needUniqueId = juheChannelId != 35;

        // a channel SDK that is not in this build fails init, as it fails pay and getServerState
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(-1007, "初始化失败");
            return;
        }

        SDKLoader.instance().getSDK().init(activity, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                // Example: channel 35 gives needUniqueId false, so the device id is left unset and
                // both stage reports carry false.
                if (needUniqueId) {
                    // The device id is stored before the stages are reported and before the
                    // caller's onSuccess runs.
                    CommonUtils.instance().setDeviceId(CommonUtils.instance().getUniqueID());
                }
                LittleApiImp.sdkStage(activity, 100, needUniqueId);
                LittleApiImp.sdkStage(activity, 102, needUniqueId);
                cb.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String result) {
                LittleApiImp.sdkStage(activity, 100, needUniqueId);
                LittleApiImp.sdkStage(activity, 101, needUniqueId);
                cb.onFailed(code, result);
            }
        }, savedInstanceState);
    }

    /**
     * 支付
     *
     * @param context 上下文环境
     * @param payInfo 支付信息
     * @param cb      回调
     */
    static public void pay(final Context context, final PayInfo payInfo, final IFlashCallback cb) {
        // The pay result comes entirely from the channel object, and no stage is reported here.
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(-1007, "支付失败");
        } else {
            SDKLoader.instance().getSDK().pay(context, payInfo, cb);
        }
    }

    static public void getServerState(final Activity activity, final IFlashCallback cb) {
        // Same missing-channel handling as pay, with its own message.
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(-1007, "获取状态失败");
        } else {
            SDKLoader.instance().getSDK().getServerState(activity, cb);
        }
    }

    /**
     * 上传游戏数据
     *
     * @param data 游戏数据
     * @param type 上传类型
     */
    static public void submitGameData(final GameData data, final int type) {
        // Without a channel object, the game data is dropped with no callback or log.
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().submitGameData(data, type);
        }
    }

    /**
     * 游戏阶段
     *
     * @param stage 游戏当前阶段
     */
    static public void gameStage(final String stage) {
        // The toast appears only when an activity context is known, the channel is 0 and
        // getShowReportToast() returns "1". That value must not be null.
        if (CommonUtils.instance().getActivityContext() != null) {
            // Channel 0 is the only one where the toast can appear.
            if (ConfigManager.instance().getJuheChannel() == 0) {
                //渠道打底时。如果开启了上报成功提示。才给与toast提示
                if (ConfigManager.instance().getShowReportToast().equals("1")) {
                    Toast.makeText(CommonUtils.instance().getActivityContext(), "gameStage埋点" + stage + "成功！", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // The stage is reported whether or not the toast was shown.
        LittleApiImp.gameStage(stage);
    }

    /**
     * 退出游戏
     */
    static public void exitGame() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().exitGame();
        }
    }

    /**
     * This method and the lifecycle forwards after it do nothing when no channel object can be
     * loaded. The channel sees an event only if the host activity calls the matching method from
     * its own callback.
     */
    static public void onStart(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onStart(activity);
        }
    }

    static public void onRestart(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onRestart(activity);
        }
    }

    static public void onPause(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onPause(activity);
        }
    }

    static public void onResume(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onResume(activity);
        }
    }

    static public void onStop(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onStop(activity);
        }
    }

    static public void onBackPressed(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onBackPressed(activity);
        }
    }

    static public void onDestroy(final Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onDestroy(activity);
        }
    }

    static public void onNewIntent(final Intent intent) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onNewIntent(intent);
        }
    }

    static public void onActivityResult(final Activity activity, final int requestCode, final int resultCode,
                                        final Intent data) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    // requestCode 好理解，是你请求申请权限是的请求码 requestCode ，那这里返回来的回调结果里面就包含了这个 requestCode。
    // permissions 是数组形式，返回的结果既然是一个请求码，那么很自然的想到多个请求权限的结果都是归属于同一个请求码的请求中，
    // 这时候如果有多个权限的话就会引入数组的权限，用于标识本次请求都包括哪些权限请求，
    // grantResults 也是个 int 的数组，里面的内容返回的是服从 permissions 内容一一对应的授权结果。
    static public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                                  final int[] grantResults) {
        if (SDKLoader.instance().getSDK() != null) {
            // Both arrays are passed through unchanged, so their entries still pair up by index.
            SDKLoader.instance().getSDK().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    static public void onConfigurationChanged(final Configuration newConfig) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onConfigurationChanged(newConfig);
        }
    }

    static public void finish() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().finish();
        }
    }

    static public void onAttachedToWindow() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onAttachedToWindow();
        }
    }

    static public void onWindowFocusChanged(final boolean hasFocus) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onWindowFocusChanged(hasFocus);
        }
    }

    static public void onSaveInstanceState(Bundle outState) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onSaveInstanceState(outState);
        }
    }

    static public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().onRestoreInstanceState(savedInstanceState);
        }
    }

    static public void showContact(String roleId, String roleName, String serverId, String serverName) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().showContact(roleId, roleName, serverId, serverName);
        }
    }

    static public void showUserCenter() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().showUserCenter();
        }
    }

    static public void switchAccount(Activity activity) {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().switchAccount(activity);
        }
    }

    // 获取oaid值
    static public String getOaid() {
        if (SDKLoader.instance().getSDK() != null) {
            return SDKLoader.instance().getSDK().getOaid();
        }
        // Returns an empty string rather than null when there is no channel object.
        return "";
    }

    // 获取渠道号
    static public String getChannelId() {
        // Read from CommonUtils and does not need a loaded channel object.
        return CommonUtils.instance().getChannelId();
    }


    /**
     * 请使用 getChannelId() 获取渠道标记去传参
     */
    @Deprecated
    static public String getGameChannelId() {
        // Reads a separate CommonUtils value from the one getChannelId returns.
        return CommonUtils.instance().getGameChannelId();
    }

    // 获取聚合SDK版本号
    static public String getJuHeSDKVersion() {
        return CommonUtils.instance().getJuHeSDKVersion();
    }

    // 获取string资源中key对应的值，取不到时返回空串
    static public String getExtrasParameters(Activity activity, String key) {
        String value = "";
        try {
            String packageName = activity.getPackageName();
            // When no string resource has this name, getIdentifier returns 0, and getString(0)
            // throws. The catch below then leaves value as the empty string.
            value = activity.getResources().
                    getString(activity.getResources().getIdentifier(key, "string", packageName));
        } catch (Exception e) {
        }
        return value;
    }

    static public void tapTapOpenReview() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().tapTapOpenReview();
        }
    }

    // 获取apk包的versionName
    static public String getAppPackageVersion() {
        // This getter and the two below return CommonUtils values directly and do not touch the
        // channel object.
        return CommonUtils.instance().getAppVersionName();
    }

    // 获取apk包的versionCode
    static public String getAppPackageBuild() {
        return CommonUtils.instance().getAppVersionCode();
    }

    // 获取apk包的packageName
    static public String getAppPackageName() {
        return CommonUtils.instance().getPackageName();
    }

    //清空webview缓存
    static public void clearWebCache() {
        if (SDKLoader.instance().getSDK() != null) {
            SDKLoader.instance().getSDK().clearWebCache();
        }
    }
}
