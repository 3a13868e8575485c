/*
 * Wraps the TapTap SDK in a lazily created singleton. init reads the client id, token and show
 * flag from app resources. Only when the flag is true and both strings are non-empty does it
 * initialise the SDK, register a moment callback that reports unread state to the login callback,
 * and start a one-minute polling loop on the handler. The moment, review and update methods do
 * nothing until init has succeeded, and onDestory stops the polling loop.
 */
package com.brinefen.sdk.imp.middle.taptap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.moment.TapTapMoment;
import com.taptap.sdk.review.TapTapReview;
import com.taptap.sdk.update.TapTapUpdate;
import com.taptap.sdk.update.TapTapUpdateCallback;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.utils.ResUtils;

public class TapTapSingleton {
    private static final String TAG = "TapTapSingleton";
    /**
     * Poll interval in milliseconds: 60 * 1000 = 60000, one minute.
     */
    private int TIME = 60*1000;
    //创建handler
    Handler handler = new Handler();
    //创建runnable
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.v("taptapmsg","run");
            try {
                TapTapMoment.fetchNotification();
                // Re-posting itself keeps the loop running; if fetchNotification throws, this line
                // is skipped and polling stops until init posts the runnable again.
                handler.postDelayed(this,TIME);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    private boolean hasInitTapTap = false;

    /**
     * The JVM builds INSTANCE on the first call to getInstance, so the no-argument Handler above
     * binds to the looper of the thread that makes that first call.
     */
    private static class SingletonInstance {
        private static final TapTapSingleton INSTANCE = new TapTapSingleton();
    }

    public static TapTapSingleton getInstance() {
        return SingletonInstance.INSTANCE;
    }

    public void init(Context context) {
        //初始化TapTap
        try{
            String clientId = ResUtils.getString(context,"TAPTAP_CLIENTID");
            String clientToken = ResUtils.getString(context,"TAPTAP_CLIENT_TOKEN");
            boolean bTapTap = ResUtils.getBool(context,"TAPTAP_SHOW");
            if(bTapTap){
                if(!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientToken)){
                    TapTapSdkOptions options = new TapTapSdkOptions(clientId, clientToken, 0);
                    options.setEnableLog(true);
                    TapTapSdk.init(context, options);
                    // Set only after TapTapSdk.init returns without throwing; the open methods
                    // below refuse to run until then.
                    hasInitTapTap = true;

                    TapTapMoment.setCallback(new TapTapMoment.TapTapMomentCallback() {
                        @Override public void onCallback(int code, String msg) {
                            // 接收到回调信息
                            if (code == 10000) {
                                // Only code 10000 is forwarded: an empty message or "0" reports
                                // false, and any other text, e.g. "3", reports true.
                                if (TextUtils.isEmpty(msg) || msg.equals("0")) {
                                    YoFiSdkImp.instance().getLoginCallback().onTapTapMomentMessage(false);
                                } else {
                                    YoFiSdkImp.instance().getLoginCallback().onTapTapMomentMessage(true);
                                }
                            }
                        }
                    });
                    handler.postDelayed(runnable, TIME);
                }else{
                    Log.d(TAG,"SingletonInstance init: 参数为空clientId="+clientId+" ,clientToken="+(TextUtils.isEmpty(clientToken) ? clientToken : "***"));
                }
            }else{
                //不是tap包
                Log.d(TAG,"包体设置TAPTAP_SHOW= "+bTapTap);
            }
        }catch (Exception e){
            Log.e(TAG, "SingletonInstance init failed", e);
        }

    }

    public void tapTapOpenMoment(){
        if(!hasInitTapTap){
            Log.d(TAG,"tapTapOpenMoment: 需要先初始化taptapsdk");
            return;
        }
        TapTapMoment.open();
    }

    public void tapTapOpenReview(){
        if(!hasInitTapTap){
            Log.d(TAG,"tapTapOpenReview: 需要先初始化taptapsdk");
            return;
        }
        TapTapReview.openReview();
    }


    public void tapTapOpenUpdate(Activity activity){
        if(!hasInitTapTap){
            Log.d(TAG,"tapTapOpenUpdate: 需要先初始化taptapsdk");
            return;
        }
        TapTapUpdate.updateGame(activity, new TapTapUpdateCallback() {
            @Override public void onCancel() {

            }
        });
    }

    public void onDestory(){
        // Removing the one pending post ends the loop, since the runnable re-posts itself only
        // while it runs.
        handler.removeCallbacks(runnable);
    }




}
