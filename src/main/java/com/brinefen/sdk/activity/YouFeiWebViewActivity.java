/*
 * Hosts the SDK's web login page in a full-screen WebView and bridges it to native code through a
 * JavaScript interface named SDKBridge. onCreate sets up the view and its error handling, and init
 * configures the caching interceptor that every page load goes through, then loads the page chosen
 * by the urlType extra. The page then calls the @JavascriptInterface methods with JSON messages.
 * The third-party logins (phone one-key, TapTap, WeChat, QQ) store the page's callback name in
 * callBack and answer it later through sendToWeb, which injects a javascript: URL on the WebView's
 * thread. The activity closes only when the page calls loginSuccess, logout or closeWebView,
 * because the back key is swallowed.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;

import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.AccessToken;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.cachewebviewlib.CacheType;
import com.brinefen.sdk.cachewebviewlib.WebViewCacheInterceptor;
import com.brinefen.sdk.cachewebviewlib.WebViewCacheInterceptorInst;
import com.brinefen.sdk.cachewebviewlib.config.CacheExtensionConfig;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.common.SQLFunction;
import com.brinefen.sdk.imp.middle.data.Content;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.AndroidBug5497Workaround;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ResUtils;
import com.brinefen.sdk.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;

public class YouFeiWebViewActivity extends YofiBaseActivity {
    private static final String YoFiTAG = "YoFiImpWebvieTag";
    private WebView mWebView;
    /**
     * Name of the page's JavaScript function that waits for the current third-party login result.
     * Each login entry point overwrites it, so with several logins in flight every result goes to
     * the most recently requested callback.
     */
    private String callBack;
    private BaseUiListener mUiListener;
    private WeChatBroadcastReceiver receiver;
    /**
     * Selects which web URL YoFiSdkImp.getWebUrl returns; it is read from the urlType extra and
     * defaults to 0.
     */
    private int mUrlType = 0;
    /**
     * WeChat authorization codes already forwarded by this activity instance, so a repeated
     * broadcast carrying the same code reaches the page only once.
     */
    private Set<String> codeSet = new HashSet<>();
    /**
     * Set by onReceivedHttpError and consumed by onPageFinished. The error dialog waits until the
     * failed page has loaded, so that its document title can appear in the message.
     */
    private boolean isURLOnReceivedHttpError = false;
    /**
     * Last HTTP status of 400 or more seen for the main login URL; it stays -1 until one occurs.
     */
    private int httpErrorCode = -1;

    private boolean isLoginOut;
    /**
     * Kept so that onDestroy can tell whether the callback registered with YoFiSdkImp is still
     * this instance's own.
     */
    private IFlashCallback oneKeyLoginCallJs;

    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView below, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The WeChat receiver and the QQ listener exist only when third-party login is enabled.
        // Otherwise receiver and mUiListener stay null, which onDestroy and onActivityResult check
        // for.
        if (YoFiSdkImp.instance().isShowThirdLogin()) {
            receiver = new WeChatBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("WECHAT_BROADCAST");
            // only this app's WXEntryActivity sends the WeChat code
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
            mUiListener = new BaseUiListener();
        }

        // The layout and the view id are resolved by name at runtime through ResUtils rather than
        // through generated R constants.
        setContentView(ResUtils.getId(this, "yofi_webview", "layout"));
        AndroidBug5497Workaround.assistActivity(this);
        NotchScreenManager.getInstance().setDisplayInNotch(this); // 全面屏适配
        // Forwarded to the page as yofiLogout by getHeader.
        isLoginOut = getIntent().getBooleanExtra("isLoginOut", false);
        Log.d("isLoginOut", "" + isLoginOut);
        mUrlType = getIntent().getIntExtra("urlType", 0);
        mWebView = findViewById(ResUtils.getId(this, "wv", "id"));
        mWebView.setBackgroundColor(Color.TRANSPARENT);//设置背景色
        mWebView.getBackground().setAlpha(0);//设置填充透明度 范围：0-255
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);//允许自动播放
        // Cache, history and form data of the WebView are dropped before anything loads, so each
        // opening starts fresh. The interceptor keeps its own file cache separately.
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.d(YoFiTAG, "setWebViewClient onPageFinished url =" + url);
                // Only a pending HTTP error for the exact login URL triggers the dialog. A
                // finished page with any other URL leaves the flag set until the login URL
                // finishes again.
                if (isURLOnReceivedHttpError) {
                    if (url.equals(getWebUrl())) {
                        isURLOnReceivedHttpError = false;
                        // evaluateJavascript delivers the title as a JSON value, so it arrives
                        // quoted, for example "404 Not Found" with its quotes, and is shown that
                        // way. Loading about:blank afterwards replaces the server's error page
                        // behind the dialog.
                        mWebView.evaluateJavascript("(function() { return document.title; })();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                //网页标题
                                String title = value;
                                Log.d(YoFiTAG, "error Page Title: " + title);
                                showErrorDialog("登录加载失败，code: " + httpErrorCode + "，msg：" + title);
                                //跳转到空白页
                                mWebView.loadUrl("about:blank");
                            }
                        });
                    }
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // another site's page would get the bridge and the account data: it opens outside the app
                if (!CommonUtils.instance().isSameOrigin(url, getWebUrl())) {
                    // Such URLs go to whatever app handles ACTION_VIEW. With none installed the
                    // link is only logged, and it is still not loaded in the WebView.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Log.d(YoFiTAG, "no app opens " + url);
                    }
                    return true;
                }
                // Same-origin navigations are loaded through the cache interceptor instead of by
                // the WebView itself, which is why both branches return true.
                WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView, url);
                return true;
            }

            //Android Lollipop 以上回调此方法
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
                // Every request, including sub-resources, passes through the interceptor, which
                // may answer it from its file cache. When the returned response is null, the
                // WebView fetches the resource itself.
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(webResourceRequest);
            }

            //Android Lollipop以下 通过 url 拦截
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Network-level failures such as no connection or a timeout are reported here and
                // shown at once, unlike HTTP status errors. This happens only for the top-level
                // load of the exact login URL; failing images, scripts or other URLs are ignored.
                if (request.isForMainFrame()) {
                    if (request.getUrl().toString().equals(getWebUrl())) {
                        Log.d(YoFiTAG, "onReceivedError code= " + error.getErrorCode() + " msg=" + error.getDescription());
                        showErrorDialog("登录加载失败，code=" + error.getErrorCode() + "，msg=" + error.getDescription());
                        view.loadUrl("about:blank");
                    }
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);

                // HTTP errors only set a flag, and the dialog is deferred to onPageFinished.
                // Example: the login URL answering 503 sets httpErrorCode to 503, and once the
                // error page finishes the dialog shows code 503 with that page's title. A status
                // below 400 or a null response changes nothing.
                if (request.isForMainFrame()) {
                    if (request.getUrl().toString().equals(getWebUrl())) {
                        if (errorResponse != null) {
                            int statusCode = errorResponse.getStatusCode();
                            Log.d(YoFiTAG, "onReceivedHttpError statusCode=" + statusCode);
                            if (statusCode >= 400) {
                                //标志加载错误，加载完成之后弹窗
                                isURLOnReceivedHttpError = true;
                                httpErrorCode = statusCode;
                            }
                        }
                    }
                }
            }
        });
        // Settings, the bridge and the interceptor are set up after the client is attached, so the
        // first load already reports errors to the handlers above.
        init();
    }

    @SuppressLint("JavascriptInterface")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void init() {
        // The bridge object is this activity itself, so every @JavascriptInterface method below
        // can be called from the page as SDKBridge.methodName(json).
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        //打开页面时， 自适应屏幕：
        webSettings.setSupportZoom(true);        //支持缩放，默认为true。是下面那个的前提。
        webSettings.setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSettings.setUseWideViewPort(true); //扩大比例的缩放
        webSettings.setSupportMultipleWindows(false);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        String appCachePath = getDir("appcache", MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE)
                .getPath());
        // The WebView's own HTTP cache is bypassed, and resource caching is left to the
        // interceptor configured next.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.addJavascriptInterface(this, "SDKBridge");

        // The interceptor caches into a directory under the app cache dir, with 30-second connect
        // and read timeouts and CacheType.FORCE. The extension config below adds file suffixes to
        // its list.
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(this);
        builder.isAssetsSuffixMod(false);
        builder.setDebug(false);
        // 可设置缓存文件目录
        builder.setCachePath(new File(this.getCacheDir(), "cache_path_name"))
                .setCacheSize(Integer.MIN_VALUE)
                .setConnectTimeoutSecond(30)
                .setReadTimeoutSecond(30)
                .setCacheType(CacheType.FORCE)
                .setCatchControl(new CacheControl.Builder().noStore().maxStale(20, TimeUnit.SECONDS).build());

        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        cacheExtensionConfig.addExtension("json")
                .addExtension("wave")
                .addExtension("ttf")
                .addExtension("bin")
                .addExtension("atlas")
                .addExtension("mp3")
                .addExtension("ogg")
                .addExtension("zip")
                .addExtension("mem");
        builder.setAssetsDir("");
        builder.setCacheExtensionConfig(cacheExtensionConfig);
        // The singleton must be initialised before loadUrl or interceptRequest are used, because
        // the client callbacks above and the first load below all go through it.
        WebViewCacheInterceptorInst.getInstance().init(builder);
        WebViewCacheInterceptorInst.getInstance().initAssetsData();

        String url = getWebUrl();
        Log.v("开始加载YofiSdk地址：", url);
        // The first page load goes through the interceptor, like the in-app navigations in
        // shouldOverrideUrlLoading.
        WebViewCacheInterceptorInst.getInstance().loadUrl(mWebView, url);

        // Cache pruning runs on a plain background thread, once per activity creation, so listing
        // and deleting files stays off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                scanAndDeleteCacheFile();
            }
        }).start();

        // Registers a callback that YoFiSdkImp can fire to push a phone login result into the page
        // as window.doPhoneLogin('msg'), with the message placed between single quotes as
        // received. Failures are ignored, and the field copy lets onDestroy unregister only its
        // own callback.
        YoFiSdkImp.instance().setSyOneKeyLoginNativeCallJs(oneKeyLoginCallJs = new IFlashCallback() {
            @Override
            public void onSuccess(final String msg) {
                try {
                    final String jsMsg = String.format("javascript:window.doPhoneLogin('" + msg + "')");

                    // WebView methods must run on its UI thread, and post guarantees that whatever
                    // thread the SDK calls back on.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(YoFiTAG, "一键登录主动回调js=" + jsMsg);
                            mWebView.loadUrl(jsMsg);
                        }
                    });

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }


    /**
     * 获取远程web的url
     */
    private String getWebUrl() {
        Log.d(YoFiTAG, "开始获取sdk地址");
        // The address is derived fresh from mUrlType on every call, so the error handlers, the
        // retry button and the first load all compare against and load the same URL.
        return YoFiSdkImp.instance().getWebUrl(mUrlType);
    }

    /**
     * Deletes interceptor cache files last modified more than 30 days ago (30*24*60*60 = 2,592,000
     * seconds). Example: a file touched 31 days ago is 2,678,400 seconds old and is deleted, while
     * one touched 29 days ago is kept. Only top-level entries are checked, and a null listing,
     * from a missing or unreadable directory, is skipped.
     */
    private void scanAndDeleteCacheFile() {
        long nowSeconds = System.currentTimeMillis() / 1000;
        File cachePath = WebViewCacheInterceptorInst.getInstance().getCachePath();
        File[] files = new File(cachePath.getAbsolutePath()).listFiles();
        if (files != null) {
            for (File file : files) {
                long modifySecond = file.lastModified() / 1000;
                if (nowSeconds - modifySecond > 30 * 24 * 60 * 60) {
                    file.delete();
                }
            }
        }
    }

    /**
     * The dialog style is looked up by name at runtime. If the style is absent, getIdentifier
     * returns 0 and the builder falls back to the default alert dialog theme. The dialog cannot be
     * cancelled, so retrying is the only way on.
     */
    private void showErrorDialog(String msg) {
        new AlertDialog.Builder(YouFeiWebViewActivity.this, getResources().getIdentifier("YoFi_Web_HttpError_Dialog", "style", getPackageName())
        )
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Retry clears both the interceptor cache and the WebView cache, so the
                        // failed copy cannot be served again. It then loads the URL directly on
                        // the WebView rather than through the interceptor.
                        WebViewCacheInterceptorInst.getInstance().clearCache();
                        mWebView.clearCache(true);
                        mWebView.loadUrl(getWebUrl());
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Answers the page's request for launch data. It builds one object holding app identifiers,
     * login-option flags, device and version data and the guest credentials, then calls
     * callback(0, object) on the WebView's thread. Malformed JSON or a missing callback key
     * throws, and nothing is sent.
     */
    @JavascriptInterface
    public void getHeader(final String msg) {
        String loginName = CommonUtils.instance().getUniqueID(this);
        String loginPsd = CommonUtils.instance().md5(loginName);
        String phoneDeviceId = CommonUtils.instance().getUniqueID(this);
        String mac = CommonUtils.instance().getMac(this);
        int guestLoginType = 8;
        // A stored tourist account overrides the device-derived guest credentials. Example: with
        // no stored tourist user, the page gets the unique ID as the name, its md5 as the password
        // and guestLoginType 8. With one stored, it gets the stored name and password and
        // guestLoginType 0.
        String touristUser = UserManager.instance().getTouristUser();
        String touristPassword = UserManager.instance().getTouristPassword();
        if (!TextUtils.isEmpty(touristUser)) {
            loginName = touristUser;
            loginPsd = touristPassword;
            guestLoginType = 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sCallBack = jsonObject.getString("callback");
            JSONObject object = new JSONObject();
            object.put("clientId", YoFiSdkImp.instance().getAppId());
            object.put("appKey", YoFiSdkImp.instance().getAppKey());
            object.put("isShowGuest", YoFiSdkImp.instance().isShowGuest());
            object.put("isShowTaptap", YoFiSdkImp.instance().isShowTapTap());
            object.put("isShowQQ", YoFiSdkImp.instance().isShowQQ());
            object.put("isShowSyOneKeyLogin", YoFiSdkImp.instance().isShowSyOneKeyLogin());
            object.put("isShowThirdLogin", YoFiSdkImp.instance().isShowThirdLogin());
            object.put("yofiSystem", "1");
            object.put("yofiSystemVersion", Build.VERSION.RELEASE);
            object.put("yofiSdkVersion", "2.1.9");
            object.put("yofiVersion", CommonUtils.instance().getAppVersionName(this));
            object.put("yofiDeviceId", phoneDeviceId);
            object.put("yofiMac", mac);
            object.put("yofiAndroidId", phoneDeviceId);
            object.put("yofiChannelId", YoFiSdkImp.instance().getAppChannel());
            object.put("yofiOaid", YoFiSdkImp.instance().getOaid());
            object.put("yofiPackageName", this.getPackageName());
            object.put("yofiLogout", isLoginOut);
            object.put("loginWithoutAccount", YoFiSdkImp.instance().getLoginWithoutAccount());
            object.put("guestLoginName", loginName); // 游客账号
            object.put("guestLoginPassword", loginPsd); //游客密码
            object.put("guestLoginType", guestLoginType); //游客类型
            // The debug flag chooses between the debug and release server addresses.
            object.put("baseUrl", YoFiSdkImp.instance().getIsDebug() ? Constants.DEBUG_SERVER_URL : Constants.SERVER_URL);

            // Produces for example javascript:onHeader(0,{...}), with the callback name and the
            // JSON text inserted directly into the script.
            final String jsMsg = String.format("javascript:%s(%d,%s)", sCallBack, 0, object.toString());
            Log.d("YouFeiWebViewActivity", "getHeader: ====" + sCallBack);
            if (!TextUtils.isEmpty(sCallBack)) {
                // JavascriptInterface methods run on a WebView background thread, not the UI
                // thread, so the script is posted to the WebView.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(jsMsg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed both here and in dispatchKeyEvent, and onBackPressed is empty, so the
        // back key never leaves the page. The page must call loginSuccess, logout or closeWebView
        // instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Notch display is reapplied on every resume, not only in onCreate.
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only when onCreate registered it.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // The one-key callback is cleared only while it is still this instance's. If another
        // instance has since registered its own, that one is left in place.
        if (YoFiSdkImp.instance().getSyOneKeyLoginNativeCallJs() == oneKeyLoginCallJs) {
            YoFiSdkImp.instance().setSyOneKeyLoginNativeCallJs(null);
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 退出登录，清楚本地缓存，执行退出回调等操作
     */
    @JavascriptInterface
    public void logout(final String msg) {
        // Only a message whose method field is logout acts; any other name, or malformed JSON,
        // returns silently.
        final String name = "logout";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sName = jsonObject.getString("method");
            if (!sName.equals(name)) {
                return;
            }
            // The logout steps run on the UI thread in this order: persisted flags, then the float
            // button and hidden WebView teardown, then in-memory login state, then the app's
            // logout callback, then the user session, and finally closing this activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final SharedPreferences sharedPreferences = getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
                    // Two separate edits, each committed synchronously, write logout=true and
                    // hasLoginSuccess=false to the YoFiSdk preferences; loginSuccess writes the
                    // opposite pair.
                    sharedPreferences.edit().putBoolean("logout", true).commit();
                    sharedPreferences.edit().putBoolean("hasLoginSuccess", false).commit();
                    YoFiSdkImp.instance().hideFloat(); //隐藏浮标
                    YoFiSdkImp.instance().destroyHideWebView(); // 删除webview
                    YoFiSdkImp.instance().setLoginOut(true);
                    YoFiSdkImp.instance().setHasLoginSuccess(false);
                    YoFiSdkImp.instance().getLoginCallback().onLogoutSuccess(""); // 退出回调

                    UserManager.instance().clearSession();
                    finish();
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * 绑定手机号成功
     */
    @JavascriptInterface
    public void bindSuccess(String msg) {
        // A message with method bindSuccess stores param.phone and notifies the bind callback with
        // an empty string, still on the bridge thread. A missing param or phone throws
        // JSONException, which is only printed, so the callback is not called.
        String name = "bindSuccess";

        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sName = jsonObject.getString("method");
            JSONObject param = jsonObject.getJSONObject("param");
            if (sName.equals(name)) {
                String phone = param.getString("phone");
                UserManager.instance().setPhoneNumber(phone);
                YoFiSdkImp.instance().getBindCallBack().onSuccess("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @JavascriptInterface
    public void closeWebView(String msg) {
        // finish must run on the UI thread, hence runOnUiThread. Any other method name is ignored.
        String name = "closeWebView";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sName = jsonObject.getString("method");
            if (sName.equals(name)) {
                YouFeiWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YouFeiWebViewActivity.this.finish();
                    }
                });

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void loginSuccess(String msg) {
        // Takes the login result reported by the page and stores it in YoFiSdkImp, UserManager,
        // the YoFiSdk preferences and SQLFunction. Then, on the UI thread, it reports stages,
        // notifies the app's login callback, requests init params and closes. A method name other
        // than loginSuccess reports onLoginFailed(-1) instead. A message without a param object
        // throws before the method check and fires no callback at all.
        String name = "loginSuccess";
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sName = jsonObject.getString("method");
            JSONObject param = jsonObject.getJSONObject("param");
            if (sName.equals(name)) {
                Log.d("loginSuccess", "js调用登录成功");
                // Every param field is optional. The defaults are a guest login (loginType 0),
                // empty strings, isRegGame 0 and isAuthentication true.
                int loginType = 0; // 0 游客
                if (param.has("loginType")) {
                    loginType = param.getInt("loginType");
                }
                String userId = "";
                if (param.has("userId")) {
                    userId = param.getString("userId");
                }
                String uuid = "";
                if (param.has("uuid")) {
                    uuid = param.getString("uuid");
                }
                String phone = "";
                if (param.has("phone")) {
                    phone = param.getString("phone");
                }
                String age = "";
                if (param.has("age")) {
                    age = param.getString("age");
                }
                String nickname = "";
                if (param.has("nickname")) {
                    nickname = param.getString("nickname");
                }
                String accessToken = "";
                if (param.has("accessToken")) {
                    accessToken = param.getString("accessToken");
                }
                int isRegGame = 0;
                if (param.has("isRegGame")) {
                    isRegGame = param.getInt("isRegGame");
                }
                boolean isAuthen = true;
                if (param.has("isAuthentication")) {
                    isAuthen = param.getBoolean("isAuthentication");
                }

                YoFiSdkImp.instance().setNickname(nickname);
                YoFiSdkImp.instance().setUserId(userId);
                YoFiSdkImp.instance().setUuid(uuid);
                YoFiSdkImp.instance().setAccessToken(accessToken);
                YoFiSdkImp.instance().setLoginOut(false);
                YoFiSdkImp.instance().setHasLoginSuccess(true);
                YoFiSdkImp.instance().heartbeat();
                UserManager.instance().setPhoneNumber(phone);
                // A non-numeric age such as "abc" throws NumberFormatException after the setters
                // above have already run. The preferences, the SQLFunction update, the callbacks
                // and finish are then all skipped.
                if (!TextUtils.isEmpty(age)) {
                    UserManager.instance().setAge(Integer.parseInt(age));
                }
                // Only loginType 0 counts as a tourist; any other value is treated as a registered
                // account.
                UserManager.instance().setTourist(loginType == 0);
                UserManager.instance().setAuthen(isAuthen);

                SharedPreferences sharedPreferences = getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("logout", false).commit();
                sharedPreferences.edit().putBoolean("hasLoginSuccess", true).commit();

                // SQLFunction.content is shared static state. An existing one only gets its id
                // refreshed; otherwise a new Content is created with that id.
                if (SQLFunction.content != null) {
                    long id = SQLFunction.getContentId(this);
                    SQLFunction.content.setId(id);
                } else {
                    SQLFunction.content = new Content(SQLFunction.getContentId(this));
                }

                SQLFunction.getMaxMsgId(this);
                // The app receives for example
                // {"code":0,"accessToken":"t","msg":"ok","isGuest":true,"uuid":"u"}, where isGuest
                // is true exactly when loginType is 0.
                JSONObject object = new JSONObject();
                object.put("code", 0);
                object.put("accessToken", accessToken);
                object.put("msg", "ok");
                if (loginType == 0) {
                    object.put("isGuest", true);
                } else {
                    object.put("isGuest", false);
                }
                object.put("uuid", uuid);
                // Copies that the anonymous runnable can capture, since nickname and the other
                // locals were reassigned and are not effectively final.
                int tempIsRegGame = isRegGame;
                String tempNickname = nickname;
                String id = userId;
                String token = accessToken;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // isRegGame 1 marks a new registration and reports stage 20 plus a
                        // Complete_Registration event; any other value reports stage 30. Stage 80
                        // follows the login callback in both cases.
                        if (tempIsRegGame == 1) {
                            // 注册成功
                            YoFiSdkImp.instance().sdkStage(20);
                            HashMap<String, Object> map = new HashMap<>();
                            YoFiSdkImp.instance().eventRecord(-1, "Complete_Registration", map);
                        } else {
                            //登录成功
                            YoFiSdkImp.instance().sdkStage(30);
                        }
                        // The welcome toast is shown on the game's main activity, because this
                        // activity finishes right after.
                        ToastUtils.showToast(YoFiSdkImp.instance().getMainActivity(), "欢迎归来," + tempNickname);
                        YoFiSdkImp.instance().getLoginCallback().onLoginSuccess(object.toString()); // 登录回调
                        YoFiSdkImp.instance().sdkStage(80);


                        // 查询会话
                        YoFiSdkImp.instance().getInitParams(new IFlashCallback() {
                            // Only after the init params arrive is the session queried for the
                            // user id. When getIsOpenBackH5 is 1, the hidden WebView is also
                            // shown. A failure skips both.
                            @Override
                            public void onSuccess(String msg) {
                                YoFiSdkImp.instance().querySession(id);
                                if (YoFiSdkImp.instance().getIsOpenBackH5() == 1) {
                                    YoFiSdkImp.instance().showHideWebView();
                                }
                            }

                            @Override
                            public void onFailed(int code, String msg) {

                            }
                        });

                        // The float button is requested and the activity is closed right away;
                        // neither step waits for getInitParams.
                        showFloatButton(token);
                        finish();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        YoFiSdkImp.instance().getLoginCallback().onLoginFailed(-1);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks YoFiSDK.execute, on the game's main activity, to show the float button, passing
     * FUNCTION_CODE 4, GRAVITY 7 and the access token. Nothing happens when there is no main
     * activity or the show flag is false, and the result is ignored.
     */
    private void showFloatButton(String accessToken) {
        Boolean isShow = YoFiSdkImp.instance().getIsShowFloatButton();
        Activity activity = YoFiSdkImp.instance().getMainActivity();
        if (activity != null && isShow) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("FUNCTION_CODE", 4);
            bundle.putString("ACCESS_TOKEN", accessToken);
            bundle.putInt("GRAVITY", 7);
            intent.putExtras(bundle);
            YoFiSDK.execute(activity, intent, new IFlashCallback() {
                @Override
                public void onSuccess(String msg) {
                }

                @Override
                public void onFailed(int code, String msg) {

                }
            });
        }
    }


    /**
     * 本地手机号登录
     */
    @JavascriptInterface
    public void localPhoneLogin(String msg) {
        // Saves the callback name, then asks YoFiSdkImp for a one-key token. Success reaches the
        // page through sendToWeb as callback(0,{"code":token}), and failure as
        // callback(1,{"errorMsg":msg}) on the same callback. Malformed JSON or a missing callback
        // key does nothing.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            callBack = jsonObject.getString("callback");
            YoFiSdkImp.instance().txOneKeyGetToken(new IFlashCallback() {
                @Override
                public void onSuccess(String msg) {
                    sendToWeb(msg);
                }

                @Override
                public void onFailed(int code, String msg) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("errorMsg", msg);
                        final String jsMsg = String.format("javascript:%s(%d,%s)", callBack, 1, object.toString());
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl(jsMsg);
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * tapTap登录
     */
    @JavascriptInterface
    public void taptapLogin(String msg) {
        // Saves the callback name and starts the TapTap login; a parse error stops before the
        // login begins.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            callBack = jsonObject.getString("callback");
            tapTapLogin();
        } catch (Exception e) {
        }
    }

    /**
     * Requests only the public_profile scope. On success the page gets callback(0,{"code":...}),
     * where code is itself a JSON string holding kid and mac_key. A failure calls the app's
     * onLoginFailed(-1) without telling the page, and a cancel only logs.
     */
    private void tapTapLogin() {
        String[] scopes = {"public_profile"};
        TapTapLogin.loginWithScopes(this, scopes, new TapTapCallback<TapTapAccount>() {
            @Override
            public void onSuccess(TapTapAccount tapTapAccount) {
                AccessToken accessToken = tapTapAccount.getAccessToken();
                try {
                    JSONObject object = new JSONObject();
                    object.put("kid", accessToken.getKid());
                    object.put("mac_key", accessToken.getMacKey());
                    sendToWeb(object.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(TapTapException exception) {
                Log.d(YoFiTAG, exception.toString());
                YoFiSdkImp.instance().getLoginCallback().onLoginFailed(-1); // 登录失败回调
            }

            @Override
            public void onCancel() {
                Log.d(YoFiTAG, "onLoginCancel");
            }
        });
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void wxLogin(String msg) {
        // When WeChat is installed, sends an auth request with the snsapi_userinfo scope. The code
        // comes back later as a WECHAT_BROADCAST intent, which WeChatBroadcastReceiver forwards to
        // the saved callback. Without WeChat only a toast is shown, on the UI thread because this
        // runs on the bridge thread.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            callBack = jsonObject.getString("callback");
            if (YoFiSdkImp.instance().wxApi.isWXAppInstalled()) {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                YoFiSdkImp.instance().wxApi.sendReq(req);
            } else {
                YouFeiWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(YouFeiWebViewActivity.this, "未安装微信!");
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * QQ登录
     */
    @JavascriptInterface
    public void qqLogin(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            callBack = jsonObject.getString("callback");
            // With QQ installed, an invalid session starts the QQ login, whose result arrives
            // through onActivityResult into BaseUiListener. A still-valid session sends the
            // current access token to the page immediately. Without QQ only a toast appears.
            if (YoFiSdkImp.instance().mTencent.isQQInstalled(this)) {
                if (!YoFiSdkImp.instance().mTencent.isSessionValid()) {
                    YoFiSdkImp.instance().mTencent.login(this, "get_simple_userinfo", mUiListener);
                } else {
                    sendToWeb(YoFiSdkImp.instance().mTencent.getAccessToken());
                }
            } else {
                YouFeiWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(YouFeiWebViewActivity.this, "未安装QQ!");
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Receives QQ login results. The access_token field goes to the page through sendToWeb, an
     * error shows QQ's error message as a toast, and a cancel does nothing, so the page's callback
     * is not called then.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject; a missing access_token is only printed.
            JSONObject object = (JSONObject) response;
            try {
                String accessToken = object.getString("access_token");
                Log.d(YoFiTAG, "QQ登录成功");
                sendToWeb(accessToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(final UiError uiError) {
            YouFeiWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(YouFeiWebViewActivity.this, uiError.errorMessage);
                }
            });
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.d(YoFiTAG, "onActivityResult----requestCode=" + requestCode + "----resultCode=" + resultCode);
        } catch (Exception e) {
            Log.d(YoFiTAG, "onActivityResult Exception =" + e.toString());
        }
        // QQ results are delivered by handing the activity result to Tencent along with the
        // listener. Without third-party login the listener is null, and the result is only logged.
        if (mUiListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mUiListener);
        }
    }

    /**
     * Wraps a value as {"code":value} and calls the saved callback with status 0 on the WebView's
     * thread. Example: with callBack onLogin and code abc, the page runs
     * javascript:onLogin(0,{"code":"abc"}). Nothing is sent while callBack is null or empty.
     */
    private void sendToWeb(String code) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", code);
            if (!TextUtils.isEmpty(callBack)) {
                final String jsMsg = String.format("javascript:%s(%d,%s)", callBack, 0, object.toString());
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(jsMsg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles WECHAT_BROADCAST intents: null, empty or already-seen codes are dropped, and each
     * new code is recorded and forwarded once through sendToWeb.
     */
    class WeChatBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra("code");
            if (code == null) {
                return;
            }
            if (code.length() == 0) {
                return;
            }
            if (codeSet.contains(code)) {
                return;
            }
            codeSet.add(code);
            Log.d(YoFiTAG, "微信登录code " + code);
            sendToWeb(code);
        }
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * 上报事件
     */
    @JavascriptInterface
    public void sdkMaidian(String msg) {
        // Reports the integer param as an SDK stage; a missing or non-integer param throws and is
        // only printed.
        try {
            JSONObject jsonObject = new JSONObject(msg);
            jsonObject.getString("method");
            int stage = jsonObject.getInt("param");
            YoFiSdkImp.instance().sdkStage(stage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取剪贴板内容
     */
    @JavascriptInterface
    public void getPasteData(String msg) {
        // Reads the first clipboard item as text. It answers callback(1) when the text is null or
        // empty, otherwise callback(0,{"content":text}). Example: a clipboard holding 12345 gives
        // javascript:cb(0,{"content":"12345"}).
        String content = getClipboardContent(this);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String sCallBack = jsonObject.getString("callback");
            JSONObject object = new JSONObject();
            object.put("content", content);
            String jsMsg = "";
            if (TextUtils.isEmpty(content)) {
                jsMsg = String.format("javascript:%s(%d)", sCallBack, 1);
            } else {
                jsMsg = String.format("javascript:%s(%d,%s)", sCallBack, 0, object.toString());
            }

            final String finalJsMsg = jsMsg;
            // No call is made when the callback name is empty.
            if (!TextUtils.isEmpty(sCallBack)) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(finalJsMsg);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the first clip item's text, converting non-text items with coerceToText. Returns
     * null when the clipboard service, the clip, its items or the text is missing.
     */
    public static String getClipboardContent(Context context) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData != null && clipData.getItemCount() > 0) {
                ClipData.Item item = clipData.getItemAt(0);
                if (item != null) {
                    CharSequence text = item.coerceToText(context);
                    if (text != null) {
                        return text.toString();
                    }
                }
            }
        }
        return null;
    }
}
