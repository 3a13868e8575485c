/*
 * Shows a download page in a WebView and, when that page starts a download, saves the file to the
 * public Downloads folder and hands it to the system to open. The page URL comes from the
 * DOWNLOAD_URL extra. The WebView download listener picks the file name and path, and DownloadTask
 * then streams the bytes on a worker thread and drives the horizontal progress bar. On success it
 * fires an ACTION_VIEW intent for the saved file and finishes this activity. The layout and view
 * ids are looked up by name at runtime, so they must exist in the app's resources.
 */
package com.brinefen.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.notchlib.NotchScreenManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadView extends Activity {
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getResources().getIdentifier("download", "layout", getPackageName()));
        // The activity must be started with extras. This URL is only the page the WebView shows;
        // the file URL arrives later in the download listener.
        String mDownLoadUrl = this.getIntent().getExtras().getString("DOWNLOAD_URL");

        progressBar = this.findViewById(getResources().getIdentifier("progress_bar_h", "id", getPackageName()));

        WebView webView = this.findViewById(getResources().getIdentifier("wv_download", "id", getPackageName()));

        webView.loadUrl(mDownLoadUrl); // 下载地址

        webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            // 指定下载地址
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
            // The name is guessed from the URL, the Content-Disposition header and the MIME type.
            // A same-named file already in Downloads is overwritten by the FileOutputStream.
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath() + File.separator + fileName;

            // 开启异步加载任务，更新进度
            DownloadTask downloadTask = new DownloadTask();
            // The order matters, because doInBackground reads the URL from params[0] and the
            // destination from params[1].
            downloadTask.execute(url, filePath);
        });

        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotchScreenManager.getInstance().setDisplayInNotch(this);
    }

    /**
     * Maps the URL's file extension to a MIME type, or returns null when the extension is unknown,
     * in which case the view intent carries no type.
     */
    private String getMIMEType(String url) {

        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        Log.d("getMIMEType", "extension:" + extension);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();

            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed without reaching super, so the key is not tracked and never turns into
        // onBackPressed while the download page is up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class DownloadTask extends AsyncTask<String, Integer, Void> {

        /**
         * Kept on the task because onPostExecute needs the source URL for the MIME type and the
         * path of the file to open.
         */
        private String url;
        private String destPath;
        /**
         * Set on the worker thread when any IO step fails. onPostExecute reads it on the UI thread
         * after the task has completed.
         */
        private boolean failed;

        @Override
        protected void onPreExecute() {
            Log.d("DownloadTask", "开始下载");
        }

        @Override
        protected Void doInBackground(String... params) {
            Log.d("DownloadTask", "doInBackground. url:" + params[0] + " dest:" + params[1]);
            url = params[0];
            destPath = params[1];

            InputStream in = null;
            OutputStream out = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(params[0]).openConnection();
                // Each timeout is 15 seconds. The read timeout bounds every single blocking read,
                // not the whole transfer.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);

                in = connection.getInputStream();
                // 文件总大小
                int totalSize = connection.getContentLength();
                // Creating this stream throws if the destination cannot be written, which is
                // handled like any other IO failure.
                out = new FileOutputStream(destPath);

                int count = 0;
                int downloadedSize = 0;
                // The buffer is 10 KB, and each read writes only the count actually returned.
                byte[] buffer = new byte[1024 * 10];
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    downloadedSize += count;
                    // 更新进度, when the server tells the total size
                    if (totalSize > 0) {
                        // The float cast avoids integer division. With totalSize 200000 and
                        // downloadedSize 50000, 50000 / 200000f is 0.25, and times 100 that gives
                        // 25, whereas int division would stay at 0 until the end. getContentLength
                        // returns -1 when the length is unknown, and then nothing is published
                        // here.
                        publishProgress((int) ((float) downloadedSize / totalSize * 100));
                    }
                }

                in.close();
            } catch (IOException e) {
                Log.e("DownloadTask", e.toString());
                failed = true;
            } finally {
                // 断开连接
                if (connection != null) {
                    // Runs on success and on failure. The output stream is closed separately, so a
                    // failed close is only logged.
                    connection.disconnect();
                }
                // 关闭输出流
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e2) {
                        Log.e("DownloadTask", e2.toString());
                    }
                }
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // a broken download is not offered for install
            if (failed) {
                return;
            }
            Log.v("DownloadTask", "完成下载");
            // Forces the bar full, which covers downloads whose length was never known.
            progressBar.setProgress(100);
            File file = new File(destPath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String mimiType = getMIMEType(url);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(DownloadView.this, YoFiSdkImp.instance().getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                intent.setDataAndType(uri, mimiType);
            } else {
                // Older releases accept the raw file URI.
                Uri uri = Uri.fromFile(file);
                Log.d("DownloadTask", "mimiType:" + mimiType + ", uri:" + uri);
                intent.setDataAndType(uri, mimiType);
            }
            DownloadView.this.startActivity(intent);

            //关闭本activity
            DownloadView.this.finish();
        }
    }
}
