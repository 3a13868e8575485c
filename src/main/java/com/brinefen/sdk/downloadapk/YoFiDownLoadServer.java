/*
 * A started-only service: each start command reads the url and packageName extras, passes them to
 * a new DownLoadApk and begins the download, and destroying the service unregisters that object's
 * broadcast receiver.
 */
package com.brinefen.sdk.downloadapk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YoFiDownLoadServer extends Service {
    
    DownLoadApk apk;

    public static String downLoadAction = "yofi.download.server";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // restarted by the system after its process was killed: there is no download to follow
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String apkUrl = intent.getStringExtra("url");
        String packageName = intent.getStringExtra("packageName");
        apk = new DownLoadApk(this,apkUrl,packageName);
        apk.DownloadFile();
        // The default result is START_STICKY, so after a kill the system may restart the service
        // with the null intent checked above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (apk != null) {
            apk.unregisterReceiver();
        }
        super.onDestroy();
    }
}
