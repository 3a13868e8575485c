/*
 * Downloads an APK through the system DownloadManager into the public Downloads folder under
 * /YOFISDK, then opens the package installer when the download finishes. The constructor registers
 * a receiver for download-complete broadcasts. DownloadFile checks storage and calls downAPKToId,
 * which either enqueues a new download or, if SharedPreferences already holds an id for the same
 * URL, re-checks that download. queryDownloadStatus is where both that re-check and the broadcast
 * end up; on success it launches the installer and stops YoFiDownLoadServer, whose onDestroy calls
 * unregisterReceiver.
 */
package com.brinefen.sdk.downloadapk;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;

public class DownLoadApk {

    private String url;

    Context context;

    private SharedPreferences sp;

    DownloadManager downManager;

    String path = "/YOFISDK";

    String file;

    String fileName;

    BroadcastReceiver receiver;

    /**
     * Built with no Looper argument, so it posts to the thread that creates this object. Toasts go
     * through it by what code: 1 means a download is already in progress and 2 means external
     * storage is missing.
     */
    Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    Toast.makeText(context, "apk正在下载安装中!", Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(context, "对不起请插入存储卡", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    public DownLoadApk(Context context, String downUrl,String name){
        this.context = context;
        this.url = downUrl;
        // This preference file maps each download URL to its DownloadManager id, with 0 meaning no
        // download is tracked for that URL.
        sp = context.getSharedPreferences("yofidownload", Context.MODE_PRIVATE);
        receiver = new DownloadCompleteReceiver();
        context.registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void DownloadFile() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            handler.sendEmptyMessage(2);
            return;
        }
        downAPKToId();
    }

    public class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            queryDownloadStatus(id);
        }
    }

    public void downAPKToId() {
        // This folder and the request destination set below must resolve to the same place,
        // because the success branch rebuilds the APK path as file + "/" + fileName.
        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath() + path;
        File downloadDir = new File(file);
        if (!downloadDir.exists() && !downloadDir.isDirectory()) {
            downloadDir.mkdirs();
        }
        String[] split = url.split("/");
        fileName = split[split.length - 1];
        // A nonzero stored id means this URL was enqueued before and not yet marked finished, so
        // its status is queried instead of starting a second download.
        Long downLoadId = sp.getLong(url, 0);
        downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (downLoadId != 0) {
            queryDownloadStatus(downLoadId);
        } else {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // The download may use Wi-Fi or mobile data, but roaming is turned off on the next
            // line.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                    | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            // 显示下载界面
            request.setShowRunningNotification(true);
            request.setTitle("版本升级");
            request.setDescription(fileName + "下载版本中");
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path + "/" + fileName);
            // 添加一个下载任务
            Long downLoadid = downManager.enqueue(request);
            sp.edit().putLong(url, downLoadid).commit();
        }
    }

    /**
     * downManager is assigned only in downAPKToId, so this must not run before that method. The id
     * filter matches at most one row; if there is none, the cursor is simply closed.
     */
    public void queryDownloadStatus(long downLoadId) {

        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterById(downLoadId);
        Cursor cursor = downManager.query(downloadQuery);
        if (cursor.moveToFirst()) {
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                // PAUSED and PENDING have no break, so they fall through: they also log
                // STATUS_RUNNING and show the in-progress toast.
                case DownloadManager.STATUS_PAUSED:
                    Log.v("down", "STATUS_PAUSED");
                case DownloadManager.STATUS_PENDING:
                    Log.v("down", "STATUS_PENDING");
                case DownloadManager.STATUS_RUNNING:
                    //正在下载，提示用户
                    Log.v("down", "STATUS_RUNNING");
                    handler.sendEmptyMessage(1);
                    break;
                // On success the stored id is reset to 0, so the next request for this URL
                // enqueues a fresh download. The installer is then opened on file/fileName.
                case DownloadManager.STATUS_SUCCESSFUL:
                    //完成
                    sp.edit().putLong(url, 0).commit();
                    Log.v("down", "下载完成");
                    Intent intent = getFileIntent(new File(file + "/" + fileName));
                    context.startActivity(intent);
                    // Stopping the service runs its onDestroy, which unregisters this object's
                    // receiver.
                    Intent stopService = new Intent(context, YoFiDownLoadServer.class);
                    context.stopService(stopService);
                    break;
                case DownloadManager.STATUS_FAILED:
                    //清除已下载的内容
                    Log.v("down", "STATUS_FAILED");
                    downManager.remove(downLoadId);
                    break;
            }
        }
        cursor.close();
    }

    public void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    //通过file的地址来获取intent
    public Intent getFileIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required because the context may be a Service rather than an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

}
