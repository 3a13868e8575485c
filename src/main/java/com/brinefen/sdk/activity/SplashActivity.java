/*
 * Shows a splash image for about two seconds, then opens the activity whose class name is set in
 * this activity's manifest meta-data. onCreate loads splash_image/splash.png from assets and reads
 * the YoFiGame.MainActivity.Path entry, falling back to "empty". It then starts a thread that
 * sleeps and posts a message to mHandler. The handler runs on the main thread and either shows a
 * toast when no target is set or starts the target and finishes the splash.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ToastUtils;

import java.io.InputStream;

public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private AssetManager assetManager = null;

    private ImageView iv;

    private String targetClassName;

    /**
     * Returns null when the component cannot be found or declares no meta-data, so callers must
     * handle both cases.
     */
    private Bundle getActivityMetaDataBundle(PackageManager packageManager, ComponentName componentName){
        Bundle metaDataBundle = null;
        try {
            ActivityInfo activityInfo = packageManager.getActivityInfo(componentName,PackageManager.GET_META_DATA);
            metaDataBundle = activityInfo.metaData;
        }catch (PackageManager.NameNotFoundException ex){
            Log.e("getMetaDataBundle", ex.getMessage(), ex);
        }
        return metaDataBundle;
    }

    private String getMetaDataStringFromActivity(String key, String defaultValue){
        String ret = defaultValue;
        PackageManager packageManager = getPackageManager();
        ComponentName componentName = getComponentName();
        Bundle metaData = getActivityMetaDataBundle(packageManager,componentName);
        // A missing key keeps the default, which lets the caller treat "empty" as "not
        // configured".
        if(metaData != null && metaData.containsKey(key)){
            ret = metaData.getString(key);
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("splash", "layout", getPackageName()));
        iv = findViewById(getResources().getIdentifier( "splash_imageview" , "id", getPackageName()));

        assetManager = getAssets();

        // try-with-resources closes the stream. Any failure, including a missing asset, leaves the
        // image view blank, and the splash still proceeds.
        try (InputStream is = assetManager.open("splash_image/splash.png")) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            iv.setImageBitmap(bitmap);
        } catch (Exception ignored) {
        }

        // Must be set before startTimer, since the handler reads it when the timer fires.
        targetClassName = getMetaDataStringFromActivity("YoFiGame.MainActivity.Path"  , "empty");

        startTimer();

        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * Created during field initialization on the main thread, so the no-argument Handler binds to
     * the main looper and handleMessage runs on the UI thread.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {// handle message
            super.handleMessage(msg);
            Log.d("YoFiSdk", "targetClassName = " + targetClassName);

            // With no target, only a toast is shown and the splash stays on screen, because
            // nothing else moves on from here.
            if(targetClassName.equals("empty")) {
                ToastUtils.show(SplashActivity.this, getResources().getString(getResources().getIdentifier("splash", "string", getPackageName())));
            }
            else {
                Intent intent = new Intent();
                // setClassName with a context resolves the component within this app's package, so
                // the meta-data must hold the fully qualified name of an activity in that package.
                intent.setClassName(SplashActivity.this, targetClassName);

                startActivity(intent);

                finish();
            }
        }
    };

    private void startTimer()
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The delay is 2000 ms. If the sleep is interrupted the message is still sent,
                    // only sooner.
                    Thread.sleep(2000);
                }
                catch ( InterruptedException e )
                {
                    e.printStackTrace();
                }
                Message message = new Message();
                message.what = 0;
                mHandler.sendMessage( message );
            }
        });
        t.start();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored without reaching super, so it cannot close the splash before the timer
        // fires.
        if(keyCode == KeyEvent.KEYCODE_BACK)
            return false;

        return super.onKeyDown(keyCode, event);
    }
}
