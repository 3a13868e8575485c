/*
 * Hosts a WebView in a zero-size panel window, so a page at mUrl runs out of sight and talks to
 * the app through the "SDKBridge" JavaScript object. The page calls getHeader to receive app,
 * device and guest-login values through a named callback. It calls the two report methods to pass
 * purchase amounts on to YoFiSdkImp.eventRecord and LittleApiImp.clientLog. In the other
 * direction, paySuccess and onBecameForeground call window functions in the page. The expected
 * order is construct, show, then destroy. destroy nulls mWebView, and later paths check for that
 * before touching it.
 */
package com.brinefen.sdk.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.OnAppStatusListener;
import com.brinefen.sdk.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HideWebView extends RelativeLayout implements OnAppStatusListener {

    private Context mContext;
    private WebView mWebView;
    /**
     * Serves both as the page that show loads and as the origin that shouldOverrideUrlLoading
     * compares every navigation against.
     */
    private String mUrl;
    private static final String TAG = "HideWebViewTag";
    /**
     * Must match the whole string and allows only a dotted path of JavaScript identifiers. "cb"
     * and "window.app.onHeader" pass, while "cb()", "a..b" and "1cb" fail, so only a function path
     * reaches the javascript: URL built in getHeader.
     */
    private static final Pattern CALLBACK_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");

    int mScreenWidth = 10, mScreenHeight = 10;

    WindowManager mWindowManager;
    WindowManager.LayoutParams floatLayoutParams;

    public HideWebView(Context context, String url) {
        super(context);
        this.mContext = context;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mContext.getResources().getDisplayMetrics().heightPixels;
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mUrl = url;
        mWebView = new WebView(context);
        configureWebView(mWebView);
    }

    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes this object's @JavascriptInterface methods to loaded pages as window.SDKBridge.
        webView.addJavascriptInterface(this, "SDKBridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i(TAG, "setWebViewClient onPageFinished url =" + url);
            }

            // Returning false hands same-origin navigations back to the WebView, which loads them
            // as usual.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading url =" + url);
                // another site's page would get the bridge and the guest credentials: it is not loaded
                return !CommonUtils.instance().isSameOrigin(url, mUrl);
            }

        });
        //设置Web视图
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    public void show() {
        // Any failure, for example from addView, is only logged, so the caller cannot tell whether
        // the page was loaded.
        try {
            floatLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 552, PixelFormat.TRANSLUCENT); //不需要悬浮窗权限 直接相应事件
            floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            floatLayoutParams.x = 0;
            floatLayoutParams.y = 0;
            // The params are built as WRAP_CONTENT and then forced to width and height 0 at the
            // top-left corner, so the window takes no visible space. The WebView inside is also
            // set to GONE, and loadUrl still starts the page.
            floatLayoutParams.width = 0;
            floatLayoutParams.height = 0;
            mWindowManager.addView(this, floatLayoutParams);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams
                    .MATCH_PARENT);
            addView(mWebView, params);
            this.mWebView.setVisibility(GONE);
            mWebView.loadUrl(mUrl);
        } catch (Exception e) {
            Log.d(TAG, "show: " + e.toString());
        }
    }


    /**
     * Detaches and destroys the WebView, then clears the field. The posted runnables and
     * paySuccess check that null, so calls made after destroy do nothing. A second call also does
     * nothing.
     */
    public void destroy() {
        if (mWebView != null) {
            removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }


    /**
     * Script calls this with JSON such as {"callback":"app.onHeader"}. Bridge methods run on a
     * WebView background thread, not the UI thread. The reply is loaded as
     * javascript:app.onHeader(0,{...}), with the collected values as the second argument.
     */
    @JavascriptInterface
    public void getHeader(String msg) {
        // deviceId and aid come from the same getUniqueID lookup. That one value therefore fills
        // guestLoginName, yofiDeviceId and yofiAndroidId, and guestLoginPassword is
        // CommonUtils.md5 of it.
        String deviceId = CommonUtils.instance().getUniqueID(mContext);
        final String uuidMD5 = CommonUtils.instance().md5(deviceId);
        String aid = CommonUtils.instance().getUniqueID(mContext);
        String mac = CommonUtils.instance().getMac(mContext);
        // This flag is set before msg is parsed, so the load counts as successful even when msg is
        // malformed and no callback follows.
        YoFiSdkImp.instance().setLoadHideWebViewSuccess(true);
        try {
            JSONObject objMsg = new JSONObject(msg);
            // getString throws when the key is missing; the catch below then logs the error and no
            // reply is sent.
            String callback = objMsg.getString("callback");
            JSONObject jsonObjectParams = new JSONObject();
            jsonObjectParams.put("clientId", YoFiSdkImp.instance().getAppId());
            jsonObjectParams.put("appKey", YoFiSdkImp.instance().getAppKey());
            jsonObjectParams.put("isShowGuest", YoFiSdkImp.instance().isShowGuest());
            jsonObjectParams.put("isShowTaptap", YoFiSdkImp.instance().isShowTapTap());
            jsonObjectParams.put("isShowThirdLogin", YoFiSdkImp.instance().isShowThirdLogin());
            jsonObjectParams.put("yofiSystem", "1");
            jsonObjectParams.put("yofiSystemVersion", Build.VERSION.RELEASE);
            jsonObjectParams.put("yofiSdkVersion", "2.1.9");
            jsonObjectParams.put("yofiVersion", CommonUtils.instance().getAppVersionName(mContext));
            jsonObjectParams.put("yofiDeviceId", aid);
            jsonObjectParams.put("yofiChannelId", YoFiSdkImp.instance().getAppChannel());
            jsonObjectParams.put("yofiOaid", YoFiSdkImp.instance().getOaid());
            jsonObjectParams.put("yofiMac", mac);
            jsonObjectParams.put("yofiAndroidId", aid);

            jsonObjectParams.put("yofiPackageName", mContext.getPackageName());
            jsonObjectParams.put("yofiLogout", YoFiSdkImp.instance().isLoginOut());
            jsonObjectParams.put("loginWithoutAccount", YoFiSdkImp.instance().getLoginWithoutAccount());

            jsonObjectParams.put("guestLoginName", deviceId);
            jsonObjectParams.put("guestLoginPassword", uuidMD5);
            jsonObjectParams.put("guestLoginType", 8);
            // The literal 0 is the first callback argument. The JSON text is inlined as a
            // JavaScript object literal.
            final String strcallback = String.format("javascript:%s(%d,%s)",
                    callback, 0, jsonObjectParams.toString());
            Log.d(TAG, "getHeader: ====" + strcallback);
            // A callback name that fails the pattern is dropped with no log and no reply.
            if (isCallbackName(callback)) {
                // loadUrl must run on the WebView's thread, hence the post. mWebView is checked
                // again because destroy may run before the runnable does.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mWebView != null) {
                            mWebView.loadUrl(strcallback);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "getHeader: " + msg, e);
        }
    }

    private static boolean isCallbackName(String callback) {
        return !TextUtils.isEmpty(callback) && CALLBACK_NAME.matcher(callback).matches();
    }

    /**
     * Expects {"method":"touTiaoDataReport","param":{"amount":"6.99","orderId":"..."}}; any other
     * method value is ignored. The NumberFormatException caught here comes from reportData parsing
     * the amount.
     */
    @JavascriptInterface
    public void touTiaoDataReport(String data) {
        Log.d(TAG, "touTiaoDataReport: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String method = jsonObject.getString("method");
            JSONObject param = jsonObject.getJSONObject("param");
            if (method.equals("touTiaoDataReport")) {
                reportData(1, "touTiaoDataReport", param.getString("amount"), param.getString("orderId"));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the same shape as touTiaoDataReport, but method must be "tencentDataReport" and the
     * report goes out as type 2.
     */
    @JavascriptInterface
    public void tencentDataReport(String data) {
        Log.d(TAG, "tencentDataReport: " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String method = jsonObject.getString("method");
            JSONObject param = jsonObject.getJSONObject("param");
            if (method.equals("tencentDataReport")) {
                reportData(2, "tencentDataReport", param.getString("amount"), param.getString("orderId"));
            }
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }
    }


    /**
     * Types 1 and 2 each pass the amount to YoFiSdkImp.eventRecord as a "Purchase" event under
     * that type and write a client log. Any other type does nothing.
     */
    public void reportData(int type, String method, String amount, String orderId) {
        // The amount is parsed as a float and truncated, not rounded: "6.99" becomes 6 and "-0.5"
        // becomes 0. A non-numeric string throws NumberFormatException.
        int amount_int = (int) Float.valueOf(amount).floatValue();
        Map<String, Object> data = new HashMap<>();
        data.put("amount", amount_int);
        if (type == 1) {
            YoFiSdkImp.instance().eventRecord(1, "Purchase", data);
            LittleApiImp.clientLog("支付成功 上报头条  " + "|orderId：" +
                    orderId + " |amount: " + amount, null);
            Log.d(TAG, "调用" + method + "上报头条" + " |orderId：" + orderId + " |amount: " +
                    amount);
        } else if (type == 2) {
            YoFiSdkImp.instance().eventRecord(2, "Purchase", data);
            LittleApiImp.clientLog("支付成功 上报腾讯广点通  " + "|orderId：" +
                    orderId + " |amount: " + amount, null);
            Log.d(TAG, "调用" + method + "上报腾讯广点通" + " |orderId：" +
                    orderId + " |amount: " + amount);
        }
    }

    /**
     * @Description: 通知webview游戏内支付成功
     */
    public void paySuccess() {
        // Runs window.paySuccess() in the page. The outer null check keeps post off a destroyed
        // view, and the inner one covers destroy happening before the runnable runs. The script
        // result is discarded.
        final String strcallback = String.format("window.%s()", "paySuccess");
        Log.d(TAG, "paySuccess: ====" + strcallback);
        if (mWebView != null) {
            mWebView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                mWebView.evaluateJavascript(strcallback, null);
                            }
                        }
                    });
        }
    }

    /**
     * Uses the same posting pattern as paySuccess to call window.onAppForeground() when the app
     * returns to the foreground.
     */
    @Override
    public void onBecameForeground() {
        final String strcallback = String.format("window.%s()", "onAppForeground");
        Log.d(TAG, "onAppForeground: ====" + strcallback);
        if (mWebView != null) {
            mWebView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mWebView != null) {
                                mWebView.evaluateJavascript(strcallback, null);
                            }
                        }
                    });
        }
    }

    @Override
    public void onBecameBackground() {
        Log.d(TAG, "onAppBackground");
    }
}
