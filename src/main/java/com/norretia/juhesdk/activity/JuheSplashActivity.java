/*
 * Launch screen that decides which activity opens next and when. It reads the target class name
 * from this activity's manifest meta-data ("Juhe.MainActivity.Path", default "empty") and then
 * branches on the ConfigManager channel. Channel "19" hands the splash to the yofun Api, whose
 * onSplash callback opens the target. Any other channel shows splash_image/splash.png; once the
 * channel app's permission check passes, now or in onRequestPermissionsResult, startTimer posts
 * message 0 to mHandler, either when channel 13's initSplashChannel succeeds or after a two-second
 * delay. The handler shows a privacy-policy dialog for channels 1 and 22 until it is accepted,
 * tracked by a SharedPreferences boolean under storageKey, and then finishJuheSplashActivity
 * starts the target and closes the splash.
 */
package com.norretia.juhesdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.norretia.juhesdk.middle.common.Constants;
import com.norretia.juhesdk.middle.manager.ConfigManager;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.IFlashCallback;
import com.norretia.juhesdk.sdk.SDKLoader;
import com.norretia.juhesdk.utils.HubActionAdapter;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.netease.yofun.external.Api;

import java.io.InputStream;

public class JuheSplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Only permission results carrying this request code are acted on in
     * onRequestPermissionsResult; results with any other code are ignored.
     */
    public static int REQUEST_PERMISSION_CODE = 1;

    /**
     * Assigned in showProtocolPopup; the dialog's agree handler reads it, and the dialog is only
     * shown from there, so it is set by then.
     */
    private SharedPreferences sp;

    /**
     * Non-static inner class so its buttons can write the outer activity's sp and storageKey and
     * call its finish and exit paths.
     */
    public class Dialog_web_xieyi extends Dialog {

        private Context context;
        private String url;
        private WebView wevView;

        public Dialog_web_xieyi(Context context, String url) {
            super(context);
            this.context = context;
            this.url = url;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Not cancelable, so back and outside touches are ignored; only agree or disagree can
            // close the dialog.
            setCancelable(false);
            setContentView(getResources().getIdentifier("juhexieyi", "layout", getPackageName()));
            View tv_agree = findViewById(getResources().getIdentifier("tv_agree", "id", getPackageName()));
            tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JuheSplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Storing false under storageKey makes showProtocolPopup skip the
                            // dialog on later launches; commit writes synchronously before the
                            // target activity starts.
                            JuheSplashActivity.this.sp.edit().putBoolean(JuheSplashActivity.this.storageKey, false).commit();
                            Dialog_web_xieyi.this.dismiss();
                            finishJuheSplashActivity();

                        }
                    });
                }
            });
            View tv_no_agree = findViewById(getResources().getIdentifier("tv_noagree", "id", getPackageName()));
            tv_no_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    JuheSplashActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Dialog_web_xieyi.this.dismiss();
                            // Declining records nothing, so the dialog appears again on the next
                            // launch.
                            JuHeToolUtils.juHeExitGame(JuheSplashActivity.this);
                        }
                    });
                }
            });
            wevView = findViewById(getResources().getIdentifier("juhewv", "id", getPackageName()));
            WebSettings mWebSettings = wevView.getSettings();
            mWebSettings.setAllowUniversalAccessFromFileURLs(true);
            mWebSettings.setAllowFileAccess(true);
            mWebSettings.setAllowFileAccessFromFileURLs(true);
            mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            mWebSettings.setDatabaseEnabled(true);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setAppCacheEnabled(true);
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setDefaultTextEncodingName("utf-8");

            wevView.loadUrl(this.url);
            //屏幕的宽高
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Landscape sizes from the short side: on 1920x1080 the dialog is 1188x972. Portrait
            // uses 80% width and 60% height: on 1080x1920 it is 864x1152.
            if (width > height) {  //横屏
                lp.width = (int) (height * 1.1f);
                lp.height = (int) (height * 0.9f);
            } else {    //竖屏
                lp.width = (int) (width * 0.8f);
                lp.height = (int) (height * 0.6f);
            }
            getWindow().setAttributes(lp);
        }
    }

    private static final String TAG = "JuheSplashActivity";

    private AssetManager assetManager = null;
    /**
     * Built on the main thread when the activity is constructed, so messages sent from the sleep
     * thread or from the channel 13 callback are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Log.d("YoFiSdk", "targetClassName = " + targetClassName);
                    // "empty" is the default when the meta-data entry is missing; the splash then
                    // stays open with only a toast.
                    if (targetClassName.equals("empty")) {
                        JuHeToolUtils.juHeToast(JuheSplashActivity.this, "请配置闪屏跳转页");
                        return;
                    } else {
                        // Concatenating with "" turns the channel into a string, so channels are
                        // compared as text such as "1" or "22".
                        String juheChannel = "" + ConfigManager.instance().getJuheChannel();
                        String appStrId = "" + ConfigManager.instance().getAppId();
                        // Channels 1 and 22 differ only in the storage key, so consent is
                        // remembered separately for each of them.
                        if (juheChannel.equals("1")) {  //该渠道需要弹出协议弹窗
                            storageKey = "yofi";
                            showProtocolPopup(storageKey, appStrId, juheChannel);
                        } else if (juheChannel.equals("22")) {  //该渠道需要弹出协议弹窗
                            storageKey = "ym";
                            showProtocolPopup(storageKey, appStrId, juheChannel);
                        } else {
                            finishJuheSplashActivity();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Chosen in mHandler from the channel right before showProtocolPopup is called.
     */
    private String storageKey;  //记录是否需要再次弹出协议弹窗的key

    private void showProtocolPopup(final String storageKey, String appStrId, String juheChannel) {
        //获取之前是否再次弹起弹窗的信息
        this.sp = getPreferences(MODE_PRIVATE);
        // Defaults to true: on a first launch with no stored entry, the dialog is shown.
        boolean isShowPop = sp.getBoolean(storageKey, true);
        String url;
        // Debug builds use the debug server base; for example appId 1001 on channel "1" gives
        // privacyPolicy.html?appId=1001&channelId=1 on that host.
        if (ConfigManager.instance().getIsDebug()) {
            url = String.format(Constants.DEBUG_SERVER_URL + "juhe/api/html/privacyPolicy.html?appId=%s&channelId=%s", appStrId, juheChannel);
        } else {
            url = String.format(Constants.SERVER_URL + "juhe/api/html/privacyPolicy.html?appId=%s&channelId=%s", appStrId, juheChannel);
        }
        Log.v(TAG, "展示协议弹窗");
        if (isShowPop) {
            final String juheUrl = url;
            // Posted through runOnUiThread, which runs the task at once when already on the main
            // thread, as it is when called from mHandler.
            this.runOnUiThread(new Runnable() {
                public void run() {
                    new Dialog_web_xieyi(JuheSplashActivity.this, juheUrl).show();
                }
            });
        } else {
            finishJuheSplashActivity();
        }
    }

    private String targetClassName;//manifest中配置的闪屏跳转页路径

    private void finishJuheSplashActivity() {


        Intent customizeIntent = new Intent();
        // setClassName with this context uses this app's package, so the configured path must name
        // an activity in the same app.
        customizeIntent.setClassName(this, targetClassName);
        startActivity(customizeIntent);

        // Finishing takes the splash off the back stack, so back from the target does not return
        // here.
        this.finish();
    }

    /**
     * 获取Activity的metaData Bundle。
     *
     * @param pm packageManager。
     * @param cn ComponentName.
     * @return metaData Bundle, 找不到时为null.
     */
    private Bundle getActivityMetaDataBundle(PackageManager pm, ComponentName cn) {
        try {
            // GET_META_DATA is required, otherwise ActivityInfo.metaData is not filled in.
            ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("getMetaDataBundle", e.getMessage(), e);
            return null;
        }
    }

    /**
     * 从ActivityInfo metaData Bundle中获取String类型的metaData。
     *
     * @param key  key。
     * @param defaultValue default value.
     * @return meta value.
     */
    private String getMetaDataStringFromActivity(String key, String defaultValue) {
        PackageManager pm = this.getPackageManager();
        ComponentName cn = this.getComponentName();
        Bundle metaData = getActivityMetaDataBundle(pm, cn);

        // If the key holds a non-string value, Bundle.getString returns null rather than
        // defaultValue.
        if (metaData != null && metaData.containsKey(key)) {
            return metaData.getString(key);
        }

        return defaultValue;
    }

    /**
     * Kept as a field so onDestroy can unregister the same adapter instance.
     */
    HubActionAdapter mAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去Manifest里面获取一下闪屏跳转页的路径
        targetClassName = getMetaDataStringFromActivity("Juhe.MainActivity.Path", "empty");
        if (getIsMumuChannel()) {
            setContentView(getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName()));
            mAction = new HubActionAdapter() {
                @Override
//                闪屏销毁完成后调用，用于统一游戏接入
                public void onSplash() {
                    Log.d("YoFiSdk", "targetClassName = " + targetClassName);
                    if (targetClassName.equals("empty")) {
                        JuHeToolUtils.juHeToast(JuheSplashActivity.this, "请配置闪屏跳转页");
                        return;
                    } else {
                        finishJuheSplashActivity();
                    }
                }

                @Override
//                拦截退出事件统一游戏自定义退出
//                realQuit: true-执行退出，false-不执行退出
                public void onQuit(boolean realQuit) {
                    if (realQuit) {
                        JuHeToolUtils.juHeExitGame(JuheSplashActivity.this);
                    }
                }
            };
            // Registration comes before splashCreate, so mAction is in place when the splash
            // reports completion.
            Api.getInstance().register(mAction);
            Api.getInstance().splashCreate(this);
        } else {
            // Window features must be requested before any setContentView call, which happens
            // further down in this branch.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏

            LinearLayout ll = new LinearLayout(this);
            ImageView iw = new ImageView(this);
            //ImageView默认不能全屏，但是我们需要背景全屏，所以需要设置
            String splashType = ConfigManager.instance().getSplashType();
            Log.d(TAG, "splashType= " + splashType);
            // "centerlogo" fits the image inside a white background; any other type stretches it
            // to fill a black background.
            if (splashType.equals("centerlogo")) {
                iw.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ll.setBackgroundColor(Color.rgb(255, 255, 255));
            } else {
                iw.setScaleType(ImageView.ScaleType.FIT_XY);
                ll.setBackgroundColor(Color.rgb(0, 0, 0));
            }
            assetManager = getAssets();
            // try-with-resources closes the stream; a missing or unreadable asset leaves the image
            // empty and the splash still proceeds.
            try (InputStream is = assetManager.open("splash_image/splash.png")) {
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                iw.setImageBitmap(bitmap);
            } catch (Exception e) {
            }
            ll.addView(iw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            setContentView(ll);
            NotchScreenManager.getInstance().setDisplayInNotch(this);
            String juheChannel = "" + ConfigManager.instance().getJuheChannel();
            // The timer starts here only if permissions are already granted; otherwise
            // onRequestPermissionsResult starts it after the user grants them.
            if (SDKLoader.instance().getApp(Integer.parseInt(juheChannel)).checkedPermission(this)) {
                startTimer();
            }
        }
    }

    private void startTimer() {
        String juheChannel = "" + ConfigManager.instance().getJuheChannel();
        //渠道13需要初始化成功之后才进入下一页
        if (juheChannel.equals("13")) {
            Log.v("juhesdk", juheChannel + "initSplashChannel");
            SDKLoader.instance().getSDK().initSplashChannel(new IFlashCallback() {
                @Override
                public void onSuccess(String resultStr) {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    JuHeToolUtils.juHeToast(JuheSplashActivity.this, "初始化失败");
                }
            }, this);
        } else {
            // The two-second wait runs on a worker thread so the UI thread stays free; if
            // interrupted, the message is sent early.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);//延迟2000ms
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);

                }
            }).start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Any denied permission kills the process; an empty grantResults array passes the loop
            // and starts the timer.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    Log.d("YoFiSdk-log", "android.os.Process.killProcess");
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
            startTimer();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the back key from reaching the default back
        // handling, so the user cannot dismiss the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only channel 19 registers mAction, so only that path unregisters it.
        if (this.getIsMumuChannel()) {
            if (mAction != null) {
                Api.getInstance().unregister(mAction);
            }
        }
    }

    /**
     * Channel "19" is the one channel that uses the yofun Api splash flow instead of the built-in
     * image splash.
     */
    private boolean getIsMumuChannel() {
        String juheChannel = "" + ConfigManager.instance().getJuheChannel();
        if (juheChannel.equals("19")) {
            return true;
        } else {
            return false;
        }
    }
}
