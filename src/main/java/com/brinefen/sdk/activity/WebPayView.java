/*
 * Hosts a web payment page in a WebView and turns what that page reports into one pay callback
 * when the user leaves. onCreate builds the pay URL from intent extras and the debug flag, loads
 * it with SDK identity headers, and exposes this activity to page scripts as "android". The page
 * calls payResult, which acts only while the WebView is on the same origin as baseUrl; it records
 * payResult and paySuccess and sends paid orders to clientReportOrderToAd. The close button and
 * the back key both read those fields to choose onSuccess or onFailed and then finish, and
 * onDestroy releases the WebView and removes the activity from the SDK's activity list.
 */
package com.brinefen.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.utils.CommonUtils;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.utils.toolbar.StatusBarUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPayView extends Activity {
    private WebView webView;
    private Button btnClose;
    /**
     * Set true only by payResult when the page reports code 0, and read by the close button and
     * the back key.
     */
    private boolean paySuccess;
    /**
     * Last JSON the page reported. When it is non-null but paySuccess is false, leaving gives
     * onFailed(-1) instead of onFailed(0).
     */
    private JSONObject payResult;
    private String orderId;
    private String orderAmount;
    private static final String TAG = "WebPayViewTag";
    /**
     * Set once a paid order has gone to clientReportOrderToAd, so the close button then skips
     * getOrderSatusToUpdataToutiao.
     */
    private boolean hasUploadToutiao;
    /**
     * Server root chosen in onCreate from the debug flag. It is used to build the pay URL and as
     * the only origin whose pages payResult accepts.
     */
    private String baseUrl;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarLightMode(this, Color.parseColor("#ededed"));

        // Layout and view ids are looked up by name at run time, so the host app's resources must
        // define yofi_pay_webview with wv_pay and btn_close inside it.
        int viewId = getResources()
                .getIdentifier("yofi_pay_webview", "layout", this.getPackageName());
        setContentView(viewId);

        View topView = this.findViewById(getResources().getIdentifier("top_view", "id", this.getPackageName()));

        webView = this.findViewById(getResources().getIdentifier("wv_pay", "id", this.getPackageName()));
        btnClose = this.findViewById(getResources().getIdentifier("btn_close", "id", this.getPackageName()));
        paySuccess = false;
        hasUploadToutiao = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.i("YoFiSdk", "setWebViewClient onPageFinished");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Payment-app schemes are handed to the system as ACTION_VIEW intents instead
                    // of being loaded in the WebView. Returning true stops the WebView from trying
                    // to load them itself.
                    if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    String tip = "";
                    if (url.startsWith("weixin://")) {
                        Log.d("YoFiSdk", "weixin not installed");
                        tip = "请先安装微信客户端";

                    } else if (url.startsWith("alipays://")) {
                        Log.d("YoFiSdk", "alipay not installed");
                        tip = "请先安装支付宝客户端";
                    }
                    ToastUtils.show(WebPayView.this, tip);
                    return true;
                }
                // Every other URL gets the default handling and loads inside this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsConfirm");
                return super.onJsConfirm(view, url, message, result);
            }


            // Full-screen custom views are only logged and are never shown.
            @Override
            public void onShowCustomView(View view, CustomViewCallback customViewCallback) {
                Log.i("YiFiSdk", "setWebChromeClient onShowCustomView");
            }

            @Override
            public void onHideCustomView() {
                Log.i("YiFiSdk", "setWebChromeClient onHideCustomView");
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.i("YiFiSdk", "setWebChromeClient onJsAlert");
                return super.onJsAlert(null, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // JavaScript has to be on here, or the page cannot call payResult through the "android"
        // interface added below.
        WebSettings webSettings = webView.getSettings();
        //设置js可用
        webSettings.setJavaScriptEnabled(true);

        //允许JS自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置为true时，webView可以访问文件
        webSettings.setAllowFileAccess(true);

        //支持缩放
        webSettings.setSupportZoom(true);
        //使用内置缩放控件
        webSettings.setBuiltInZoomControls(true);

        // 支持viewport
        webSettings.setUseWideViewPort(true);
        // 不支持多窗口
        webSettings.setSupportMultipleWindows(false);
        // 启用应用缓存
        webSettings.setAppCacheEnabled(true);

        // DOM Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);//启用或禁用地理定位
        // Cache and geolocation data go into app-private directories created by getDir with mode
        // 0, which is MODE_PRIVATE.
        webSettings.setAppCachePath(this.getDir("appcache", 0).getPath());//设置应用缓存路径
        webSettings.setGeolocationDatabasePath(this.getDir("geolocation", 0).getPath());//设置定位的数据库路径

        //----webview与js交互--------
        webView.addJavascriptInterface(this, "android");          //支付回调
        

        btnClose.setOnClickListener(new View.OnClickListener() {

            // The outcome maps to a callback: paySuccess gives onSuccess, a reported but
            // unsuccessful result gives onFailed(-1), and no result at all gives onFailed(0).
            @Override
            public void onClick(View view) {
                // set result
                if (paySuccess) {
                    YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                } else {
                    if (payResult != null) {
                        YoFiSdkImp.instance().getPayCallback().onFailed(-1, "");
                    }else {
                        YoFiSdkImp.instance().getPayCallback().onFailed(0, "");
                    }
                }

                // When payResult never reached clientReportOrderToAd, the order id and amount from
                // the intent go to getOrderSatusToUpdataToutiao before the activity closes.
                if (!hasUploadToutiao) {
                    Log.d(TAG, "btnClose hasUploadToutiao = " + hasUploadToutiao);
                    YoFiSdkImp.instance().getOrderSatusToUpdataToutiao(orderId, orderAmount);
                }

                WebPayView.this.finish();
            }
        });

        // The extras must carry APP_ORDER_ID, APP_ORDER_AMOUNT, BOTH_H5 and PAY_TYPE. A missing
        // boolean reads as false and a missing int reads as 0.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            orderId = bundle.getString("APP_ORDER_ID");
            orderAmount = bundle.getString("APP_ORDER_AMOUNT");
            boolean bothh5 = bundle.getBoolean("BOTH_H5");
            int paytype = bundle.getInt("PAY_TYPE");

            String payurl;
            if (YoFiSdkImp.instance().getIsDebug()) {
                baseUrl = Constants.DEBUG_SERVER_URL;
            } else {
                baseUrl = Constants.SERVER_URL;
            }
            // BOTH_H5 opens the index page, which takes only the order. Otherwise the channel is
            // fixed by PAY_TYPE: orderId 42 with paytype 3 gives baseUrl +
            // "sdk/api/v1/pay/h5?orderId=42&payChannelId=3".
            if (bothh5) {
                payurl = baseUrl + "sdk/api/v1/pay/h5/index?orderId=" + orderId;
            } else {
                payurl = baseUrl + "sdk/api/v1/pay/h5?orderId=" + orderId + "&payChannelId=" + paytype;
            }
            // These headers go only with this first request. Later navigations inside the page
            // don't carry them.
            Map<String, String> extraHeaders = new HashMap<String, String>();  //附加一些头
            extraHeaders.put("clientId", YoFiSdkImp.instance().getAppId());
            extraHeaders.put("accessToken", YoFiSdkImp.instance().getAccessToken());
            extraHeaders.put("yofiDeviceId", YoFiSdkImp.instance().getImei());
            extraHeaders.put("yofiSystem", ""+ Constants.SYSTEM_TYPE.ANDROID.getValue());
            extraHeaders.put("yofiSdkVersion", "2.1.9");
            extraHeaders.put("yofiVersion", CommonUtils.instance().getAppVersionName(YoFiSdkImp.instance().getMainActivity()));
            extraHeaders.put("yofiChannelId", ""+YoFiSdkImp.instance().getAppChannel());
            extraHeaders.put("yofiPackageName", YoFiSdkImp.instance().getMainActivity().getPackageName());
            webView.loadUrl(payurl, extraHeaders);
        }
        //维护activity队列
        YoFiSdkImp.instance().addActivity(this);
    }

    /**
     * Page script calls this on a WebView background thread, so the work is posted to the UI
     * thread, where the WebView and the fields are read and written.
     */
    @JavascriptInterface
    public void payResult(final String result) {
        Log.d("WebPayViewTag", "payResult = "+result);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the pay page may lead to other sites; only the pay server's own pages report a result
                if (webView == null || !CommonUtils.instance().isSameOrigin(webView.getUrl(), baseUrl)) {
                    return;
                }
                try {
                    // The result is stored before the code is checked, so any parsed result, even
                    // a failed one, makes a later close report onFailed(-1).
                    payResult = new JSONObject(result);
                    if (payResult.optInt("code") == 0) {
                        paySuccess = true;
                        // get register time
                        SharedPreferences sharedPreferences = getSharedPreferences("REGISTER_TIME", Context.MODE_PRIVATE);
                        String registerTime = sharedPreferences.getString("time", "");

                        int amount = 0;
                        // getJSONObject throws when "data" is missing. In that case paySuccess
                        // stays true, but the ad report and hasUploadToutiao are skipped.
                        JSONObject data = payResult.getJSONObject("data");
                        //实际支付金额
                        if (data.has("amount")) {
                            // The amount arrives as a string and is cut toward zero, so "12.99"
                            // gives 12. A non-numeric string throws NumberFormatException, which
                            // is caught below before any report is sent.
                            amount = (int)Float.valueOf(data.getString("amount")).floatValue();
                        }

                        //第三方数据上传
                        Log.d("WebPayViewTag", "payResult paySuccess 开始调用clientReportOrderToAd");
                        YoFiSdkImp.instance().clientReportOrderToAd(orderId, amount);
                        hasUploadToutiao = true;
                    }else {
                        paySuccess = false;
                    }


                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when some installed activity can handle a VIEW intent for pkgUri.
     */
    public static boolean checkAppInstalled(Context context, String pkgUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pkgUri));
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return !(componentName == null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back makes the same callback choice as the close button but skips
        // getOrderSatusToUpdataToutiao. After finish the method falls through and returns false.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (paySuccess) {
                YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
            }else {
                if (payResult != null) {
                    YoFiSdkImp.instance().getPayCallback().onFailed(-1, "");
                }else {
                    YoFiSdkImp.instance().getPayCallback().onFailed(0, "");
                }
            }
            finish();
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return false;
    }

    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d("YoFiSdk", "requestCode = " + requestCode);
    }
    
    // 跳支付宝 
    public boolean parseScheme(String url) {
        // A URL containing "platformapi/startapp" matches here. One with "platformapi" and
        // "startapp" apart matches the next test.
        if (url.contains("platformapi/startapp")) {
            return true;
        } else if (url.contains("platformapi") && url.contains("startapp")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy is wrapped so that a failure while tearing down the WebView still lets
        // removeActivity run. Setting webView to null makes a late payResult runnable return
        // early.
        try {

            if (webView != null) {
                webView.destroy();
                webView = null;
            }
        } catch (Exception ignored) {

        }

        //移除activity队列
        YoFiSdkImp.instance().removeActivity(this);
    }
}
