/*
 * Drives the YoFi SDK end to end on channel 1. Each job starts as a game call on AppActivity; the
 * H5 pages it opens are launched from the intents it starts and driven through their JavaScript
 * interfaces. Results are checked against the server's recorded requests, log tags, toasts and
 * what the game was told. game() waits for sdk_init to reach 2, and loggedIn adds a full H5 login
 * on top. Server fields set before game() decide the answers the SDK gets.
 */
package com.brinefen.zhetian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinefen.sdk.YoFiSDK;
import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.imp.middle.dialog.FloatDialog;
import com.brinefen.sdk.imp.middle.manager.UserManager;
import com.brinefen.sdk.widget.HideWebView;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.yofijoy.zhetian.juhe.android.formal.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** The YoFi SDK's jobs on channel 1, each from the game's call through AppActivity, JuheSDK and YoFiImp. */
public class YoFiJobsTest extends ProgramTest {

    /**
     * The server turns cpOrderId "cp-9" into order "Y1-cp-9" in the tests below, and "gem6" is the
     * productId the game hears back on success or failure.
     */
    static final String PAY = "{\"amount\":\"6\",\"productId\":\"gem6\",\"productName\":\"60灵石\",\"cpOrderId\":\"cp-9\","
            + "\"roleId\":\"r1\",\"roleName\":\"韩立\",\"roleLevel\":8,\"serverId\":\"s1\",\"serverName\":\"一区\",\"extraParam\":\"x\"}";

    AppActivity game() throws Exception {
        AppActivity game = (AppActivity) launch(new Intent(app, AppActivity.class));
        // Tests start only once init has set sdk_init to 2.
        waitFor(() -> game.sdk_init == 2);
        return game;
    }

    static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.wv);
    }

    /** The page's JS bridge, as the H5 page reaches it. */
    static YouFeiWebViewActivity bridge(Activity page) {
        // The object registered under "SDKBridge" is the activity itself, so calling its methods
        // does what the page's script would.
        return (YouFeiWebViewActivity) shadowOf(webView(page)).getJavascriptInterface("SDKBridge");
    }

    static String lastJs(Activity page) {
        // Waits until the last URL the page loaded is a "javascript:" one, the way answers reach
        // the page. It cannot tell a new answer from an older one that is still the last.
        waitFor(() -> shadowOf(webView(page)).getLastLoadedUrl().startsWith("javascript:"));
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    AppActivity loggedIn(String name) throws Exception {
        AppActivity game = game();
        game.login();
        Activity page = launch(nextStarted(game));
        bridge(page).loginSuccess(server.h5Login(name, "pw"));
        // settled: the session query that follows a login has been answered, so a logout cannot overtake it
        waitFor(() -> game.sdk_login == 2 && !server.received("sdk/api/v1/playerCenter/chat/querySession").isEmpty());
        return game;
    }

    List<String> yofiStages() {
        // Only the YoFi path "sdk/api/v1"; the channel's own stages go to "juhe/api/v1".
        return server.received("sdk/api/v1/report/sdkStage").stream().map(p -> p.get("stage")).collect(Collectors.toList());
    }

    /** The text of the newest XToast the SDK shows in the activity's window. */
    static String xToast(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // XToast views are added to the window manager and never reach ShadowToast. They are
        // searched newest first for one holding message_text, and null means none.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            android.widget.TextView text = views.get(i).findViewById(R.id.message_text);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    Intent started() {
        Intent[] next = new Intent[1];
        // Reads the application's queue, for starts that do not go through the game activity's own
        // queue.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void serverStateReachesTheGame() throws Exception {
        // Set before game(), so init fetches state 2, and LaunchActivity then hands it on as
        // cp_state.
        server.serverState = 2;
        game();
        Activity launcher = launch(new Intent(app, LaunchActivity.class));
        assertEquals(2, nextStarted(launcher).getIntExtra("cp_state", -1));
        assertEquals("1", server.received("sdk/api/v1/gameConfig/getState").get(0).get("channelId"));
    }

    @Test
    public void refusedSignGivesTheDefaultState() throws Exception {
        server.stop();
        // Only the second key differs, so the YoFi side gets a server with another key; cp_state
        // then comes out as 0 although serverState is 2.
        server = new server.SdkServer(app.getString(R.string.JUHE_APPKEY), "another key");
        seed(app, server);
        server.serverState = 2;
        game();
        Activity launcher = launch(new Intent(app, LaunchActivity.class));
        assertEquals(0, nextStarted(launcher).getIntExtra("cp_state", -1));
    }

    @Test
    public void initReportsAndStartsTheThirdParties() throws Exception {
        game();
        waitFor(() -> yofiStages().contains("10") && !server.received("sdk/api/v1/report/deviceModel").isEmpty());
        // Only the presence of entries under each tag is checked.
        assertFalse(ShadowLog.getLogsForTag("BDConvert").isEmpty());
        assertFalse(ShadowLog.getLogsForTag("GDTAction").isEmpty());
        // the TapTap notification poller runs every 60 s and finds no new moment messages
        int fetches = ShadowLog.getLogsForTag("taptapmsg").size();
        // idleFor advances the looper clock by 61 s, past exactly one 60 s period, so one more
        // fetch is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(fetches + 1, ShadowLog.getLogsForTag("taptapmsg").size());
    }

    @Test
    public void optionalUpdateParksTheLoginUntilCancelled() throws Exception {
        // With these values the first start is the update prompt, with FUNCTION_CODE 17.
        server.latestVersion = "1.0.11";
        server.updateContent = "新版本";
        AppActivity game = game();
        Intent prompt = started();
        assertEquals(17, prompt.getExtras().getInt("FUNCTION_CODE"));
        Activity container = launch(prompt);
        assertEquals("新版本", ((android.widget.TextView) container.findViewById(R.id.tv_content)).getText().toString());
        game.login();
        // While the prompt is open, login starts nothing; cancelling releases it, and the login
        // page is started from the game.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
        container.findViewById(R.id.btn_cancel).performClick();
        assertEquals(YouFeiWebViewActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        server.latestVersion = "2.0";
        // updateNeed 2 gives a prompt with the cancel button gone and the confirm button visible.
        server.updateNeed = 2;
        game();
        Activity container = launch(started());
        assertEquals(View.GONE, container.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, container.findViewById(R.id.btn_sure).getVisibility());
    }

    @Test
    public void tapTapUpdateShowsItsScreen() throws Exception {
        server.latestVersion = "2.0";
        // With updateType 1 the started screen has FUNCTION_CODE 18 instead.
        server.updateType = 1;
        game();
        assertEquals(18, started().getExtras().getInt("FUNCTION_CODE"));
    }

    @Test
    public void loginFillsTheSessionAndTellsTheGame() throws Exception {
        AppActivity game = game();
        game.login();
        Intent intent = nextStarted(game);
        Activity page = launch(intent);
        // The login page loads the seeded web address plus "#/".
        assertEquals(server.url() + "h5/#/", shadowOf(webView(page)).getLastLoadedUrl());
        bridge(page).getHeader("{\"callback\":\"onHeader\"}");
        String header = lastJs(page);
        assertTrue(header.startsWith("javascript:onHeader(0,"));
        // The header JSON writes "/" as "\/", so the server URL is escaped the same way before
        // searching.
        assertTrue(header.contains("\"baseUrl\":\"" + server.url().replace("/", "\\/") + "\""));

        bridge(page).loginSuccess(server.h5Login("hanli", "pw"));
        waitFor(() -> game.sdk_login == 2);
        assertTrue(unity().get(0).startsWith("ChannelManager OnLoginSuccess {\"code\":0,\"accessToken\":"));
        // These results arrive from separate requests in no fixed order, so they are awaited
        // together.
        waitFor(() -> yofiStages().containsAll(List.of("20", "80")) && !server.received("sdk/api/v1/gameConfig/init").isEmpty()
                && !server.received("sdk/api/v1/playerCenter/heartbeat").isEmpty()
                && !server.received("sdk/api/v1/playerCenter/chat/querySession").isEmpty());
        assertTrue(page.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatDialog);
        // The welcome toast carries the account name passed to h5Login.
        assertEquals("欢迎归来,hanli", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithoutAgeOrUuidStillReachesTheGame() throws Exception {
        AppActivity game = game();
        game.login();
        JSONObject login = new JSONObject(server.h5Login("hanli", "pw"));
        // Removing age and uuid exercises their defaults: the game gets an empty uuid, and
        // UserManager reports age 18.
        login.getJSONObject("param").remove("age");
        login.getJSONObject("param").remove("uuid");
        bridge(launch(nextStarted(game))).loginSuccess(login.toString());
        waitFor(() -> game.sdk_login == 2);
        assertTrue(unity().get(0).contains("\"uuid\":\"\""));
        assertEquals(18, UserManager.instance().getAge());
    }

    @Test
    public void loginPageOpensOtherSitesOutsideTheApp() throws Exception {
        AppActivity game = game();
        game.login();
        Activity page = launch(nextStarted(game));
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        // A URL under the server's H5 base is loaded in the page itself and still returns true.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), server.url() + "h5/#/register"));
        assertEquals(server.url() + "h5/#/register", shadowOf(webView(page)).getLastLoadedUrl());

        // A URL on another host returns true, leaves the page's URL unchanged and goes out as an
        // ACTION_VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "https://www.example.com/terms"));
        assertEquals(server.url() + "h5/#/register", shadowOf(webView(page)).getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/terms", browser.getDataString());
    }

    @Test
    public void thirdPartyButtonsAnswerAsAPhoneWithoutThoseApps() throws Exception {
        AppActivity game = game();
        game.login();
        YouFeiWebViewActivity page = bridge(launch(nextStarted(game)));
        page.wxLogin("{\"callback\":\"cb\"}");
        // wxLogin and qqLogin each answer with an XToast when the app is not installed.
        assertEquals("未安装微信!", xToast(page));
        // the code WeChat answers through WXEntryActivity reaches the page
        app.sendBroadcast(new Intent("WECHAT_BROADCAST").setPackage(app.getPackageName()).putExtra("code", "wx-1"));
        assertTrue(lastJs(page).startsWith("javascript:cb(0,{\"code\":\"wx-1\"}"));
        page.qqLogin("{\"callback\":\"cb\"}");
        assertEquals("未安装QQ!", xToast(page));
        page.localPhoneLogin("{\"callback\":\"onPhone\"}");
        // localPhoneLogin answers status 1 with an errorMsg.
        assertTrue(lastJs(page).startsWith("javascript:onPhone(1,{\"errorMsg\""));
        page.taptapLogin("{\"callback\":\"cb\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // taptapLogin must leave the game logged out.
        assertEquals(0, game.sdk_login);
    }

    @Test
    public void logoutReachesTheServerAndTheGame() throws Exception {
        AppActivity game = loggedIn("hanli");
        game.logout();
        waitFor(() -> unity().contains("ChannelManager OnLogoutSuccess "));
        assertEquals(1, server.received("sdk/api/v1/playerCenter/loginOut").size());
        // Logging out removes the session from the server's map and sends exactly one loginOut
        // request.
        assertTrue(server.sessions.isEmpty());

        // the user centre page can log out too
        game.login();
        Activity page = launch(nextStarted(game));
        bridge(page).loginSuccess(server.h5Login("hanli", "pw"));
        waitFor(() -> game.sdk_login == 2);
        game.sdkShowUserCenter();
        Intent centre = started();
        // urlType 2 is the user centre, which loads "#/user".
        assertEquals(2, centre.getIntExtra("urlType", -1));
        Activity userCentre = launch(centre);
        assertEquals(server.url() + "h5/#/user", shadowOf(webView(userCentre)).getLastLoadedUrl());
        bridge(userCentre).logout("{\"method\":\"logout\"}");
        waitFor(() -> game.sdk_login == 0);
    }

    @Test
    public void h5PayAnswersWithThePageResult() throws Exception {
        // alipayH5 = 1 makes pay open WebPayView straight away; the isSandbox test below goes
        // through a chooser first.
        server.alipayH5 = 1;
        AppActivity game = loggedIn("hanli");
        game.pay(PAY);
        Intent intent = started();
        assertEquals("6", intent.getExtras().getString("APP_ORDER_AMOUNT"));
        WebPayView page = (WebPayView) launch(intent);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_pay)).getLastLoadedUrl().endsWith("sdk/api/v1/pay/h5/index?orderId=Y1-cp-9"));
        // The order records productName as goodsName.
        assertEquals("60灵石", server.orders.get("Y1-cp-9").get("goodsName"));

        // The order is marked paid before the page reports its result. The game hears OnPaySuccess
        // only after btn_close, along with a clientLog report.
        server.markPaid("Y1-cp-9");
        ((WebPayView) shadowOf((WebView) page.findViewById(R.id.wv_pay)).getJavascriptInterface("android")).payResult(server.h5PayResult("Y1-cp-9"));
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.btn_close).performClick();
        waitFor(() -> unity().contains("ChannelManager OnPaySuccess gem6") && !server.received("sdk/api/v1/report/clientLog").isEmpty());
        // The AppLog tag must have some line containing "urchase", which matches either case of
        // its first letter.
        assertFalse(ShadowLog.getLogsForTag("AppLog").stream().noneMatch(l -> l.msg.contains("urchase")));
    }

    @Test
    public void onlyThePayServersPagesReportAResultAndBackClosesThePage() throws Exception {
        server.alipayH5 = 1;
        AppActivity game = loggedIn("hanli");
        game.pay(PAY);
        WebPayView page = (WebPayView) launch(started());
        WebView web = page.findViewById(R.id.wv_pay);
        server.markPaid("Y1-cp-9");
        // the pay page led on to another site's page
        web.loadUrl("https://cashier.example.com/pay");
        ((WebPayView) shadowOf(web).getJavascriptInterface("android")).payResult(server.h5PayResult("Y1-cp-9"));
        shadowOf(Looper.getMainLooper()).idle();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
        assertEquals("ChannelManager chan gem6", unity().get(unity().size() - 1));
    }

    @Test
    public void payViewChoicesOpenTheH5PageAndAClosedPageFails() throws Exception {
        // isSandbox = 1 opens the chooser, with FUNCTION_CODE 3, before the H5 page.
        server.isSandbox = 1;
        AppActivity game = loggedIn("hanli");
        game.pay(PAY);
        Intent choose = started();
        assertEquals(3, choose.getExtras().getInt("FUNCTION_CODE"));
        ContainerActivity payView = (ContainerActivity) launch(choose);
        payView.findViewById(R.id.radio_sandbox).performClick();
        payView.findViewById(R.id.btn_pay).performClick();
        Intent h5 = started();
        // The sandbox choice gives PAY_TYPE 99, which the page URL carries as payChannelId=99.
        assertEquals(99, h5.getExtras().getInt("PAY_TYPE"));
        WebPayView page = (WebPayView) launch(h5);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.wv_pay)).getLastLoadedUrl().contains("payChannelId=99"));
        page.findViewById(R.id.btn_close).performClick();
        // Closing a page that reported no result tells the game "chan gem6".
        waitFor(() -> unity().contains("ChannelManager chan gem6"));
    }

    @Test
    public void roleReportsReachTheYoFiServer() throws Exception {
        AppActivity game = loggedIn("hanli");
        // The same ROLE that JuheJobsTest uses; its role name shows up in the createRole report.
        game.sdkStatisCreateRole(JuheJobsTest.ROLE);
        game.sdkStatisLogin(JuheJobsTest.ROLE);
        game.sdkStatisLevelup(JuheJobsTest.ROLE);
        game.sdkGameStage(3);
        waitFor(() -> !server.received("sdk/api/v1/report/createRole").isEmpty() && !server.received("sdk/api/v1/report/roleLogin").isEmpty()
                && !server.received("sdk/api/v1/report/roleLevel").isEmpty() && !server.received("juhe/api/v1/report/gameStage").isEmpty());
        assertEquals("萧炎", server.received("sdk/api/v1/report/createRole").get(0).get("roleName"));
        assertEquals("1", server.received("juhe/api/v1/report/gameStage").get(0).get("channelId"));
    }

    @Test
    public void heartbeatCodesForceALogout() throws Exception {
        AppActivity game = loggedIn("hanli");
        waitFor(() -> !server.received("sdk/api/v1/playerCenter/heartbeat").isEmpty());
        // The server ends the session with code 111. Advancing the clock 31 s lets the next
        // heartbeat see that, and the game is logged out.
        server.endSession(server.sessions.keySet().iterator().next(), 111, "登录过期");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> unity().contains("ChannelManager OnLogoutSuccess "));
        assertEquals(0, game.sdk_login);

        game.login();
        bridge(launch(nextStarted(game))).loginSuccess(server.h5Login("hanli", "pw"));
        waitFor(() -> game.sdk_login == 2);
        // Code 909 must log the game out in the same way.
        server.endSession(server.sessions.keySet().iterator().next(), 909, "账号在别处登录");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        waitFor(() -> game.sdk_login == 0);
    }

    @Test
    public void unreadPollTellsTheGame() throws Exception {
        AppActivity game = game();
        game.login();
        String login = server.h5Login("hanli", "pw");
        // Marking the user id from this login as unread before loginSuccess lets the first poll
        // after login report new messages.
        server.unread.add(new JSONObject(login).getJSONObject("param").getString("userId"));
        bridge(launch(nextStarted(game))).loginSuccess(login);
        waitFor(() -> unity().contains("ChannelManager OnHaveNewMessages "));
    }

    @Test
    public void hiddenPageReportsPurchases() throws Exception {
        AppActivity game = loggedIn("hanli");
        HideWebView[] hidden = new HideWebView[1];
        // The hidden page is a HideWebView added to the game's window after login; the search
        // repeats until it appears.
        waitFor(() -> (hidden[0] = (HideWebView) ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews()
                .stream().filter(v -> v instanceof HideWebView).findFirst().orElse(null)) != null);
        WebView page = (WebView) hidden[0].getChildAt(0);
        assertEquals(server.url() + "h5/#/backjob", shadowOf(page).getLastLoadedUrl());
        // it stays on the server's pages
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.url() + "h5/#/task"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://www.example.com/"));
        ((HideWebView) shadowOf(page).getJavascriptInterface("SDKBridge"))
                .tencentDataReport("{\"method\":\"tencentDataReport\",\"param\":{\"amount\":\"6.0\",\"orderId\":\"Y1-cp-9\"}}");
        // One tencentDataReport call both logs onPurchase under GDTAction and sends a clientLog
        // naming the order.
        assertTrue(ShadowLog.getLogsForTag("GDTAction").stream().anyMatch(l -> l.msg.startsWith("onPurchase")));
        waitFor(() -> !server.received("sdk/api/v1/report/clientLog").isEmpty());
        assertTrue(server.received("sdk/api/v1/report/clientLog").get(0).get("content").contains("Y1-cp-9"));
    }

    @Test
    public void bindPhoneUserCentreFloatAndTapTap() throws Exception {
        AppActivity game = loggedIn("hanli");
        boolean[] bound = new boolean[1];
        YoFiSDK.bindPhone(game, new com.brinefen.sdk.IFlashCallback() {
            public void onSuccess(String content) {
                bound[0] = true;
            }

            public void onFailed(int errorCode, String errorMessage) {
            }
        });
        Activity bind = launch(started());
        assertEquals(server.url() + "h5/#/bind", shadowOf(webView(bind)).getLastLoadedUrl());
        bridge(bind).bindSuccess("{\"method\":\"bindSuccess\",\"param\":{\"phone\":\"13800000000\"}}");
        assertTrue(bound[0]);
        // A successful bind calls onSuccess and stores the phone number on UserManager.
        assertEquals("13800000000", UserManager.instance().getPhoneNumber());

        // a tap on the float button opens the user centre; once it has slid away, the first tap brings it back
        Dialog floatDialog = ShadowDialog.getLatestDialog();
        View button = floatDialog.findViewById(R.id.btn_float);
        // Two taps rather than one, so the user centre opens whether or not the button had slid
        // away.
        for (int i = 0; i < 2; i++) {
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        }
        assertEquals(2, started().getIntExtra("urlType", -1));

        // These calls are only required not to throw; the app id and SDK name are fixed values the
        // SDK reports.
        game.tapTapOpenReview();
        YoFiSDK.tapTapOpenMoment();
        YoFiSDK.tapTapOpenUpdate(game);
        JuheSDK.clearWebCache();
        assertEquals("2001", YoFiSDK.getAppId());
        assertEquals("YoFiSDK", YoFiSDK.getSDKName());
        assertNotNull(JuheSDK.getOaid());
    }
}
