/*
 * Installs and provides the SDK implementation through a singleton that holds one ISDKApi and one
 * IViewBuilder. Each is either built in on the first getSDK or getViewBuilder call, or loaded from
 * pro.jar in the app's private libs directory. prepare copies pro.jar out of the assets once, and
 * initLoad then loads both classes from that copy through a DexClassLoader, so prepare must run
 * first or initLoad returns false. DownloadDialog is a progress dialog that fetches a list of
 * files into the same libs directory on a worker thread and posts each step to a Handler, which
 * updates the view and finally calls Callback.
 */
package com.brinefen.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.YoFiViewBuilder;
import com.brinefen.sdk.interfaces.ISDKApi;
import com.brinefen.sdk.interfaces.IViewBuilder;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class SDKLoader {

    /**
     * Set either lazily by getSDK with the built-in class or by loadJar, which fills it only while
     * it is still null, so whichever runs first keeps its object for the life of the singleton.
     */
    private ISDKApi sdk = null;
    private IViewBuilder builder = null;

    /**
     * Never returns null: the first call constructs the built-in YoFiSdkImp when nothing has been
     * loaded into the field yet.
     */
    public ISDKApi getSDK() {
        if (sdk == null)
            sdk = new YoFiSdkImp();
        return sdk;
    }
    public IViewBuilder getViewBuilder() {
        if (builder == null)
            builder = new YoFiViewBuilder();
        return builder;
    }

    /**
     * Created on the first call and kept in the static field, so sdk and builder live as long as
     * this one object.
     */
    public static SDKLoader instance() {
        if (instance == null) {
            instance = new SDKLoader();
        }
        return instance;
    }

    /**
     * Returns the copyJar result, which is also true when pro.jar already existed and the copy was
     * skipped.
     */
    public boolean prepare(Activity activity) {
        if(!copyJar(activity))
            return false;

        return true;
    }

    private boolean copyJar(Activity activity) {
        AssetManager assetManager = activity.getAssets();
        try {
            // getDir creates libs if it is absent; loadJar, calMd5 and DownloadDialog all use this
            // same directory, so they share one file location.
            File fileRelease = activity.getDir("libs", Context.MODE_PRIVATE);
            fileRelease = new File(fileRelease,"pro.jar");
            // An existing pro.jar is kept as is, so a file copied earlier, or downloaded under
            // that name, is never replaced by the asset.
            if (!fileRelease.exists()) {
                try (FileOutputStream dexWriter = new FileOutputStream(fileRelease);
                     InputStream ins = assetManager.open("pro.jar")) {
                    // The whole asset goes into one buffer sized by available() and is read with a
                    // single read call. For size 0 nothing is written, but the output stream has
                    // already created an empty pro.jar, which later calls treat as present.
                    int size = ins.available();
                    if(size>0) {
                        byte[] buffer = new byte[size];
                        ins.read(buffer);
                        dexWriter.write(buffer);
                    }
                }
                Log.i("sdk loader", "copy pro.jar");
            }
        } catch (IOException e) {
            // On any open or copy failure this returns false; whatever file was created stays, and
            // because it exists it is not copied again on the next call.
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Needs pro.jar from copyJar or a download; without it this returns false before any class
     * loader is created.
     */
    private boolean  loadJar(Activity activity) {
        File fileRelease = activity.getDir("libs", Context.MODE_PRIVATE);
        File fileJar = new File(fileRelease,"pro.jar");
        if (!fileJar.exists()) {
            return false;
        }

        // The libs directory doubles as the optimized-dex output directory. No native library path
        // is given, and the activity's class loader is the parent.
        DexClassLoader dexClassLoader = new DexClassLoader(
                fileJar.getAbsolutePath(),
                fileRelease.getAbsolutePath(), null, activity.getClassLoader()
        );

        try {
            if (sdk == null) {
                // Both classes need a public no-argument constructor. A missing class, a failed
                // construction or a ClassCastException all land in the catch and return false; if
                // sdk was assigned before builder failed, sdk stays set.
                sdk = (ISDKApi) dexClassLoader.loadClass("com.brinefen.sdk.imp.middle.YoFiSdkImp").newInstance();
            }
            if (builder == null) {
                builder = (IViewBuilder) dexClassLoader.loadClass("com.brinefen.sdk.imp.middle.YoFiViewBuilder").newInstance();
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns the loadJar result; call it after prepare so that pro.jar exists.
     */
    public boolean initLoad(Activity activity) {
        // 加载pro.jar
        boolean loadOk = loadJar(activity);
        if (!loadOk) {
                return false;
        }

        return true;
    }


    public void destory() {
    }

    private static SDKLoader instance;

    private static final String updateUrl = "http://update-server.example/";

    /**
     * Hashes libs/fileName in 1024-byte chunks and returns the digest as lower-case hex, or "0"
     * when the file is missing or hashing fails. BigInteger.toString(16) drops leading zeros, so a
     * digest whose first byte is 0x0a gives 31 characters, not 32.
     */
    private String calMd5(Activity activity, String fileName) {
        File fileRelease = activity.getDir("libs", Context.MODE_PRIVATE);
        fileRelease = new File(fileRelease, fileName);
        if (!fileRelease.exists()) {
            return "0";
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(fileRelease);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Result of DownloadDialog: onSuccess once every file has arrived, onFailed at the first file
     * that fails.
     */
    public interface Callback {
        void onSuccess();
        void onFailed(int errorCode);
    }

    /**
     * Downloading starts as soon as the dialog is constructed; showing it is left to the caller.
     */
    public static class DownloadDialog extends Dialog {

        private  ProgressBar pb = null;
        private TextView tv = null;
        /**
         * Written by the download thread and read by the handler, hence volatile; fileSize holds
         * the current file's Content-Length.
         */
        private volatile int fileSize = 0;
        private volatile int downloadFileSize = 0;
        private  static final int default_width = 280;
        private  static final int default_height = 120;

        /**
         * fileCount is fixed by the constructor, while downloadFileCount changes only in the
         * handler, on message 2.
         */
        private int fileCount = 0;
        private int downloadFileCount = 0;

        private Callback cb = null;

        /**
         * urls and fileNames are paired by index, so fileNames needs at least urls.size() entries.
         * The no-argument Handler binds to the Looper of the constructing thread, so construct
         * this on a Looper thread (normally the UI thread); all Callback calls then arrive on that
         * thread.
         */
        public DownloadDialog(Context contex, final List<String> urls, final List<String> fileNames, Callback _cb) {
            super(contex);
            fileCount = urls.size();
            cb = _cb;

            createDialog();
            new Thread() {
                public void run() {
                    for (int i = 0; i < urls.size(); ++i) {
                        // a failed file has told the callback already: no success after it
                        if (!down_file(urls.get(i), fileNames.get(i))) {
                            return;
                        }
                    }
                    // Reached only when every down_file call returned true.
                    sendMsg(3);
                }
            }.start();
        }

        private void createDialog() {
            createView();
            Window win = getWindow();

            win.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                    WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            WindowManager.LayoutParams params = win.getAttributes();
            // Sizes are in dp scaled by density: at density 2.0 the window is 560 by 240 pixels
            // and moved 20 pixels down from the center.
            float density = getDensity(getContext());
            params.y = (int) (10 * density);
            params.width = (int) (default_width * density);
            params.height = (int) (default_height * density);
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            // The blur flag is set and the dim flag cleared, so the area behind is blurred rather
            // than darkened.
            win.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The back key cannot cancel the dialog; only message 3 dismisses it.
            setCancelable(false);
        }

        private float getDensity(Context context) {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            return dm.density;
        }

        private void createView() {

            LinearLayout layout = new LinearLayout(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);

            tv = new TextView(getContext());
            LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(vp);
            tv.setGravity(Gravity.CENTER);
            // The initial text reads 0% and 0/fileCount; the handler rewrites it in the same
            // format.
            tv.setText("正在更新SDK 0% " + downloadFileCount + "/" + fileCount);
            tv.setTextSize(20f);
            layout.addView(tv);

            // Horizontal style, so setMax and setProgress show byte counts; the max is set for
            // each file by message 0.
            pb = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pb.setLayoutParams(pp);
            layout.addView(pb);


            setContentView(layout);
        }

        /**
         * Runs on the worker thread. It writes one URL into libs/fileName, replacing any file of
         * that name, and posts 0 at the start, 1 after every chunk and 2 at the end. Any
         * IOException posts -1 and returns false.
         */
        private boolean down_file(String url, String fileName) {
            FileOutputStream fos = null;
            InputStream is = null;
            try {
                URL u = new URL(url);
                URLConnection conn = u.openConnection();
                conn.connect();
                is = conn.getInputStream();

                // getContentLength gives -1 when the server sends no length, so such a response
                // fails here before any file is opened.
                fileSize = conn.getContentLength();
                if (fileSize <= 0) {
                    throw new IOException("错误的文件长度");
                }
                if (is == null) {
                    throw new IOException("stream is null");
                }

                File fileRelease = getContext().getDir("libs", Context.MODE_PRIVATE);
                File fileDownLoad = new File(fileRelease, fileName);
                fos = new FileOutputStream(fileDownLoad);

                byte[] buf = new byte[1024];
                // Reset before message 0, so that message sets the max with zero progress for this
                // file.
                downloadFileSize = 0;
                sendMsg(0);
                do {
                    int numread = is.read(buf);
                    if (numread == -1) {
                        break;
                    }
                    fos.write(buf, 0, numread);
                    // One message per chunk of up to 1024 bytes, so a 2048-byte file can yield two
                    // messages of type 1. The handler reads the value when it runs, which may
                    // already be larger than when the message was posted.
                    downloadFileSize += numread;
                    sendMsg(1);
                } while (true);

                sendMsg(2);

            } catch (IOException e) {
                e.printStackTrace();
                // A failure after the file was opened leaves the bytes written so far in
                // libs/fileName.
                sendMsg(-1);
                return false;
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if(fos!=null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }

        private void sendMsg(int what){
            Message retmsg = new Message();
            retmsg.what = what;
            handler.sendMessage(retmsg);
        }

        /**
         * Field initializers run before the constructor body, so the handler exists before the
         * thread can call sendMsg.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Checks the interrupt flag of the handler's own thread, not the flag of the
                // download thread.
                if(!Thread.currentThread().isInterrupted()) {
                    switch (msg.what) {
                        case -1:
                            // The dialog is not dismissed here and stays on screen after the
                            // failure is reported.
                            cb.onFailed(0xfc0e);
                            break;
                        case 0:
                            pb.setMax(fileSize);
                            pb.setProgress(downloadFileSize);

                            int perStep = 0;
                            if (fileSize > 0) {
                                // Integer percentage of the current file: 512 of 2048 bytes gives
                                // 25. The fileSize guard keeps a zero length from dividing by
                                // zero.
                                perStep = 100 * downloadFileSize / fileSize;
                            }
                            tv.setText("正在更新SDK " + perStep + "% " + downloadFileCount + "/" + fileCount);
                            break;
                        case 1:
                            pb.setProgress(downloadFileSize);

                            perStep = 0;
                            if (fileSize> 0) {
                                perStep = 100 * downloadFileSize / fileSize;
                            }
                            tv.setText("正在更新SDK " + perStep + "% " + downloadFileCount + "/" + fileCount);
                            break;
                        case 2:
                            // Counts the finished file, so after the first of three files the text
                            // reads 0% and 1/3.
                            downloadFileCount++;
                            // the next file's download resets downloadFileSize itself
                            pb.setProgress(0);
                            tv.setText("正在更新SDK " + 0 + "% " + downloadFileCount + "/" + fileCount);
                            break;
                        case 3:
                            // Dismissed before onSuccess, so the callback runs with the dialog
                            // already gone.
                            dismiss();
                            cb.onSuccess();
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }
}
