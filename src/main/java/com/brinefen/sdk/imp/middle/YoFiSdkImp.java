/*
 * Implements the ISDKApi facade a game calls into. initialize copies resource and manifest
 * settings into the "YoFiSdk" preferences and restores cached server URLs into Constants. It then
 * sets up the AppLog, GDTAction, RichAuth, WXAPIFactory/Tencent and OAID helpers, marks itself
 * initialized and starts an update check. Login, phone binding and the user center open
 * YouFeiWebViewActivity with an urlType extra, while pay creates an order through LittleApiImp and
 * opens WebPayView or ContainerActivity. Other code reaches shared state through the static
 * instance() set by the constructor, so initialize must run before login, pay and the preference
 * getters. After login, heartbeat and querySession poll themselves until a session error ends
 * them, and confirmed paid orders are reported through AppLog, GDTAction or the hidden web view.
 */
package com.brinefen.sdk.imp.middle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.cmic.gen.sdk.view.AuthLoginCallBack;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.rich.oauth.callback.AuthLoginClickListener;
import com.rich.oauth.callback.AuthPageInListener;
import com.rich.oauth.callback.CheckboxCheckedChangeListener;
import com.rich.oauth.callback.CheckboxUnCheckedClickListener;
import com.rich.oauth.callback.InitCallback;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.PressBackListener;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.callback.UnCheckDialogAuthLoginListener;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.AuthConstants;
import com.rich.oauth.util.RichLogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.OnLoginCallback;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.common.WebAPI;
import com.brinefen.sdk.imp.middle.data.GameData;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.imp.middle.taptap.TapTapSingleton;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.interfaces.OnAppStatusListener;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.GetWebUrlFromCDNTool;
import com.brinefen.sdk.utils.ResUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.YofiOaidDemoHelper;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.web.WebResult;
import com.brinefen.sdk.widget.HideWebView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most callbacks in this class go back through the static instance() rather than this, so they act
 * on whichever YoFiSdkImp was constructed last.
 */
public class YoFiSdkImp implements ISDKApi {
    static final String LOG_TAG = "YoFiSdkImp";
    /**
     * Receives foreground and background notices from the lifecycle callbacks registered in
     * onApplicationCreate; showHideWebView points it at the hidden web view and destroyHideWebView
     * clears it.
     */
    private OnAppStatusListener appStatusListener;
    private Handler handler = new Handler();
    /**
     * Opened lazily on the "YoFiSdk" preferences. getAppId, getAppKey, getAppPrivateKey,
     * getAppChannel, getImei, getPackageName and getError read it without the lazy check, so they
     * need initialize (or a cache URL accessor) to have run first.
     */
    private SharedPreferences settings = null;
    /**
     * Restored from the "logout" preference in initialize and set by logout; it is passed as the
     * "isLoginOut" extra to each YouFeiWebViewActivity launch.
     */
    private boolean isLoginOut;
    /**
     * Restored from the "hasLoginSuccess" preference; heartbeat and querySession return at once
     * while it is false, so no polling starts before a login is recorded.
     */
    private boolean hasLoginSuccess;
    /**
     * Filled only when the init-params response contains "isOpenBackH5"; until then it keeps the
     * int default of 0.
     */
    private int isOpenBackH5;
    /**
     * Set only by initializeAnway; once true, a further initialize call just records the new
     * activity and orientation and reshows the float window.
     */
    private boolean initialized = false;
    /**
     * Created lazily by execute with FUNCTION_CODE 4 and dropped by FUNCTION_CODE 5 or by
     * hideFloat when it is showing.
     */
    private FloatDialog floatWindow = null;
    private HideWebView mHideWebView = null;
    private boolean isLandScape;

    /**
     * Sent to the server as "1" or "0" in clientReportOrderToAd.
     */
    private boolean loadHideWebViewSuccess = false;
    /**
     * Assigned by the constructor; instance() returns null until a YoFiSdkImp has been built.
     */
    private static YoFiSdkImp imp;

    /**
     * Set by login and read through getLoginCallback by logout, pay, querySession and other
     * screens; those paths call it without a null check, so login must have stored one first.
     */
    private OnLoginCallback loginCallback = null;
    /**
     * Stored by pay so the payment screens can fetch it through getPayCallback.
     */
    private IFlashCallback payCallback = null;
    /**
     * Stored by bindPhone only when the user has no phone number yet and the binding page has to
     * be opened.
     */
    private IFlashCallback bindCallBack = null;

    private IFlashCallback syOneKeyLoginCallback = null;//运营商一键登录完毕后，原生调用H5的回调
    private IFlashCallback syOneKeyLoginNativeCallJs = null;//原生调用H5方法，接收回调
    /**
     * True from the moment checkUpdate finds a needed update; while true, login parks its
     * arguments in checkUpdateloginActivity and checkUpdateloginCb instead of running, and
     * setIsCheckUpdate replays them.
     */
    private boolean isCheckUpdate = false;
    private boolean isDebug = false;

    private boolean isShowFloatButton = true;
    private boolean isShowGuest = true;
    private boolean isShowTapTap = false;
    private boolean isShowQQ = true;
    private boolean isShowThirdLogin = false;//展示微信登录
    private boolean isShowSyOneKeyLogin = false;//展示运营商一键登录
    /**
     * Outside the public setter, only the RichAuth preLogin success callback sets it, and nothing
     * in this class sets it back to false.
     */
    private boolean isSyPreLoginSuccess = false;//运营商认证sdk预登录结果
    /**
     * Guards doTxOneKeyGetToken against launching a second auth page; it is cleared by the token
     * result callbacks and by the page-in success or failure listeners.
     */
    private boolean isNowOneKeyLogin = false;//是否正在调用一键登录

    /**
     * Read from the YOFI_LOGIN_WITHOUT_ACCOUNT bool resource in initialize; stays false if that
     * resource is missing.
     */
    private boolean isLoginWithoutAccount = false;
    private Activity mainActivity = null;
    /**
     * Session fields set from outside through the setters; an empty accessToken means no session,
     * which makes getPhoneNum, getAge and isTourist return their defaults.
     */
    private String nickname = "";
    private String accessToken = "";
    private String userId = "";
    /**
     * Read from Settings.Secure.ANDROID_ID during initialize.
     */
    private String androidId = "";
    /**
     * Seeded from the cached "YOFI_OAID" preference in initialize and replaced whenever the OAID
     * helper reports a value.
     */
    private String oaid = "";
    private String mac = "";
    private String qqAppId;
    private String wechatAppId;
    private String socketUrl;
    private String uuid;
    /**
     * Last readFlag returned by querySession; 0 triggers onHaveNewMessages on the login callback.
     */
    private int readFlag;
    /**
     * Created in initialize, so addActivity, removeActivity, clearAllActivity and getTopActivity
     * need initialize to have run first.
     */
    private List<Activity> activityList;
    /**
     * Login arguments parked while an update check is pending; setIsCheckUpdate replays and clears
     * them.
     */
    private Activity checkUpdateloginActivity = null;
    private OnLoginCallback checkUpdateloginCb = null;
    /**
     * Created in initThirdLogin only when THIRD_LOGIN_SHOW is true; otherwise both handles stay
     * null.
     */
    public Tencent mTencent;
    public IWXAPI wxApi;
    /**
     * Heartbeat delay in seconds, 30 until a heartbeat response supplies "intervalSecond"; failed
     * heartbeats retry after the last known value.
     */
    private int intervalSecond = 30;
    /**
     * Persisted as "hasUserdOneKeyLogin"; login sets it on its first run whether or not a token
     * fetch was made, so the automatic one-key token fetch in login can happen at most once while
     * the preference survives.
     */
    private boolean hasUserdOneKeyLogin = false;

    /**
     * Number of started minus stopped activities; a move from 0 to 1 counts as entering the
     * foreground and a drop to 0 or below as leaving it.
     */
    private int activityReferences = 0;
    /**
     * Whether the last stopped activity was being recreated for a configuration change, so
     * rotation does not produce a background and foreground pair.
     */
    private boolean isActivityChangingConfigurations = false;
    /**
     * Defaults used until getInitParams supplies values: a 1 second socket heartbeat and a 300
     * second chat poll, the latter multiplied by 1000 in querySession.
     */
    private int wsHeartbeatIntervalSecond = 1;
    private int chatIntervalSecond = 300;

    /**
     * Each construction replaces the static instance, so callers using instance() always see the
     * newest object.
     */
    public YoFiSdkImp() {
        imp = this;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean getLandSpace(){
        return isLandScape;
    }

    /**
     * Appends to the end; getTopActivity treats the last element as the one on screen.
     */
    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * Finishes every tracked activity but leaves them in activityList; entries leave the list only
     * through removeActivity.
     */
    public void clearAllActivity() {
        for (Activity activity : activityList) {
            activity.finish();
        }
    }

    // Get the currently displayed Activity
    public Activity getTopActivity() {
        // With no tracked activities the main activity from initialize is returned, which is null
        // if initialize has not run.
        if (activityList.size() == 0) {
            return mainActivity;
        }
        return activityList.get(activityList.size() - 1);
    }

    public String getAndroidId() {
        return androidId;
    }

    @Override
    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String getAppId() {
        // Returns the value initialize copied from the YOFI_APPID string resource, already
        // trimmed; "" if it was never stored.
        return settings.getString("YOFI_APPID", "");
    }

    @Override
    public String getAppKey() {
        return settings.getString("YOFI_APPKEY", "");
    }

    @Override
    public String getWechatAppId(){
        // Converts a missing WECHAT_APPID resource into "" so initThirdLogin and callers never
        // pass null onward.
        return wechatAppId == null? "":wechatAppId;
    }

    public String getQQAppId(){
        return qqAppId == null? "":qqAppId;
    }

    @Override
    public String getPhoneNum(){
        // The phone number is fetched from UserManager only when a non-empty access token is held;
        // with no session the result is "".
        if (accessToken != null && accessToken.length() > 0) {
            return UserManager.instance().getPhoneNumber();
        }
        return "";
    }

    @Override
    public int getAge(){
        // Same session gate as getPhoneNum: no access token gives 0 instead of asking UserManager.
        if (accessToken != null && accessToken.length() > 0) {
            return UserManager.instance().getAge();
        }
        return 0;
    }

    @Override
    public Boolean isTourist(){
        // Same session gate: no access token gives false.
        if (accessToken != null && accessToken.length() > 0) {
            return UserManager.instance().isTourist();
        }
        return false;
    }

    public Boolean getIsDebug() {
        return isDebug;
    }

    public boolean isShowGuest(){
        return isShowGuest;
    }

    public boolean isShowTapTap(){
        return isShowTapTap;
    }

    public boolean isShowQQ(){
        return isShowQQ;
    }

    public boolean isShowThirdLogin(){
        return isShowThirdLogin;
    }

    public boolean isShowSyOneKeyLogin(){
        return isShowSyOneKeyLogin;
    }

    public boolean isSyPreLoginSuccess(){
        return isSyPreLoginSuccess;
    }

    public Boolean getIsShowFloatButton() {
        return isShowFloatButton;
    }

    @Override
    public String getAppPrivateKey() {
        return settings.getString("YOFI_PRIVATEKEY", "");
    }

    @Override
    public int getAppChannel() {
        // Channel stored from the YOFI_SDK_CHANNEL integer resource; 0 if initialize has not
        // stored one.
        return settings.getInt("YOFI_SDK_CHANNEL", 0);
    }

    @Override
    public String getImei() {
        // Returns the identifier initialize generated with CommonUtils.getUniqueID on the first
        // run and kept under "YOFI_IMEI"; it is reused on later runs.
        return settings.getString("YOFI_IMEI", "");
    }

    public String getPackageName() {
        return settings.getString("YOFI_PACKAGENAME", "");
    }

    public boolean getLoginWithoutAccount() {
        return isLoginWithoutAccount;
    }

    @Override
    public String getModel() {
        return Build.MODEL;
    }

    @Override
    public String getDeviceId() {
        // Goes through instance(), so it reads the newest instance's preferences, which is the
        // same value as getImei on this object in the usual single-instance case.
        return instance().getImei();
    }

    @Override
    public String getOS() {
        return android.os.Build.VERSION.RELEASE;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getCacheWebUrl() {

        // The cache URL accessors open the preferences themselves so they work before initialize
        // reaches that step, but they still need mainActivity set.
        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }
        return settings.getString("cacheWebUrl", "");
    }

    public void setCacheWebUrl(String webUrl) {

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so the URL is on disk when this returns and initialize can
        // load it into Constants on the next start.
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cacheWebUrl", webUrl);
        editor.commit();
    }

    public String getCacheServerUrl() {

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }
        return settings.getString("cacheServerUrl", "");
    }

    public void setCacheServerUrl(String serverUrl) {

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cacheServerUrl", serverUrl);
        editor.commit();
    }

    public String getCacheTaskServerUrl() {

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }
        return settings.getString("cacheTaskServerUrl", "");
    }

    public void setCacheTaskServerUrl(String serverUrl) {

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cacheTaskServerUrl", serverUrl);
        editor.commit();
    }

    public void setIsCheckUpdate(boolean isCheckUpdate) {
        this.isCheckUpdate = isCheckUpdate;
        // The flag is assigned before the replay below so that login sees the new value; with
        // false the parked login runs now.
        Log.d("setIsCheckUpdate","setIsCheckUpdate: "+isCheckUpdate);
        if (checkUpdateloginActivity != null && checkUpdateloginCb != null) {
            login(checkUpdateloginActivity,checkUpdateloginCb);
            checkUpdateloginActivity = null;
            checkUpdateloginCb = null;
        }

    }

    public OnLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginOut(boolean loginOut) {
        isLoginOut = loginOut;
    }

    public boolean isLoginOut() {
        return isLoginOut;
    }

    public void setHasLoginSuccess(boolean has) {
        this.hasLoginSuccess = has;
    }

    public void setSyPreLoginSuccess(boolean result) {
        isSyPreLoginSuccess = result;
    }

    public IFlashCallback getSyOneKeyLoginCallback() {
        return syOneKeyLoginCallback;
    }

    public void setSyOneKeyLoginCallback(IFlashCallback callback) {
        this.syOneKeyLoginCallback = callback;
    }

    public IFlashCallback getSyOneKeyLoginNativeCallJs() {
        return syOneKeyLoginNativeCallJs;
    }

    public void setSyOneKeyLoginNativeCallJs(IFlashCallback callback) {
        this.syOneKeyLoginNativeCallJs = callback;
    }

    public IFlashCallback getBindCallBack() {
        return bindCallBack;
    }

    public IFlashCallback getPayCallback() {
        return payCallback;
    }

    public void setLoginCallback(OnLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Reads any string key from the "YoFiSdk" preferences, returning "" when it is absent.
     */
    public String getError(String tag) {
        return settings.getString(tag, "");
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isLoadHideWebViewSuccess() {
        return loadHideWebViewSuccess;
    }

    public void setLoadHideWebViewSuccess(boolean loadHideWebViewSuccess) {
        this.loadHideWebViewSuccess = loadHideWebViewSuccess;
    }

    @Override
    public void getServerState(Activity mainActivity, final IFlashCallback cb) {
        // The getIdentifier lookups below are outside any try; getIdentifier returns 0 for a
        // missing resource and Resources then throws NotFoundException, so YOFI_SDK_CHANNEL,
        // YOFI_APPID and YOFI_APPKEY must exist.
        CommonUtils.instance().init(mainActivity);
        String packageName = mainActivity.getPackageName();
        String clientVersion = CommonUtils.instance().getAppVersionName(mainActivity);
        int channel = mainActivity.getResources().getInteger(mainActivity.getResources().getIdentifier("YOFI_SDK_CHANNEL", "integer", mainActivity.getPackageName()));
        String appId = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("YOFI_APPID", "string", mainActivity.getPackageName())).trim();
        String appKey = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("YOFI_APPKEY", "string", mainActivity.getPackageName()));
        // Only the package name, channel and version name are sent; the callback is always reached
        // through cb.onSuccess, never onFailed.
        WebAPI.getServerState(packageName, channel, clientVersion, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject ret = new JSONObject();
                try {
                    JSONObject data = result.getJSONObject("data");
                    ret.put("code", 0);
                    // If the response lacks "data" or "state", the exception is logged and cb
                    // receives only {"code":0}.
                    ret.put("state", data.getInt("state"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(ret.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject ret = new JSONObject();
                try {
                    // A failed request is reported to the caller as code 0 with state 0, so the
                    // game carries on as if the server answered normally.
                    ret.put("code", 0); //服务器告诉都正常
                    ret.put("state", 0);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(ret.toString());
            }
        });
    }

    public int getIsOpenBackH5() {
        return isOpenBackH5;
    }

    public int getChatIntervalSecond() {
        return chatIntervalSecond;
    }

    public int getWsHeartbeatIntervalSecond() {
        return wsHeartbeatIntervalSecond;
    }

    public String getSocketUrl() {
        return socketUrl;
    }

    public void getInitParams(final IFlashCallback cb) {
        // Each field is copied only when its key is present, so a partial response keeps the
        // defaults for the rest; e.g. data {"wsUrl":"u"} changes socketUrl and leaves
        // chatIntervalSecond at 300.
        WebAPI.getInitParams(new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");
                    if (data.has("wsUrl")) {
                        socketUrl = data.getString("wsUrl");
                    }

                    if (data.has("wsHeartbeatIntervalSecond")) {
                        wsHeartbeatIntervalSecond = data.getInt("wsHeartbeatIntervalSecond");
                    }

                    if (data.has("chatIntervalSecond")) {
                        chatIntervalSecond = data.getInt("chatIntervalSecond");
                    }

                    if (data.has("isOpenBackH5")) {
                        isOpenBackH5 = data.getInt("isOpenBackH5");
                    }
                    // The caller is told of success only after every present key has been copied.
                    cb.onSuccess("");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                JSONObject ret = new JSONObject();
                try {
                    // A failed init-params request is passed on as success with {"code":0},
                    // leaving all values at their defaults.
                    ret.put("code", 0); //服务器告诉都正常
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cb.onSuccess(ret.toString());
            }
        });
    }

    @Override
    public void initialize(Activity mainActivity, boolean isLandScape, final IFlashCallback cb) {
        // Orientation and activity are recorded before the initialized check, so a repeated call
        // still updates them.
        this.isLandScape = isLandScape;
        this.mainActivity = mainActivity;
        if (initialized) {
            maybeShowFloat();
            return;
        }
        ApplicationInfo info;
        String pkgName = mainActivity.getPackageName();
        Log.d("packageName", pkgName);
        // YOFI_IS_DEBUG manifest meta-data decides below whether cached URLs replace the DEBUG_ or
        // the release fields in Constants; a missing package or meta-data leaves isDebug false.
        try {
            info = mainActivity.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if(info != null && info.metaData != null){
                isDebug = info.metaData.getBoolean("YOFI_IS_DEBUG");
            }
        } catch (Exception e) {}

        if (activityList == null) {
            activityList = new LinkedList<>();
        }

        androidId = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);

        mac = CommonUtils.instance().getMac(mainActivity);

        // Each flag has its own try because a missing bool resource makes getIdentifier return 0
        // and getBoolean throw; the catch leaves the field at its default.
        try {
            isShowFloatButton = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("YOFI_SHOW_FLOAT_BUTTON", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {
        }

        try {
            isShowGuest = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("GUEST_SHOW", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {
        }

        try {
            isLoginWithoutAccount = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("YOFI_LOGIN_WITHOUT_ACCOUNT", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {
        }

        try {
            isShowTapTap = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("TAPTAP_SHOW", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {}

        try {
            isShowThirdLogin = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("THIRD_LOGIN_SHOW", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {}

        try {
            isShowSyOneKeyLogin = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("SY_ONEKEY_LOGIN_SHOW", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {}

        try {
            isShowQQ = mainActivity.getResources().getBoolean(mainActivity.getResources().getIdentifier("IS_SHOW_QQ", "bool", mainActivity.getPackageName()));
        } catch (Exception e) {

        }
        Log.d(LOG_TAG, "isLoginWithoutAccount: "+isLoginWithoutAccount+",isShowGuest:"+isShowGuest);
        Log.d(LOG_TAG, "isShowQQ: "+isShowQQ+",isShowThirdLogin:"+isShowThirdLogin+",isShowSyOneKeyLogin:"+isShowSyOneKeyLogin);

        // Both IDs share one try, so a missing WECHAT_APPID also leaves qqAppId unread; the
        // getters then return "".
        try {
            wechatAppId = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("WECHAT_APPID", "string", mainActivity.getPackageName()));
            qqAppId = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("QQ_APPID", "string", mainActivity.getPackageName()));

            Log.d(LOG_TAG, "wechatAppId: "+wechatAppId+",qqAppId"+qqAppId);
        } catch (Exception e) {}


        // UserManager, the SQL tables and CommonUtils are set up before the network check, because
        // isNetWorkActive and later calls rely on CommonUtils being initialised.
        UserManager.instance().init(mainActivity);

        SQLFunction.initTable(mainActivity);

        CommonUtils.instance().init(mainActivity);

        Log.v(LOG_TAG, "init start");

        // A dead network is only logged; initialization carries on either way.
        if (!CommonUtils.instance().isNetWorkActive()) {
            Log.d(LOG_TAG, "network is bad 网络已断开，请连接网络");
        }

        Log.v(LOG_TAG, "network is good");

        if (settings == null) {
            settings = mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE);
        }



        // Session flags are restored from disk before any login can read them.
        isLoginOut = settings.getBoolean("logout", false);
        hasLoginSuccess = settings.getBoolean("hasLoginSuccess", false);
        hasUserdOneKeyLogin = settings.getBoolean("hasUserdOneKeyLogin", false);

        SharedPreferences.Editor editor = settings.edit();

        String imei = settings.getString("YOFI_IMEI", "");

        // The stable identifier is created only when none is stored, so it stays the same across
        // launches; a null from getUniqueID leaves the key unset.
        if (imei == null || imei.length() <= 0) {

            String uniqueID = CommonUtils.instance().getUniqueID(mainActivity);
            if (uniqueID != null) {
                editor.putString("YOFI_IMEI", uniqueID);
            }
        }

        // Unlike the bool flags, the YOFI_APPID, YOFI_APPKEY and YOFI_SDK_CHANNEL lookups are not
        // wrapped, so a host app missing any of them makes initialize throw. Only the app id is
        // trimmed.
        String appId = mainActivity
                .getResources()
                .getString(
                        mainActivity.getResources().getIdentifier(
                                "YOFI_APPID", "string",
                                mainActivity.getPackageName())).trim();
        editor.putString("YOFI_APPID", appId);
        editor.putString(
                "YOFI_APPKEY",
                mainActivity.getResources().getString(
                        mainActivity.getResources().getIdentifier(
                                "YOFI_APPKEY", "string",
                                mainActivity.getPackageName())));

        int channel = mainActivity.getResources().getInteger(mainActivity.getResources().getIdentifier("YOFI_SDK_CHANNEL", "integer", mainActivity.getPackageName()));
        editor.putInt("YOFI_SDK_CHANNEL", channel);
        editor.putString("YOFI_PACKAGENAME", pkgName);

        // Committed before the cache URLs and the rest of setup read preferences, so getAppChannel
        // below already returns the new channel.
        editor.commit();

        String cacheUrl = getCacheWebUrl();

        // A cached web URL overrides the compiled default for the current mode only; e.g. with
        // isDebug true and a cached value, DEBUG_WEB_DOMAIN_SERVER_URL changes and
        // WEB_DOMAIN_SERVER_URL keeps its default.
        if (cacheUrl.length() > 0) {
            Log.d("cacheUrl", "获取的缓存web地址 =  " + cacheUrl);
            if (getIsDebug()){
                Constants.DEBUG_WEB_DOMAIN_SERVER_URL = cacheUrl;
            } else {
                Constants.WEB_DOMAIN_SERVER_URL = cacheUrl;
            }

        }

        // Same rule for the API server: non-empty cache replaces DEBUG_SERVER_URL or SERVER_URL
        // depending on isDebug.
        String cacheServerUrl = getCacheServerUrl();

        if (cacheServerUrl.length() > 0) {
            Log.d("cacheServerUrl", "获取的缓存server地址 =  " + cacheServerUrl);
            if (getIsDebug()){
                Constants.DEBUG_SERVER_URL = cacheServerUrl;
            } else {
                Constants.SERVER_URL = cacheServerUrl;
            }

        }

        // Same rule for the task server URL.
        String cacheTaskServerUrl = getCacheTaskServerUrl();

        if (cacheTaskServerUrl.length() > 0) {
            Log.d("cacheTaskServerUrl", "获取的缓存TaskServer地址 =  " + cacheTaskServerUrl);

            if (getIsDebug()){
                Constants.DEBUG_TASK_SERVER_URL = cacheTaskServerUrl;
            } else {
                Constants.TASK_SERVER_URL = cacheTaskServerUrl;
            }
        }

        // The fetch is started and not awaited; initialize continues with whatever URLs Constants
        // holds now.
        GetWebUrlFromCDNTool tool = new GetWebUrlFromCDNTool();
        tool.beginFetch();

        String cache_oaid = settings.getString("YOFI_OAID", "");

        // The cached OAID is used at once so it is available before the asynchronous helper below
        // reports a fresh one.
        if (cache_oaid.length()>0){
            instance().setOaid(cache_oaid);
        }

        try {
            // The channel is turned into a string because InitConfig takes it that way; the whole
            // block is in one try so a missing toutiao_id resource skips analytics setup without
            // stopping initialize.
            String app_channel = instance().getAppChannel()+"";
            String toutiaoAppId = mainActivity.getResources().getString(
                    mainActivity.getResources().getIdentifier(
                            "toutiao_id", "string",
                            mainActivity.getPackageName()));
            Log.d(LOG_TAG,"toutiaoAppId =" + toutiaoAppId);

            final InitConfig config = new InitConfig(toutiaoAppId, app_channel);
            config.setUriConfig(0);
            config.setImeiEnable(false);
            config.setAutoTrackEnabled(false);
            AppLog.setEncryptAndCompress(true); // 这行开关建议放在init()之前
            config.setEnablePlay(true);
            config.setLogEnable(false);
            config.setLogger(new ILogger() {
                @Override
                public void log(String msg, Throwable throwable) {
                    Log.d("AppLog------->: ", msg + "");
                }
            });


            // BDConvert is initialised with the AppLog instance before AppLog.init is called with
            // the finished config.
            BDConvert.getInstance().init(mainActivity, AppLog.getInstance());
            AppLog.init(mainActivity, config);
        } catch (Exception ex) {
            Log.d(LOG_TAG,"toutiao init faile" + ex.toString());
        }

        try{
            // A missing tencent_gdt_user_action_setid or tencent_gdt_app_secret_key resource skips
            // GDTAction setup; the exception is only logged.
            String gdt_sid = mainActivity.getResources().getString(
                    mainActivity.getResources().getIdentifier(
                            "tencent_gdt_user_action_setid", "string",
                            mainActivity.getPackageName()));

            String gdt_apk = mainActivity.getResources().getString(
                    mainActivity.getResources().getIdentifier(
                            "tencent_gdt_app_secret_key", "string",
                            mainActivity.getPackageName()));

            Log.d("YoFiSdkImp","tencent_gdt_user_action_setid= " + gdt_sid);

            GDTAction.init(mainActivity, gdt_sid, gdt_apk);
            GDTAction.start();
        }catch(Exception ex){
            Log.d("YoFiSdkImp","tencent_gdt init failed" + ex.toString());
        }


        //运营商初始化
        initTxOneKeyLogin();


        // The OAID helper uses the library name "msaoaidsec", the same native library
        // onApplicationCreate loads, so onApplicationCreate should run before initialize.
        LittleApiImp.deviceModel();

        TapTapSingleton.getInstance().init(mainActivity);

        YofiOaidDemoHelper helper = new YofiOaidDemoHelper(new YofiOaidDemoHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(String oaid) {
                Log.d("oaid","获取到oaid = "+oaid);
                instance().setOaid(oaid);
                // Every reported OAID, even empty, replaces the in-memory value, but only a
                // non-empty one is written to "YOFI_OAID" for the next launch.
                if(oaid != null && oaid.length() > 0){
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("YOFI_OAID", oaid);
                    editor.commit();
                }
            }
        },"msaoaidsec");

        helper.getDeviceIds(mainActivity,true,false,false);

        // Third-party login handles are created after the config flags are read, since
        // initThirdLogin checks isShowThirdLogin.
        initThirdLogin(mainActivity);

        // Marks the SDK initialized and starts the update check; cb.onSuccess then runs
        // synchronously, before the update check, preLogin or OAID results arrive.
        initializeAnway(mainActivity,true);
        cb.onSuccess("");
    }

    /**
     * Runs only when SY_ONEKEY_LOGIN_SHOW is true; then the tx_sy_onekey_appid string resource
     * must exist, because its lookup is outside any try and initialize would throw.
     */
    private void initTxOneKeyLogin(){
        if (isShowSyOneKeyLogin){
            String TxOneKeyLoginAppId = mainActivity.getResources().getString(mainActivity.getResources().getIdentifier("tx_sy_onekey_appid", "string", mainActivity.getPackageName()));
            RichAuth.getInstance().init(mainActivity, TxOneKeyLoginAppId, new InitCallback() {
                @Override
                public void onInitSuccess() {
                    RichLogUtil.e("腾讯闪验登录初始化成功");
                    // A preLogin with an 8000 overtime starts right after RichAuth init; its
                    // callback does nothing, and the outcome is seen only through
                    // isSyPreLoginSuccess.
                    txOneKeyPreLogin(8000,  new IFlashCallback() {
                        @Override
                        public void onSuccess(String result) {
                        }
                        @Override
                        public void onFailed(int code, String error) {
                        }
                    });


                }

                @Override
                public void onInitFailure(String error) {
                    RichLogUtil.e("腾讯闪验登录初始化失败 "+error);
                }
            });
        }
    }

    /**
     * Only the isShowThirdLogin flag is checked; isShowQQ does not affect whether the Tencent
     * instance is created.
     */
    public void initThirdLogin(Activity activity){
        if(!isShowThirdLogin) return;
        String wechatId =  getWechatAppId();
        wxApi = WXAPIFactory.createWXAPI(activity, wechatId);
        // registerApp returns whether registration with the WeChat API succeeded; the result is
        // only logged.
        Boolean result = wxApi.registerApp(wechatId);
        Log.d("wxAppId:",wechatId);
        Log.d("wxReg 微信注册:",result == true? "true":"false");

        String qqAppId =  instance().getQQAppId();
        mTencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        Log.d("qqAppId:",qqAppId);
    }

    private void initializeAnway(Activity mainActivity, boolean first) {
        Log.v(LOG_TAG, "resource init 1");

        // Setting the flag here is what lets login proceed instead of failing at once.
        initialized = true;

        Log.v(LOG_TAG, "resource init success");

        // The update check runs asynchronously; if it finds an update, login calls made after that
        // point are parked until setIsCheckUpdate.
        checkUpdate(mainActivity);
    }

    public String getWebUrl(int funcId) {

        String baseUrl = null;
        // The base URL comes from Constants, which initialize may already have replaced with a
        // cached value.
        if (YoFiSdkImp.instance().getIsDebug()) {
            baseUrl = Constants.DEBUG_WEB_DOMAIN_SERVER_URL;
        } else {
            baseUrl = Constants.WEB_DOMAIN_SERVER_URL;
        }

        String url = null;

        // Known ids map to hash routes: 0 "#/", 1 "#/bind", 2 "#/user", 3 "#/auth", 4 "#/backjob";
        // e.g. base "B" and id 2 give "B#/user". Any other id returns null.
        switch (funcId) {
            case 0:
                url = baseUrl + "#/";
                break;
            case 1:
                url = baseUrl + "#/bind";
                break;
            case 2:
                url = baseUrl + "#/user";
                break;
            case 3:
                url = baseUrl + "#/auth";
                break;
            case 4:
                url = baseUrl + "#/backjob";
                break;
        }

        Log.d("getWebUrl", "sdk地址=" + url);
        return url;
    }

    public static YoFiSdkImp instance() {
        return imp;
    }

    /**
     * Only reshows an existing window; it never creates one, which execute with FUNCTION_CODE 4
     * does.
     */
    public void maybeShowFloat() {
        if (floatWindow != null && !floatWindow.isShowing()) {
            floatWindow.show();
        }
    }

    @Override
    public void destory(Context context) {
        // The float window is dismissed but its reference kept, so maybeShowFloat can show it
        // again later.
        if (floatWindow != null) {
            floatWindow.dismiss();
        }
        TapTapSingleton.getInstance().onDestory();
        destroyHideWebView();
    }

    /**
     * 设置当前配置的是否是横屏
     * @param isLandScape true为横屏
     */
    @Override
    public void setScreenIsLandScape(boolean isLandScape) {
        this.isLandScape = isLandScape;
    }

    @Override
    public void login(Activity mainActivity, OnLoginCallback loginCallback) {

        // While an update check is pending, only the latest activity and callback are kept; an
        // earlier parked pair is overwritten and replayed by setIsCheckUpdate.
        if (isCheckUpdate) {
            this.checkUpdateloginActivity = mainActivity;
            this.checkUpdateloginCb = loginCallback;
            return;
        }

        // Without initialize the callback gets code 64532 and no page opens.
        if (!initialized) {
            loginCallback.onLoginFailed(64532);
            return;
        }

        setLoginCallback(loginCallback);

        // urlType 0 opens the login page; the login callback stored above receives the result.
        Intent intent = new Intent(mainActivity, YouFeiWebViewActivity.class);
        intent.putExtra("isLoginOut", isLoginOut);
        intent.putExtra("urlType", 0);
        mainActivity.startActivity(intent);

        RichLogUtil.e("调用login登录时: 预登录状态="+isSyPreLoginSuccess+",是否使用过一键登录hasUserdOneKeyLogin="+hasUserdOneKeyLogin);
        // The token is fetched automatically only if a preLogin has already succeeded and this is
        // the first login on the install; the token goes to syOneKeyLoginNativeCallJs, which must
        // be registered through its setter to receive it.
        if (isSyPreLoginSuccess && !hasUserdOneKeyLogin){
            txOneKeyGetToken(new IFlashCallback() {
                @Override
                public void onSuccess(String result) {
                    if (syOneKeyLoginNativeCallJs != null){
                        syOneKeyLoginNativeCallJs.onSuccess(result);
                    }
                }
                @Override
                public void onFailed(int code, String error) {
                }
            });
        }

        // Marked on the first login even when no token was fetched; e.g. if preLogin had not
        // finished yet, later logins never try the automatic fetch.
        if (!hasUserdOneKeyLogin){
            hasUserdOneKeyLogin =true;
            // Writes through this.mainActivity from initialize rather than the activity passed in.
            SharedPreferences.Editor editor = this.mainActivity.getSharedPreferences("YoFiSdk",
                    Context.MODE_PRIVATE).edit();
            editor.putBoolean("hasUserdOneKeyLogin", true).commit();
        }
    }

    @Override
    public void logout() {
        // Sends the current access token to the server; local state changes only in the callbacks
        // below.
        logout(accessToken, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                SharedPreferences ss = mainActivity.getSharedPreferences("YoFiSdk",
                        Context.MODE_PRIVATE);
                // Each flag uses its own editor and commit, so both writes are on disk before the
                // screens are torn down.
                ss.edit().putBoolean("logout", true).commit();
                ss.edit().putBoolean("hasLoginSuccess", false).commit();

                // The hidden web view and float window are removed before the game is told, so no
                // overlay outlives the session.
                instance().destroyHideWebView();
                instance().hideFloat();

                instance().setLoginOut(true);
                instance().setHasLoginSuccess(false);

                // The stored login callback is required here; logout before any login leaves it
                // null.
                instance().getLoginCallback().onLogoutSuccess(result);
                UserManager.instance().clearSession();
            }

            @Override
            public void onFailed(int code, String error) {
                // An expired-token error still reports logout to the game, with an empty result,
                // but leaves the local flags and session as they were; other failures are ignored.
                boolean tokenExpired = code == WebResult.TOKEN_ERROR_111.code;
                if (tokenExpired) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("type", "2");
                    } catch (JSONException e) {

                    }
                    instance().getLoginCallback().onLogoutSuccess("");
                }
            }
        });
    }

    public void logout(String accessToken, IFlashCallback cb) {
        LittleApiImp.logout(accessToken, cb);
    }

    /*
     *  生成订单，拉起充值界面
     */
    @Override
    public void pay(final Context context, final PayInfo payInfo, IFlashCallback cb) {
        // Kept so the payment screens can report back through getPayCallback.
        this.payCallback = cb;

        String clientVersion = CommonUtils.instance().getAppVersionName(context);
        // Context must hold a "paying" string resource, and the ToastUtils calls below cast it to
        // Activity, so pay expects an Activity.
        final LoadingDialog dialog = new LoadingDialog(context, context.getResources().getString(context.getResources().getIdentifier("paying", "string", context.getPackageName())));

        dialog.show();

        LittleApiImp.createOrder(accessToken, payInfo, clientVersion, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.v("bicgod", result.toString());

                // The dialog is closed before parsing, so it disappears even when the response is
                // malformed.
                dialog.dismiss();

                try {
                    int code = result.getInt("code");
                    JSONObject data = result.getJSONObject("data");
                    String message = result.getString("msg");

                    // code 0 needs "orderId", "alipayH5" and "isSandbox" in data; a missing key
                    // throws, is logged by the catch below, and no payment page opens.
                    if (code == 0) {
                        String orderId = data.getString("orderId");
                        int alipayH5 = data.getInt("alipayH5");
                        int sandBox = data.getInt("isSandbox");

                        // alipayH5 == 1 sends the user to WebPayView with the order id and amount;
                        // any other value opens ContainerActivity with the pay function code, the
                        // sandbox flag and the PayInfo.
                        if (alipayH5 == 1){
                            //open H5
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            intent.setClass(context, WebPayView.class);
                            bundle.putString("APP_ORDER_ID",orderId);
                            bundle.putString("APP_ORDER_AMOUNT",payInfo.getAmount());
                            bundle.putBoolean("BOTH_H5",true);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_PAY); // 支付
                            bundle.putInt("SANDBOX", sandBox);
                            bundle.putParcelable("PAY_INFO", payInfo);
                            bundle.putString("APP_ORDER_ID",orderId);
                            intent.putExtras(bundle);
                            intent.setClass(context, ContainerActivity.class);
                            context.startActivity(intent);
                        }

                    } else {
                        // An expired token hides the float, shows a toast and reports logout with
                        // {"type":"2"} so the game can return to login.
                        if (code == WebResult.TOKEN_ERROR_111.code) {
                            YoFiSdkImp.instance().hideFloat();
                            ToastUtils.show(mainActivity, "登录过期，请重新登录");

                            JSONObject nodes = new JSONObject();
                            try {
                                nodes.put("type", "2");
                            } catch (JSONException e) {

                            }
                            instance().getLoginCallback().onLogoutSuccess(nodes.toString());
                        } else {
                            ToastUtils.show((Activity) context, message);
                        }
                    }

                } catch (Exception e) {
                    Log.v("bicgod", e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // Network failure only closes the dialog and shows the error; payCallback is not
                // called here.
                dialog.dismiss();
                ToastUtils.show((Activity) context, error);
            }
        });
    }

    @Override
    public void submitGameData(GameData data, int type) {
        // Each SUBMIT_TYPE value goes to its own LittleApiImp call with the current token; any
        // other type is ignored.
        if (type == Constants.SUBMIT_TYPE.CREATE.getValue()) {
            LittleApiImp.createRole(accessToken, data);

        } else if (type == Constants.SUBMIT_TYPE.LOGIN.getValue()) {
            LittleApiImp.roleLogin(accessToken, data);

        } else if (type == Constants.SUBMIT_TYPE.LEVELUP.getValue()) {
            LittleApiImp.roleLevel(accessToken, data);
        }
    }

    @Override
    public void gameStage(int stage) {
        if (mainActivity == null) {
            return;
        }

        int nowStage = UserManager.instance().getGameStage();
        // Stages only move forward: with stored stage 3, a call with 3 or 2 is dropped and a call
        // with 5 is sent and stored as 5.
        if (stage <= nowStage){
            return;
        }

        int appVerCode = CommonUtils.instance().getAppVersionCode(mainActivity);
        String appVerName = CommonUtils.instance().getAppVersionName(mainActivity);
        LittleApiImp.gameStage(stage, String.valueOf(appVerCode), appVerName);

        // Stored right after the request is issued, not after the server confirms it.
        UserManager.instance().setGameStage(stage);
    }
    public void sdkStage(int stage) {
        if (mainActivity == null) {
            return;
        }

        int nowStage = UserManager.instance().getSdkStage();
        // Same forward-only rule as gameStage, but with UserManager's separate sdk stage counter.
        if (stage <= nowStage){
            return;
        }

        int appVerCode = CommonUtils.instance().getAppVersionCode(mainActivity);
        String appVerName = CommonUtils.instance().getAppVersionName(mainActivity);
        LittleApiImp.sdkStage(stage, String.valueOf(appVerCode), appVerName);

        UserManager.instance().setSdkStage(stage);
    }

    public void heartbeat() {
        // No loop starts until a login is recorded; each call that passes this check starts its
        // own chain of delayed calls.
        if (!hasLoginSuccess) {
            return;
        }

        WebAPI.heartbeat(accessToken, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = new JSONObject();
                try {
                    int code = result.getInt("code");
                    String message = result.getString("msg");

                    data = result.getJSONObject("data");
                    // A response without "data" or "intervalSecond" keeps the previous interval;
                    // the reschedule below still runs because it sits outside the try.
                    intervalSecond = data.getInt("intervalSecond");

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // new Handler() binds to the calling thread's Looper, so this callback must run on
                // a thread with one. Example: intervalSecond 45 posts the next heartbeat after
                // 45000 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        instance().heartbeat();
                    }

                }, intervalSecond*1000);

            }

            @Override
            public void onFailure(int code, String error) {
                // An expired token or error 909 ends the loop by logging out; any other failure
                // retries after the last interval.
                if (code == WebResult.TOKEN_ERROR_111.code) {
                    showLogoutAlert("会话已过期，请重新登录。");
                } else if (code == WebResult.LOGIN_ERROR_909.code) {
                    showLogoutAlert(error);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            instance().heartbeat();
                        }
                    }, intervalSecond*1000);
                }
            }
        });
    }

    public void querySession(final String sessionId) {
        // Polls the chat session only after a login is recorded.
        if (!hasLoginSuccess) {
            return;
        }
        WebAPI.querySession(accessToken, sessionId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = new JSONObject();
                try {
                    int code = result.getInt("code");
                    String message = result.getString("msg");
                    data = result.getJSONObject("data");
                    // readFlag is read before the code check, and the reschedule is inside the
                    // try, so a response without "data" ends polling for this session id.
                    readFlag = data.getInt("readFlag");

                    if (code == WebResult.TOKEN_ERROR_111.code) {
                        showLogoutAlert("会话已过期，请重新登录。");
                    } else {
                        // An unread state fires onHaveNewMessages on every poll until the server
                        // reports it read.
                        if (readFlag == 0) {
                            Log.e("readFlag = ", "0");
                            instance().getLoginCallback().onHaveNewMessages();
                        }

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                Log.e("readFlag = ", "1");
                                instance().querySession(sessionId);
                            }
                        }, instance().getChatIntervalSecond() * 1000);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // An expired token ends polling with a logout; other failures retry after the chat
                // interval.
                if (code == WebResult.TOKEN_ERROR_111.code) {
                    showLogoutAlert("会话已过期，请重新登录。");
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            instance().querySession(sessionId);
                        }
                    }, instance().getChatIntervalSecond() * 1000);
                }
            }
        });
    }

    private void showLogoutAlert(String reason) {

        // Tracked activities are finished before the logout request, so the screens close even
        // though logout completes asynchronously.
        instance().clearAllActivity();
        instance().logout();

        ToastUtils.show(mainActivity, reason, 6000);
    }

    public void eventRecord(int payChannel, String eventName, Map<String, Object> bundle) {
        // Only "Complete_Registration" and "Purchase" are handled; other event names do nothing.
        if (eventName.equals("Complete_Registration")) {
            GameReportHelper.onEventRegister("method", true);
            ActionUtils.onRegister("method", true);
        } else if (eventName.equals("Purchase")) {
            // The "amount" entry must be an Integer, since the Object is cast and unboxed to int;
            // clientReportOrderToAd stores it that way.
            int amount = (int) bundle.get("amount");
            // Channel 1 reports the amount unchanged through GameReportHelper; channel 2 reports
            // it times 100 in "CNY" through ActionUtils, e.g. amount 6 becomes 600.
            if (payChannel == 1) {

                GameReportHelper.onEventPurchase(null,
                        null, null,
                        1, null, null, true, amount);
            } else if (payChannel == 2) {
                ActionUtils.onPurchase(null, null, null, 1, null, "CNY", amount * 100, true);
            }
        }
    }

    @Override
    public void bindPhone(Activity activity, final IFlashCallback cb) {
        final String phoneNumber = UserManager.instance().getPhoneNumber();
        // With no phone on record, the callback is kept for the binding page and urlType 1 opens
        // it; if mainActivity is null the callback is stored but nothing opens.
        if ((phoneNumber == null) || (phoneNumber.length() == 0)) {
            bindCallBack = cb;

            Activity mainActivity = instance().getMainActivity();
            if (mainActivity != null) {

                Intent intent = new Intent(mainActivity, YouFeiWebViewActivity.class);
                intent.putExtra("isLoginOut", isLoginOut);
                intent.putExtra("urlType", 1);
                mainActivity.startActivity(intent);
            }

        } else {
            try {
                JSONObject ret = new JSONObject();

                JSONObject data = new JSONObject();
                data.put("phoneNumber", phoneNumber);

                // An already bound phone answers immediately with code "0" as a string and the
                // number under data.phoneNumber.
                ret.put("code", "0");
                ret.put("data", data);

                cb.onSuccess(ret.toString());
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void execute(final Activity activity, final Intent intent, final IFlashCallback cb) {
        // Runs on the UI thread because FloatDialog is a window; the intent must carry extras, and
        // only FUNCTION_CODE 4 and 5 reach the callback.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Bundle bundle = intent.getExtras();
                int function_code = bundle.getInt("FUNCTION_CODE");
                if (function_code == 4) {
                    // Code 4 reuses an existing float window and gives it the new access token; it
                    // is shown only when GRAVITY is non-zero.
                    if (floatWindow == null) {
                        floatWindow = new FloatDialog(activity, 1, 0.55f);
                    }
                    floatWindow.setAccessToken(bundle.getString("ACCESS_TOKEN"));

                    if (bundle.getInt("GRAVITY") != 0) {
                        if (!floatWindow.isShowing())
                            floatWindow.show();
                    }
                    cb.onSuccess("");
                } else if (function_code == 5) {
                    // Code 5 dismisses and drops the window so the next code 4 builds a fresh one.
                    if (floatWindow != null) {
                        if (floatWindow.isShowing()) {
                            floatWindow.dismiss();
                        }
                        floatWindow = null;
                    }
                    cb.onSuccess("");
                }
            }
        });
    }

    public void hideFloat() {
        // Only a showing window is dismissed and dropped; a hidden one keeps its reference and can
        // be reused by execute.
        if (floatWindow != null) {
            if (floatWindow.isShowing()) {
                floatWindow.dismiss();
                floatWindow = null;
            }
        }
    }

    @Override
    public void error(Context context, String error, final IFlashCallback cb) {
        String appId = null;

        ApplicationInfo info;
        String pkgName = context.getPackageName();
        try {
            info = context.getPackageManager()
                    .getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (info == null) {
                Log.v(LOG_TAG, "meta init 2");
            }

            if (info.metaData == null) {
                Log.v(LOG_TAG, "meta init 3");
            } else if (info.metaData.getString("YOFI_APPID") != null) {
                // appId here comes from manifest meta-data, while initialize reads it from a string
                // resource. Without it the report goes without an appId.
                appId = info.metaData.getString("YOFI_APPID").trim();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String deviceName = android.os.Build.MODEL;
        String phoneVersion = android.os.Build.VERSION.RELEASE;
        String phoneModel = android.os.Build.MODEL;

        try {
            JSONObject report = new JSONObject();

            report.put("appId", appId);
            report.put("deviceName", deviceName);
            report.put("phoneVersion", phoneVersion);
            report.put("phoneModel", phoneModel);
            report.put("log", error);
            // Seconds since the epoch, e.g. 1700000000500 ms becomes 1700000000.
            long timestamp = System.currentTimeMillis() / 1000;
            report.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume(Activity mainActivity) {
        // Forwards resume to AppLog and records a START_APP action with GDTAction each time the
        // host activity resumes.
        AppLog.onResume(mainActivity);
        GDTAction.logAction("START_APP");
        // 全面屏开启灵活适配
        NotchScreenManager.getInstance().setDisplayInNotch(mainActivity);
    }

    @Override
    public void onPause(Activity mainActivity) {
        AppLog.onPause(mainActivity);
    }

    private void checkUpdate(final Context context) {
        // Uses the main activity for the version name even though a context is passed in; the
        // context is used only to launch the update screen.
        String version = CommonUtils.instance().getAppVersionName(mainActivity);

        WebAPI.checkUpdate(getAppChannel(), version, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.getJSONObject("data");

                    int need = data.getInt("need");
                    String content = "";

                    // No update needed clears the flag, so login runs normally.
                    if (need == Constants.UPDATE_TYPE.NONE.getValue()) {
                        isCheckUpdate = false;
                        return;
                    }

                    // A needed update must come with "url"; without it the exception is logged,
                    // the flag stays as it was and no screen opens.
                    String url = data.getString("url");

                    // Set before launching the update screen so any login from now on is parked
                    // until setIsCheckUpdate.
                    isCheckUpdate = true;

                    if (data.has("content")) {
                        content = data.getString("content");
                    }

                    int updateType = 0;

                    if (data.has("updateType")) {
                        updateType = data.getInt("updateType");
                    }

                    // updateType 1 opens the TapTap update flow without a download URL; any other
                    // value opens the generic update screen with the URL. Both carry the need type
                    // and optional content.
                    if (updateType == 1) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_TAPTAP_CHECK_UPDATE);
                        bundle.putInt("UPDATE_NEED_TYPE", need);
                        bundle.putString("UPDATE_CONTENT", content);

                        intent.putExtras(bundle);
                        intent.setClass(context, ContainerActivity.class);

                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CHECK_UPDATE);
                        bundle.putInt("UPDATE_NEED_TYPE", need);
                        bundle.putString("DOWNLOAD_URL", url);
                        bundle.putString("UPDATE_CONTENT", content);

                        intent.putExtras(bundle);
                        intent.setClass(context, ContainerActivity.class);

                        context.startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                // A failed check clears the flag so logins are not held back.
                isCheckUpdate = false;
            }
        });
    }

    @Override
    public void showUserCenter() {
        // Opens the user center (urlType 2) only if initialize has set a main activity.
        Activity activity = YoFiSdkImp.instance().getMainActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, YouFeiWebViewActivity.class);
            intent.putExtra("isLoginOut", isLoginOut);
            intent.putExtra("urlType", 2);
            activity.startActivity(intent);
        }
    }

    @Override
    public void showContact(final String roleId, final String roleName, final String serverId, final String serverName) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        bundle.putInt("FUNCTION_CODE", Constants.FUNC_CODE_CHAT);
        // Only non-null role and server fields are put in the bundle, so the chat screen sees
        // absent keys rather than nulls.
        if (roleName != null)
            bundle.putString("roleName", roleName);

        if (serverId != null)
            bundle.putString("serverId", serverId);

        if (roleId != null)
            bundle.putString("roleId", roleId);

        if (serverName != null)
            bundle.putString("serverName", serverName);

        intent.putExtras(bundle);
        // Starts from mainActivity, so initialize must have run.
        intent.setClass(mainActivity, VerticalContainerActivity.class);

        mainActivity.startActivity(intent);
    }

    //*****************************************一键登录******************************************************

    private void txOneKeyPreLogin(Integer overTime, final IFlashCallback preloginCallBack) {
        RichLogUtil.e("开始调用预登录");
        // Debug mode is turned off and the overtime is set before every preLogin; init uses 8000
        // and txOneKeyGetToken uses 3000.
        RichAuth.getInstance().setDebugMode(false);  //关闭debug模式
        RichAuth.getInstance().setOverTime(overTime);
        RichAuth.getInstance().preLogin(mainActivity, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                // Success is recorded before the caller is told; a failure leaves the flag
                // unchanged.
                isSyPreLoginSuccess = true;
                RichLogUtil.e("预登录成功");
                preloginCallBack.onSuccess("");
            }

            @Override
            public void onPreLoginFailure(String error) {
                RichLogUtil.e("预登录失败:" + error);
                preloginCallBack.onFailed(-1,error);
            }
        });
    }

    public void txOneKeyGetToken(final IFlashCallback syOneKeyLoginCallback){

        // Fails at once when one-key login is not configured or mobile data is off, since the
        // carrier flow needs it.
        if (!isShowSyOneKeyLogin){
           syOneKeyLoginCallback.onFailed(-1,"包未配置不支持一键登录");
            return;
        }
        boolean mobileDataEnabled = CommonUtils.isMobileDataEnabled(mainActivity);
        if (!mobileDataEnabled){
            RichLogUtil.e("移动网络开关mobileDataEnabled: "+mobileDataEnabled);
            syOneKeyLoginCallback.onFailed(-1,"移动数据开关未开启");
            return;
        }

        // The result goes to this field, not to the callbacks passed below; doTxOneKeyGetToken
        // reports to whatever the field holds when the token arrives.
        this.syOneKeyLoginCallback = syOneKeyLoginCallback;
        if (!isSyPreLoginSuccess){
            // Without an earlier successful preLogin, one runs first with a 3000 overtime; its
            // failure is passed straight to the caller.
            txOneKeyPreLogin(3000, new IFlashCallback() {
                @Override
                public void onSuccess(String result) {
                    doTxOneKeyGetToken(new IFlashCallback() {
                        @Override
                        public void onSuccess(String result) {
                        }
                        @Override
                        public void onFailed(int code, String error) {
                        }
                    });
                }
                @Override
                public void onFailed(int code, String error) {
                    syOneKeyLoginCallback.onFailed(-1,error);
                }
            });
        }else{
            doTxOneKeyGetToken(new IFlashCallback() {
                @Override
                public void onSuccess(String result) {
                }
                @Override
                public void onFailed(int code, String error) {
                }
            });
        }

    }


    private void doTxOneKeyGetToken(final IFlashCallback callback){
        RichLogUtil.e("开始调用拉起授权页");
        // A repeated request while the page is opening returns silently, and its callback is never
        // called.
        if (isNowOneKeyLogin){
            RichLogUtil.e("重复点击拉起授权页");
            return;
        }
        isNowOneKeyLogin = true;
        // The auth page is launched on the UI thread because the call may arrive from a callback
        // thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RichLogUtil.e("正在拉起授权页");
                RichAuth.getInstance().login(mainActivity,getNotCustomElementBuilder(),  new TokenCallback() {
                    @Override
                    public void onTokenSuccessResult(String token, String carrierName) {
                        RichLogUtil.e("token取号获取成功");
                        isNowOneKeyLogin = false;
                        // The shared field is notified before the per-call callback; both get the
                        // same token or error.
                        syOneKeyLoginCallback.onSuccess(token);
                        callback.onSuccess(token);
                    }

                    @Override
                    public void onTokenFailureResult(String error) {
                        RichLogUtil.e("token取号获取失败："+error);
                        isNowOneKeyLogin = false;
                        syOneKeyLoginCallback.onFailed(-1,error);
                        callback.onFailed(-1,error);
                    }

                });
            }
        });

    }


    private UIConfigBuild getNotCustomElementBuilder(){
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        // Layout, drawable, style and id resources are found by name through ResUtils, so the host
        // app must ship yj_oauth_root_view, yj_login_btn_bg, yj_login_title_layout and
        // syOneKeyLoginDialog.
        builder.setAuthContentView(getContentView(mainActivity,ResUtils.getId( mainActivity, "yj_oauth_root_view", "layout")));
        builder.setStatusBar(0xababab, false);
        builder.setFitsSystemWindows(false);
        builder.setNumberColor(0xff000000);
        builder.setNumberSize(25, true);
        builder.setNumberOffsetX(0);
        builder.setNumberOffsetY(80);
        builder.setLoginBtnBg(ResUtils.getId( mainActivity, "yj_login_btn_bg", "drawable"));
        builder.setLoginBtnText("本机号码一键登录");
        builder.setLoginBtnTextSize(15);
        builder.setLoginBtnTextBold(false);
        builder.setLoginBtnWidth(300);
        builder.setLoginBtnHight(30);
        builder.setLoginBtnTextColor(0xffffffff);
        builder.setLogBtnOffsetY(140);
        builder.setLogBtnMarginLeft(30);
        builder.setLogBtnMarginRight(30);
        // The agreement box starts unchecked, and tapping login while unchecked shows the check
        // tip as a toast.
        builder.setProtocolSelected(false);
        builder.setUnCheckWay(AuthConstants.AUTHUNCHECKWAY_TOAST);
        builder.setCheckTipText("请勾选同意服务条款");
        builder.setProtocol("游戏许可及服务协议","https://sdk.gateway.example/sdk/api/v1/h5/licenseServiceAgreement.html");
        builder.setPrivacyContentText("阅读并同意$$运营商条款$$游戏许可及服务协议");
        builder.setPrivacyBookSymbol(true);
        builder.setPrivacyOffsetY(30);
        builder.setPrivacyOffsetY_B(55);
        builder.setPrivacyMarginLeft(20);
        builder.setPrivacyMarginRight(30);
        builder.setPrivacyTextSize(10);
        builder.setClauseBaseColor(0xffff0000);
        builder.setClauseColor(0xff00ff00);
        builder.setIsGravityCenter(false);
        builder.setCheckBoxLocation(0);
        builder.setCheckBoxImageWidth(12);
        builder.setCheckBoxImageheight(12);
        builder.setPrivacyNavBgColor(0xff0000ff);
        builder.setPrivacyNavTextColor(0xff000000);
        builder.setPrivacyNavTextSize(15);
        builder.setPrivacyNavReturnBackClauseLayoutResID(ResUtils.getId( mainActivity, "yj_login_title_layout", "layout"));
        builder.setClauseStatusColor(0xffffffff);
        // The auth page is a 320 by 300 window; its vertical offset is -20 in landscape and -50 in
        // portrait.
        builder.setAuthPageWindowMode(true).setAuthPageWindowWith(320).setAuthPageWindowHight(300).setAuthPageWindowOffsetX(0).setAuthPageWindowOffsetY(isLandScape?-20:-50).setAuthPageWindowThemeId(ResUtils.getId( mainActivity, "syOneKeyLoginDialog", "style"))
        .setAuthPageWindowBottom(0).setBackButton(false);
        builder.setAutoClosAuthPage(true);
        builder.setAppLanguageType(0);
        builder.setBottomNavigationHidden(true);
        //添加一键登录点击监听回调
        builder.setAuthLoginClickListener(new AuthLoginClickListener() {
            @Override
            public void onLoginClickStart(Context context, JSONObject jsonObject) {
                RichLogUtil.e(getClass().getName(),"点击一键登录开始获取token");
            }

            @Override
            public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                RichLogUtil.e(getClass().getName(),"点击一键登录获取token成功，页面关闭");
            }
        });
        //添加拉起授权页监听回调
        builder.setAuthLoginPageInListener(new AuthPageInListener() {
            @Override
            public void onAuthPageInSuccess(JSONObject jsonObject) {
                // The re-entry guard is released once the page has opened or failed to open, not
                // only after a token result.
                isNowOneKeyLogin = false;
                RichLogUtil.e("initSDK", "拉取授权页成功page in");
            }
            @Override
            public void onAuthPageInFailure(JSONObject jsonObject) {
                isNowOneKeyLogin = false;
                RichLogUtil.e("initSDK", "未进入授权页面");
            }
        });
        //复选框选择监听器
        builder.setOnCheckboxCheckedChange(new CheckboxCheckedChangeListener() {
            @Override
            public void onCheckboxCheckedChange(boolean isChecked) {
                RichLogUtil.e(getClass().getName(),isChecked);
            }
        });
        //复选框未选中点击监听器回调
        builder.setCheckboxUnCheckedClickListener(new CheckboxUnCheckedClickListener() {
            @Override
            public void onCheckboxChecked(Context context, JSONObject jsonObject) {
                RichLogUtil.e(getClass().getName(),jsonObject == null);
            }
        });
        //复选框未选中点击拉起一键登录监听器回调
        builder.setUncheckDialogAuthLoginListener(new UnCheckDialogAuthLoginListener() {
            @Override
            public void onUncheckedAuthLoginListener(Context context, AuthLoginCallBack authLoginCallBack) {
            }
        });
        //返回按钮点击监听器回调
        builder.setOnPressBackListener(new PressBackListener() {
            @Override
            public void onPressBackListener() {
                RichLogUtil.e(getClass().getName(),"返回监听");
            }
        });

        return builder.build();
    }


    private View getContentView(Context context, int layoutResID) {

        // The RelativeLayout is only a parent for inflate to resolve the layout's params; it is
        // not returned.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        relativeLayout.setLayoutParams(layoutParams);

        // The root of the layout must be a RelativeLayout because of the cast, and it must contain
        // cmcc_ouath_navi_return as an ImageView and cmcc_ouath_other_way.
        RelativeLayout oauthRootView = (RelativeLayout) LayoutInflater.from(context).inflate(layoutResID, relativeLayout, false);

        ImageView imageView = oauthRootView.findViewById(ResUtils.getId(mainActivity,"cmcc_ouath_navi_return","id"));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                // Both the return and the other-way buttons only close the auth page; no callback
                // in this class is called from these clicks.
                RichAuth.getInstance().closeOauthPage();
            }
        });

        oauthRootView.findViewById(ResUtils.getId(mainActivity,"cmcc_ouath_other_way","id")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("点击其他登录方式退出页面");
                RichAuth.getInstance().closeOauthPage();
            }
        });


        return oauthRootView;
    }

    //************************************广告通知*************************************************************

    public void getOrderSatusToUpdataToutiao(final String orderId,final String orderAmount) {
        Log.d(LOG_TAG,"调用getOrderSatusToUpdataToutiao");
        LittleApiImp.getOrderStatus(orderId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Log.d(LOG_TAG,"调用getOrderSatusToUpdataToutiao onSuccess: " + result.toString());
                    // A status above 0 counts as paid; the amount string is parsed as a float and
                    // truncated, e.g. "6.99" gives 6.
                    int orderStatus = result.getInt("data");
                    if (orderStatus > 0) {
                        int amount = (int) Float.valueOf(orderAmount).floatValue();
                        Log.d(LOG_TAG,"调用getOrderSatusToUpdataToutiao onSuccess 开始调用clientReportOrderToAd");
                        clientReportOrderToAd(orderId, amount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                Log.d(LOG_TAG,"调用getOrderSatusToUpdataToutiao onFailure: ");
            }
        });
    }

    public void clientReportOrderToAd(final String orderId,final int orderAmount){
        Log.d(LOG_TAG,"调用clientReportOrderToAd");


        // The second argument tells the server, as "1" or "0", whether the hidden web view loaded.
        LittleApiImp.clientReportOrderToAd(accessToken, isLoadHideWebViewSuccess()?"1":"0", orderId, new WebAPICallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    Log.d(LOG_TAG,"调用clientReportOrderToAd onSuccess: "+ result.toString());
                    int code = result.getInt("code");
                    JSONObject data = result.getJSONObject("data");
                    String message = result.getString("msg");
                    if (code == 0) {
                        // The server decides the targets: each flag set to 1 sends a Purchase
                        // event to its channel, and both can fire for one order.
                        int isReportToutiao = data.getInt("isReportToutiao");
                        int isReportTencent = data.getInt("isReportTencent");
                        if (isReportToutiao == 1){
                            Map<String,Object> mapContent = new HashMap<>();
                            // The amount is boxed as Integer, matching the int cast in
                            // eventRecord.
                            mapContent.put( "amount", orderAmount);
                            instance().eventRecord(1, "Purchase", mapContent);

                            LittleApiImp.clientLog("支付成功 上报头条  |orderId："+orderId+" |amount: "+orderAmount,null);
                            Log.d(LOG_TAG,"调用clientReportOrderToAd onSuccess 上报头条 |orderId："+orderId+" |amount: "+orderAmount );
                        }

                        if (isReportTencent == 1){

                            Map<String,Object> mapContent = new HashMap<>();
                            mapContent.put( "amount", orderAmount);
                            instance().eventRecord(2, "Purchase", mapContent);

                            LittleApiImp.clientLog("支付成功 上报腾讯广点通  |orderId："+orderId+" |amount: "+orderAmount,null);
                            Log.d(LOG_TAG,"调用clientReportOrderToAd onSuccess 上报腾讯广点通 |orderId："+orderId+" |amount: "+orderAmount);
                        }

                        // When neither channel is chosen, the hidden web view is told of the
                        // payment instead.
                        if (isReportToutiao == 0 && isReportTencent == 0){
                            Log.d(LOG_TAG,"调用clientReportOrderToAd onSuccess 通知H5上报" );
                            noticeHideWebViewPaySuccess();
                        }
                    }
                } catch (JSONException e) {
                    Log.v("clientReportOrderToAd", e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int code, String error) {
                Log.d(LOG_TAG,"调用clientReportOrderToAd onFailure: ");
            }
        });
    }

    public void noticeHideWebViewPaySuccess(){
        // Does nothing when no hidden web view exists.
        if (mHideWebView != null){
            mHideWebView.paySuccess();
        }
    }

    public void destroyHideWebView(){
        try {

            if (mHideWebView != null){
                // The view is destroyed, removed from the WindowManager and dropped; any exception
                // is only logged.
                WindowManager windowManager = (WindowManager) mainActivity.getSystemService(Context.WINDOW_SERVICE);
                mHideWebView.destroy();
                if(windowManager != null){
                    windowManager.removeView(mHideWebView);
                }
                mHideWebView = null;
            }

            // The listener is cleared whatever it points to, so foreground and background notices
            // stop.
            if (appStatusListener!=null){
                appStatusListener =null;
            }
        } catch (Exception ex) {
            Log.d("destroyHideWebView", "destroyHideWebView: " + ex.toString());
        }

    }

    public void showHideWebView(){
        try {
            // An existing hidden web view is torn down first so only one stays attached.
            if (mHideWebView!= null){
                destroyHideWebView();
            }

            // Loads the "#/backjob" route, and the new view also becomes the app status listener
            // for foreground and background events.
            String webUrl = getWebUrl(4);
            mHideWebView = new HideWebView(mainActivity,webUrl);
            mHideWebView.show();

            setAppStatusListener(mHideWebView);
        } catch (Exception ex) {
            Log.d("showHideWebView", "showHideWebView: " + ex.toString());
        }
    }

    //************************************other********************************************************

    @Override
    public void onApplicationCreate(Application application) {
        // Loads the native library the OAID helper in initialize uses, so it has to run before
        // initialize.
        System.loadLibrary("msaoaidsec");

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Example: A starts (1, foreground), B starts (2), A stops (1), B stops (0,
                // background).
                activityReferences++;
                if (activityReferences == 1 && !isActivityChangingConfigurations) {
                    onAppForeground();
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Captured before the decrement: a rotating activity stops with the flag true, so
                // no background notice is sent, and its recreated copy starts with the flag still
                // true, so no foreground notice either.
                isActivityChangingConfigurations = activity.isChangingConfigurations();
                activityReferences--;
                if (activityReferences <= 0 && !isActivityChangingConfigurations) {
                    onAppBackground();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void setAppStatusListener(OnAppStatusListener appStatusListener) {
        this.appStatusListener = appStatusListener;
    }

    private void onAppForeground() {
        // Notices are dropped when no listener is set, e.g. before showHideWebView or after
        // destroyHideWebView.
        if (appStatusListener != null) appStatusListener.onBecameForeground();
    }

    private void onAppBackground() {
        if (appStatusListener != null) appStatusListener.onBecameBackground();
    }

    @Override
    public void submitName(Activity activity, Intent intent, IFlashCallback cb) {
    }

    @Override
    public void active(String deviceId, String androidId, IFlashCallback cb) {
    }

    @Override
    public void checkFcm(Activity activity, Intent intent, final IFlashCallback cb) {
    }

    @Override
    public void level(String channelId, String roleId, String level, IFlashCallback cb) {
    }

    @Override
    public void createRole(String channelId, String roleId, IFlashCallback cb) {
    }

    @Override
    public void logout(String userId, String roleId, IFlashCallback cb) {
    }

    @Override
    public void openCommunity(Activity activity, Intent intent) {
    }

    @Override
    public void loading(final IFlashCallback cb) {
    }

    @Override
    public String getSDKName() {
        return "YoFiSDK";
    }

    @Override
    public void checkRight(Activity activity) {
    }

    @Override
    public String getVersion() {
        return "2.1.9";
    }
}
