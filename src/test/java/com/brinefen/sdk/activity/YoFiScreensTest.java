/*
 * Robolectric tests that open each YoFi screen with the same extras the SDK sends, where
 * FUNCTION_CODE picks the view hosted by ContainerActivity or VerticalContainerActivity. Each test
 * then checks the text shown, the visibility of buttons and the next intent started. initSdk runs
 * initYoFi before every test, and YoFiMoreScreensTest reuses initYoFi for its own set-up.
 * closeChat clears the shared SocketManager after every test, so chat state does not carry over
 * into the next one.
 */
package com.brinefen.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinefen.sdk.IFlashCallback;
import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.socket.SocketManager;
import com.brinefen.zhetian.ProgramTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;


/**
 * Each YoFi screen and dialog opens from the app's own resources as the SDK opens it, and shows
 * what it was given. No YoFi server is needed: requests fired on open may fail.
 */
public class YoFiScreensTest extends ProgramTest {

    /**
     * The bare host activity the SDK was initialised on. The float-dialog test shows its dialog on
     * it.
     */
    private Activity game;

    @Before
    public void initSdk() throws Exception {
        game = initYoFi();
    }

    /** A game activity with the YoFi SDK initialised on it, as most YoFi screens need. */
    static Activity initYoFi() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback set a flag that the enclosing method can
        // read, since captured locals must be effectively final.
        boolean[] done = new boolean[1];
        YoFiSDK.init(game, false, new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        // The check runs as soon as init returns. It passes only if init reports success
        // synchronously on the calling thread.
        assertTrue(done[0]);
        return game;
    }

    @After
    public void closeChat() {
        // This resets SocketManager's state, which opening the chat view may have set up.
        SocketManager.getInstance().clear();
    }

    private static <T extends Activity> T open(Class<T> cls, Bundle extras) {
        T activity = Robolectric.buildActivity(cls, new Intent().putExtras(extras)).setup().get();
        // Draining the main looper runs anything the activity posted during its set-up before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, String id) {
        // The cast assumes the id names a TextView. An unknown id gives null here and a
        // NullPointerException.
        return ((TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())))
                .getText().toString();
    }

    private static View view(Activity activity, String id) {
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    /**
     * The bundle carries only FUNCTION_CODE. Callers add whatever extras their screen needs.
     */
    private static Bundle function(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("FUNCTION_CODE", code);
        return bundle;
    }

    @Test
    public void containerOpensPayAndUpdateViews() {
        PayInfo payInfo = new PayInfo();
        payInfo.setProductName("60 仙玉");
        payInfo.setAmount("6.00");
        Bundle pay = function(3);
        pay.putParcelable("PAY_INFO", payInfo);
        pay.putString("APP_ORDER_ID", "Y2001-1");
        Activity payView = open(ContainerActivity.class, pay);
        assertEquals("60 仙玉", text(payView, "tx_product_name"));
        assertEquals("6.00", text(payView, "tx_amount"));
        // With no SANDBOX extra, the sandbox row stays hidden.
        assertEquals(View.GONE, view(payView, "layout_sandbox").getVisibility());

        // Codes 17 and 18 both show an update prompt. Need type 1 shows cancel and hides sure,
        // while need type 2 does the opposite.
        Bundle update = function(17);
        update.putInt("UPDATE_NEED_TYPE", 1);
        update.putString("UPDATE_CONTENT", "1.0.11：修复登录问题");
        update.putString("DOWNLOAD_URL", "http://127.0.0.1/game.apk?v=1.0.11&ch=1");
        Activity updateView = open(ContainerActivity.class, update);
        assertEquals("1.0.11：修复登录问题", text(updateView, "tv_content"));
        view(updateView, "btn_ok").performClick();
        // The download URL comes back intact from the "url" query parameter of the started
        // intent's data. Its own ? and & survive because getQueryParameter decodes what was
        // encoded.
        assertEquals("http://127.0.0.1/game.apk?v=1.0.11&ch=1", shadowOf(updateView).getNextStartedActivity().getData().getQueryParameter("url"));
        assertEquals(View.VISIBLE, view(updateView, "btn_cancel").getVisibility());
        assertEquals(View.GONE, view(updateView, "btn_sure").getVisibility());

        Bundle tapTap = function(18);
        tapTap.putInt("UPDATE_NEED_TYPE", 2);
        tapTap.putString("UPDATE_CONTENT", "1.0.12：必须更新");
        Activity tapTapView = open(ContainerActivity.class, tapTap);
        assertEquals("1.0.12：必须更新", text(tapTapView, "tv_content"));
        assertEquals(View.GONE, view(tapTapView, "btn_cancel").getVisibility());
        assertEquals(View.VISIBLE, view(tapTapView, "btn_sure").getVisibility());
    }

    @Test
    public void verticalContainerOpensChatPictureAndRating() {
        // The chat is for a signed-in player: the login page sets these.
        YoFiSdkImp.instance().setUserId("10000001");
        YoFiSdkImp.instance().setUuid("u10000001");
        Bundle chat = function(20);
        chat.putString("roleName", "青云");
        chat.putString("serverName", "一区");
        // Code 20 opens the chat, 21 the picture pop-up and 22 the rating view, all in
        // VerticalContainerActivity.
        Activity chatView = open(VerticalContainerActivity.class, chat);
        assertEquals(app.getString(app.getResources().getIdentifier("title_chat", "string", app.getPackageName())),
                text(chatView, "tv_title"));
        assertNotNull(view(chatView, "lv_chat"));

        Bundle pop = function(21);
        pop.putString("path", "file:///sdcard/chat/1.png");
        Activity popView = open(VerticalContainerActivity.class, pop);
        assertTrue(view(popView, "iv_pop") instanceof ImageView);

        Bundle rate = function(22);
        rate.putLong("createTime", 1700000000L);
        Activity rateView = open(VerticalContainerActivity.class, rate);
        // Commit stays disabled until both a score and the yes answer are picked.
        assertFalse(view(rateView, "btn_commit").isEnabled());
        view(rateView, "radio_3").performClick();
        view(rateView, "rb_yes").performClick();
        assertTrue(view(rateView, "btn_commit").isEnabled());
    }

    @Test
    public void webPagesLoadTheirRoutes() {
        Bundle user = new Bundle();
        user.putInt("urlType", 2);
        YouFeiWebViewActivity web = open(YouFeiWebViewActivity.class, user);
        WebView wv = (WebView) view(web, "wv");
        // urlType 2 maps to the h5 user route under the configured server, here the test server.
        assertEquals(server.url() + "h5/#/user", shadowOf(wv).getLastLoadedUrl());

        Bundle pay = new Bundle();
        pay.putString("APP_ORDER_ID", "Y2001-2");
        pay.putInt("PAY_TYPE", 2);
        WebPayView payPage = open(WebPayView.class, pay);
        WebView wvPay = (WebView) view(payPage, "wv_pay");
        // The order id and pay type become the orderId and payChannelId query parameters. The page
        // is also loaded with a clientId header.
        assertEquals(server.url() + "sdk/api/v1/pay/h5?orderId=Y2001-2&payChannelId=2", shadowOf(wvPay).getLastLoadedUrl());
        assertEquals("2001", shadowOf(wvPay).getLastAdditionalHttpHeaders().get("clientId"));
    }

    @Test
    public void floatAndLoadingDialogsShow() throws Exception {
        Bundle show = function(4);
        show.putInt("GRAVITY", 1);
        // Code 4 with GRAVITY 1 goes through YoFiSdkImp.execute. The looper drain that follows
        // lets the dialog show.
        YoFiSdkImp.instance().execute(game, new Intent().putExtras(show), new IFlashCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Dialog floatDialog = ShadowDialog.getLatestDialog();
        assertTrue(floatDialog instanceof FloatDialog && floatDialog.isShowing());
        View button = floatDialog.findViewById(app.getResources().getIdentifier("btn_float", "id", app.getPackageName()));
        assertNotNull(button.getBackground());
        // shown as it opens: one tap opens the user centre
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point, with no movement between them, count as a
        // tap rather than a drag.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // The tap starts the same user page, urlType 2, that the web-page test loads.
        assertEquals(2, shadowOf(game).getNextStartedActivity().getIntExtra("urlType", -1));

        String paying = app.getString(app.getResources().getIdentifier("paying", "string", app.getPackageName()));
        LoadingDialog loading = new LoadingDialog(game, paying);
        loading.show();
        TextView text = loading.findViewById(app.getResources().getIdentifier("text", "id", app.getPackageName()));
        assertEquals(paying, text.getText().toString());
        loading.dismiss();
        // dismissed, its progress stops
        ProgressBar bar = loading.findViewById(app.getResources().getIdentifier("progress", "id", app.getPackageName()));
        // Two readings 300 ms apart, with the looper drained each time, must be equal. That shows
        // no progress updates keep running after dismiss.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int progress = bar.getProgress();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(progress, bar.getProgress());
    }
}
