/*
 * Robolectric tests that use the app and the local server from ProgramTest. They build the SDK's
 * activities and its download service, point external storage at a temporary directory, and then
 * check the files written, the intents started, the toasts shown and the requests the server
 * receives. Most tests first initialise the SDK through YoFiScreensTest.initYoFi, because these
 * screens need an initialised SDK behind them. The download tests share one storage directory
 * across the whole class.
 */
package com.brinefen.sdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.downloadapk.YoFiDownLoadServer;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.zhetian.LaunchActivity;
import com.brinefen.zhetian.ProgramTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * The YoFi SDK's remaining screens: its own splash, the APK download page and the background
 * download service; and the androidId and pay amount the SDK hands on.
 */
public class YoFiMoreScreensTest extends ProgramTest {

    /** The phone's external storage, one for the class: FileProvider keeps the roots it first resolves. */
    private static Path sdcard;

    @Before
    public void mountStorage() throws Exception {
        // The directory is made only for the first test, under target, and later tests reuse the
        // same path. Nothing here deletes it.
        if (sdcard == null) {
            sdcard = Files.createTempDirectory(Paths.get("target"), "sdcard");
        }
    }

    /**
     * Resolves a view id from its resource name at run time. An unknown name gives 0, and
     * findViewById then returns null.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    @Test
    public void splashGoesOnToTheActivityItsMetaDataNames() {
        // setup() carries the splash through create, start and resume, so its image is set and it
        // goes on to the next activity before the checks.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(((ImageView) splash.findViewById(id(splash, "splash_imageview"))).getDrawable());
        Intent next = nextStarted(splash);
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void downloadViewDownloadsIntoDownloadsAndOffersTheInstall() throws Exception {
        YoFiScreensTest.initYoFi();
        // As on a device, the public Download folder lies under the external storage root the
        // FileProvider's external-path names.
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        // Both storage roots point at the same directory, so Download resolves under the root the
        // file provider names. The content URI checked below depends on this.
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // the platform's table knows the apk type; Robolectric's starts empty
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", "application/vnd.android.package-archive");
        // The download/ path is expected to serve a real file. The same URL is fetched again below
        // to get the exact bytes to compare.
        String url = server.url() + "download/game-x.apk";
        Bundle extras = new Bundle();
        extras.putString("DOWNLOAD_URL", url);
        Activity view = Robolectric.buildActivity(DownloadView.class, new Intent().putExtras(extras)).setup().get();
        WebView web = view.findViewById(id(view, "wv_download"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // the page is a download: the WebView hands it to the download listener
        shadowOf(web).getDownloadListener().onDownloadStart(url, "Mozilla/5.0", null,
                "application/vnd.android.package-archive", 64 * 1024);

        // The install intent is the one the view starts once the file is saved.
        Intent install = nextStarted(view);
        File apk = sdcard.resolve("Download/game-x.apk").toFile();
        byte[] sent;
        // A second read of the URL gives the bytes the server sends, which must match the saved
        // file byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            sent = in.readAllBytes();
        }
        assertArrayEquals(sent, Files.readAllBytes(apk.toPath()));
        // A progress of 100 shows that the view followed the download through to the end.
        assertEquals(100, ((ProgressBar) view.findViewById(id(view, "progress_bar_h"))).getProgress());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI is built from the package's fileprovider authority, then the download root name,
        // then the file name. It is not a file path.
        assertEquals(Uri.parse("content://com.yofijoy.zhetian.juhe.android.formal.fileprovider/download/game-x.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(view.isFinishing());
    }

    @Test
    public void downloadViewOffersNoInstallWhenTheDownloadBreaks() throws Exception {
        YoFiScreensTest.initYoFi();
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        // The missing/ path makes the server fail the request, so the background download logs an
        // error.
        String url = server.url() + "missing/game-y.apk";
        Bundle extras = new Bundle();
        extras.putString("DOWNLOAD_URL", url);
        Activity view = Robolectric.buildActivity(DownloadView.class, new Intent().putExtras(extras)).setup().get();
        shadowOf((WebView) view.findViewById(id(view, "wv_download"))).getDownloadListener()
                .onDownloadStart(url, "Mozilla/5.0", null, "application/vnd.android.package-archive", 64 * 1024);
        // This waits for the DownloadTask error log. It then sleeps 200 ms and drains the main
        // looper, so any callback posted after the error has run before the test checks that no
        // install was started.
        waitFor(() -> ShadowLog.getLogsForTag("DownloadTask").stream().anyMatch(l -> l.type == Log.ERROR));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(view).getNextStartedActivity());
        // Progress stays below 100 when the download breaks.
        assertTrue(((ProgressBar) view.findViewById(id(view, "progress_bar_h"))).getProgress() < 100);
    }

    @Test
    public void sdkUpdateFailsOnceOnAMissingOrUnsizedFile() throws Exception {
        Activity game = YoFiScreensTest.initYoFi();
        // CopyOnWriteArrayList is used because the callbacks may arrive on download threads while
        // the test thread reads the list.
        List<String> results = new java.util.concurrent.CopyOnWriteArrayList<>();
        SDKLoader.Callback callback = new SDKLoader.Callback() {
            public void onSuccess() {
                results.add("success");
            }

            public void onFailed(int errorCode) {
                results.add("failed " + errorCode);
            }
        };
        // The first file of the list is missing. The test expects one failure for the whole
        // dialog, not one per file.
        new SDKLoader.DownloadDialog(game, List.of(server.url() + "missing/a.jar", server.url() + "download/b.jar"),
                List.of("a.jar", "b.jar"), callback);
        waitFor(() -> !results.isEmpty());
        // a file sent without its length
        server.chunked = true;
        new SDKLoader.DownloadDialog(game, List.of(server.url() + "download/c.jar"), List.of("c.jar"), callback);
        waitFor(() -> results.size() >= 2);
        // The pause and the looper drain give any extra callback time to arrive, so the exact
        // two-item list proves each dialog reported once and only as a failure.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("failed 64526", "failed 64526"), results);
    }

    @Test
    public void errorReportNeedsNoAppIdMetaData() {
        // This removes YOFI_APPID from the app's meta-data. The test passes only if YoFiSDK.error
        // returns without throwing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.remove("YOFI_APPID");
        YoFiSDK.error(app, "NullPointerException at login", new IFlashCallback() {
            public void onSuccess(String result) {
            }

            public void onFailed(int code, String msg) {
            }
        });
    }

    @Test
    public void downloadServiceEnqueuesOnceInstallsWhenCompleteAndClearsAFailedDownload() {
        // a phone with its storage mounted, the public Download folder under its root
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStoragePublicDirectory(sdcard);
        String url = server.url() + "download/game-x.apk";
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // another app's download first: ids start at 1 on a device, at 0 in Robolectric, and 0 means none
        manager.enqueue(new DownloadManager.Request(Uri.parse(server.url() + "download/other.apk")));
        Intent start = new Intent(app, YoFiDownLoadServer.class).putExtra("url", url).putExtra("packageName", app.getPackageName());

        // The arguments are flags 0 and startId 1. Later starts use rising startIds, as the system
        // would.
        Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 1);
        // The service stores its DownloadManager id in the yofidownload preferences, keyed by URL.
        long id = app.getSharedPreferences("yofidownload", Context.MODE_PRIVATE).getLong(url, 0);
        assertEquals("版本升级", shadowOf(shadowOf(manager).getRequest(id)).getTitle().toString());
        // The pattern allows one or more slashes after Download, so a destination joined with a
        // doubled separator still matches.
        assertTrue(shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath().matches(".*/Download/+YOFISDK/game-x.apk"));

        // a second start while it runs tells the player instead of enqueueing another
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        // A second start while the request is running must show the toast rather than enqueue
        // again. The request count checked below stays at 2.
        Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("apk正在下载安装中!", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(manager).getRequestCount());

        // the download completes: the install gets a content URI and the service stops
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the download id. The service matches it, starts the
        // install through the content URI and then stops itself.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("content://com.yofijoy.zhetian.juhe.android.formal.fileprovider/download/YOFISDK/game-x.apk"), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(YoFiDownLoadServer.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // a failed download: the next start finds it under the URL and clears it instead of enqueueing another
        Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 3);
        id = app.getSharedPreferences("yofidownload", Context.MODE_PRIVATE).getLong(url, 0);
        shadowOf(shadowOf(manager).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        Robolectric.buildService(YoFiDownLoadServer.class, start).create().startCommand(0, 4);
        assertEquals(2, shadowOf(manager).getRequestCount());
        assertNull(shadowOf(manager).getRequest(id));

        // restarted by the system after its process died: no intent, nothing to follow, it stops
        ServiceController<YoFiDownLoadServer> restarted = Robolectric.buildService(YoFiDownLoadServer.class).create();
        // A null intent with START_FLAG_RETRY mimics a restart by the system. With no URL to
        // follow, the service has to stop itself rather than fail.
        restarted.get().onStartCommand(null, Service.START_FLAG_RETRY, 5);
        assertTrue(shadowOf(restarted.get()).isStoppedBySelf());
        restarted.destroy();
    }

    @Test
    public void initReportCarriesTheAndroidId() {
        // The ANDROID_ID is set before init, so the init report reads this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        YoFiScreensTest.initYoFi();
        // The report is sent in the background. The test waits until the server has recorded a
        // request on the sdkStage path, then reads the androidId field of the first one.
        waitFor(() -> !server.received("sdk/api/v1/report/sdkStage").isEmpty());
        assertEquals("9774d56d682e549c", server.received("sdk/api/v1/report/sdkStage").get(0).get("androidId"));
    }

    @Test
    public void payViewHandsTheAmountToTheWebPayPage() {
        YoFiScreensTest.initYoFi();
        PayInfo payInfo = new PayInfo();
        payInfo.setProductName("60 仙玉");
        payInfo.setAmount("6.00");
        // Each payment row gets its own fresh pay view. SANDBOX 1 makes the sandbox row available,
        // whereas without it YoFiScreensTest sees layout_sandbox hidden.
        for (String row : new String[]{"radio_wechat", "radio_sandbox"}) {
            Bundle pay = new Bundle();
            pay.putInt("FUNCTION_CODE", 3);
            pay.putInt("SANDBOX", 1);
            pay.putParcelable("PAY_INFO", payInfo);
            pay.putString("APP_ORDER_ID", "Y2001-1");
            Activity payView = Robolectric.buildActivity(ContainerActivity.class, new Intent().putExtras(pay)).setup().get();
            payView.findViewById(id(payView, row)).performClick();
            payView.findViewById(id(payView, "btn_pay")).performClick();
            // Whichever row is chosen, the pay button starts WebPayView with the order id and the
            // amount passed through unchanged.
            Intent web = shadowOf(payView).getNextStartedActivity();
            assertEquals(WebPayView.class.getName(), web.getComponent().getClassName());
            assertEquals("Y2001-1", web.getStringExtra("APP_ORDER_ID"));
            assertEquals("6.00", web.getStringExtra("APP_ORDER_AMOUNT"));
        }
    }
}
