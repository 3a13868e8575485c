/*
 * Runs the juhe SDK's jobs on channel 0 through the game activity's own calls. It checks the login
 * page, update dialog, toasts and messages to Unity as a player would see them. The helpers build
 * on each other: game waits for init, loginPage opens the juhe login page, submit fills and sends
 * it, and loggedIn waits until the login is done. Reports are read back from the requests the
 * server received, and stages lists the sdkStage codes in arrival order. exitCode traps
 * System.exit so the exit job can be checked without ending the test run.
 */
package com.brinefen.zhetian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.norretia.juhesdk.activity.JuheDemoLoginActivity;
import com.norretia.juhesdk.app.JuHeApplication;
import com.norretia.juhesdk.sdk.JuheSDK;
import com.norretia.juhesdk.utils.JuHeToolUtils;
import com.yofijoy.zhetian.juhe.android.formal.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** The juhe SDK's jobs on channel 0, each started as the Unity game starts it. */
public class JuheJobsTest extends ProgramTest {

    @Override
    protected int channel() {
        // Overrides the base class's channel so the program takes the juhe path.
        return 0;
    }

    /**
     * The text 12 appears in this JSON only as roleLevel, so the level-up report's replace changes
     * nothing else.
     */
    static final String ROLE = "{\"roleId\":\"r1\",\"roleName\":\"萧炎\",\"serverId\":\"s1\",\"serverName\":\"一区\","
            + "\"roleLevel\":12,\"vipLevel\":3,\"battlePoint\":9000,\"roleCreateTime\":1700000000}";

    AppActivity game() throws Exception {
        AppActivity game = (AppActivity) launch(new Intent(app, AppActivity.class));
        // sdk_init reaching 2 is the finished init that every other job waits for.
        waitFor(() -> game.sdk_init == 2);
        return game;
    }

    JuheDemoLoginActivity loginPage(AppActivity game) throws Exception {
        assertTrue(game.login());
        Intent page = nextStarted(game);
        // The login page receives its channel as the string "0".
        assertEquals("0", page.getStringExtra("channelId"));
        return (JuheDemoLoginActivity) launch(page);
    }

    void submit(JuheDemoLoginActivity page, String name, String password) {
        ((TextView) page.findViewById(R.id.login_name_editText)).setText(name);
        ((TextView) page.findViewById(R.id.password_editText)).setText(password);
        page.findViewById(R.id.login_action_btn).performClick();
    }

    AppActivity loggedIn(String name) throws Exception {
        AppActivity game = game();
        submit(loginPage(game), name, "pw");
        waitFor(() -> game.sdk_login == 2);
        return game;
    }

    List<String> stages() {
        // The list keeps the order in which the server received the reports, so a test can look
        // for any stage's code.
        return server.received("juhe/api/v1/report/sdkStage").stream().map(p -> p.get("stage")).collect(Collectors.toList());
    }

    @Test
    public void initChecksForUpdateAndReportsTheAppVersions() throws Exception {
        // A server version above the app's 1.0.10 makes init offer an update, showing the server's
        // text.
        server.latestVersion = "1.0.11";
        server.updateContent = "新增门派";
        game();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增门派", shadowOf(dialog).getMessage().toString());
        // The update check sends the installed version name.
        assertEquals("1.0.10", server.received("juhe/api/gameconfig/update").get(0).get("version"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting the update starts a view of an apk named after the new version.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("game-1.0.11.apk"));
        // appVersion is the version name, appBuildVersion the version code
        Map<String, String> stage = server.received("juhe/api/v1/report/sdkStage").get(0);
        assertEquals("1.0.10", stage.get("appVersion"));
        // The installed build has version code 1, which is sent as appBuildVersion.
        assertEquals("1", stage.get("appBuildVersion"));
    }

    @Test
    public void noDialogWhenTheAppIsCurrent() throws Exception {
        server.latestVersion = "1.0.10";
        game();
        // Waiting for the check and then idling the looper gives any dialog time to appear before
        // the test asserts that none did.
        waitFor(() -> server.received("juhe/api/gameconfig/update").size() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loginBeforeInitGoesOnOnceInitIsDone() throws Exception {
        // With the flag off, init stops at once with a toast and leaves sdk_init at 0.
        JuHeApplication.hasInJuHeApplication = false;
        AppActivity game = (AppActivity) launch(new Intent(app, AppActivity.class));
        assertEquals(0, game.sdk_init);
        assertEquals("JuHeApplication未启动，初始化失败", ShadowToast.getTextOfLatestToast());
        JuHeApplication.hasInJuHeApplication = true;
        // login runs the missing init first, so sdk_init is 2 before the login page starts.
        assertTrue(game.login());
        assertEquals(2, game.sdk_init);
        assertEquals(JuheDemoLoginActivity.class.getName(), nextStarted(game).getComponent().getClassName());
    }

    @Test
    public void loginReachesTheGame() throws Exception {
        loggedIn("xiaoyan");
        assertTrue(unity().get(0).startsWith("ChannelManager OnLoginSuccess {"));
        assertTrue(unity().get(0).contains("\"userName\":\"xiaoyan\""));
        // A successful login is followed by the sdkStage reports 200 and 500.
        waitFor(() -> stages().contains("500"));
        assertTrue(stages().contains("200"));
    }

    @Test
    public void refusedLoginFailsWithStage400AndEmptyFieldsSendNothing() throws Exception {
        AppActivity game = loggedIn("yaolao");
        game.logout();
        JuheDemoLoginActivity page = loginPage(game);
        submit(page, "yaolao", "wrong");
        // A refused password is reported as stage 400; sdk_login stays at 0 and the page stays
        // open for another try.
        waitFor(() -> stages().contains("400"));
        assertEquals(0, game.sdk_login);
        assertFalse(page.isFinishing());

        // Counting the server calls before the empty submits shows that those submits reach no
        // server.
        int sent = server.calls.size();
        submit(page, "", "pw");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // A password made only of a space counts as empty.
        submit(page, "yaolao", " ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.calls.size());
    }

    @Test
    public void loginAnswerCutOffFailsTheLogin() throws Exception {
        AppActivity game = game();
        // The server drops its answer to getLoginToken, and the login fails with stage 400 as a
        // refusal would.
        server.cutOff = "juhe/api/user/getLoginToken";
        submit(loginPage(game), "xiaoyan", "pw");
        waitFor(() -> stages().contains("400"));
        assertEquals(0, game.sdk_login);
    }

    @Test
    public void aChannelNotInThisBuildStillStartsTheGameAndFailsItsInit() throws Exception {
        // Channel 2 is stored in the prefs, and this build has no code for it.
        app.getSharedPreferences("Juhe", Context.MODE_PRIVATE).edit().putInt("JUHE_CHANNEL", 2).commit();
        Activity launcher = launch(new Intent(app, LaunchActivity.class));
        Intent next = nextStarted(launcher);
        assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());
        AppActivity game = (AppActivity) launch(next);
        // The update check still goes out, but init never reaches 2.
        waitFor(() -> server.received("juhe/api/gameconfig/update").size() == 1);
        assertEquals(0, game.sdk_init);
    }

    @Test
    public void failedRealNameCheckIsNotDismissedByBack() throws Exception {
        AppActivity game = game();
        JuHeToolUtils.verifiedDialog(game);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The real-name dialog ignores back and keeps showing.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void logoutReachesTheGame() throws Exception {
        AppActivity game = loggedIn("xuner");
        game.logout();
        // The game receives OnLogoutSuccess with an empty argument, and sdk_login drops back to 0.
        assertEquals("ChannelManager OnLogoutSuccess ", unity().get(unity().size() - 1));
        assertEquals(0, game.sdk_login);
    }

    @Test
    public void payCreatesTheOrderAndAnswersUnpaidUnlessMarkedPaid() throws Exception {
        AppActivity game = loggedIn("xiaoyan");
        assertTrue(game.pay("{\"amount\":\"6\",\"productId\":\"gem6\",\"productName\":\"60灵石\",\"cpOrderId\":\"cp-1\","
                + "\"roleId\":\"r1\",\"roleName\":\"萧炎\",\"roleLevel\":12,\"serverId\":\"s1\",\"serverName\":\"一区\",\"extraParam\":\"x\"}"));
        // An order that is not marked paid answers the game with chan and the product id rather
        // than a success.
        waitFor(() -> unity().contains("ChannelManager chan gem6"));
        // The server keeps each order under J1001- followed by the game's cpOrderId.
        Map<String, String> order = server.orders.get("J1001-cp-1");
        assertEquals("6", order.get("amount"));
        assertEquals("60灵石", order.get("goodsName"));
        assertEquals("12", order.get("level"));

        // Marking the next order paid before paying makes the same flow end in OnPaySuccess.
        server.markPaid("J1001-cp-2");
        game.pay("{\"amount\":\"30\",\"productId\":\"gem30\",\"cpOrderId\":\"cp-2\"}");
        waitFor(() -> unity().contains("ChannelManager OnPaySuccess gem30"));
    }

    @Test
    public void payNeedsALogin() throws Exception {
        // Without a login, pay refuses at once and creates no order.
        assertFalse(game().pay("{\"productId\":\"gem6\"}"));
        assertTrue(server.orders.isEmpty());
    }

    @Test
    public void roleReportsCarryTheRole() throws Exception {
        AppActivity game = loggedIn("xiaoyan");
        // createRole, roleLogin and roleLevel each report to their own endpoint.
        game.sdkStatisCreateRole(ROLE);
        game.sdkStatisLogin(ROLE);
        game.sdkStatisLevelup(ROLE.replace("12", "13"));
        waitFor(() -> server.received("juhe/api/v1/report/roleLevel").size() == 1);
        Map<String, String> created = server.received("juhe/api/v1/report/createRole").get(0);
        assertEquals("萧炎", created.get("roleName"));
        // The role's battlePoint is sent as score.
        assertEquals("9000", created.get("score"));
        assertEquals("3", created.get("vipLevel"));
        assertEquals("1700000000", created.get("roleCreateTime"));
        waitFor(() -> server.received("juhe/api/v1/report/roleLogin").size() == 1);
        assertEquals("13", server.received("juhe/api/v1/report/roleLevel").get(0).get("roleLevel"));
    }

    @Test
    public void gameStageIsReportedWithItsToast() throws Exception {
        // what ConfigManager stores from JUHE_SHOW_REPORT_TOAST in a channel-0 build
        app.getSharedPreferences("Juhe", android.content.Context.MODE_PRIVATE).edit().putString("JUHE_SHOW_REPORT_TOAST", "1").commit();
        // With the flag set to "1", the stage report also shows a toast naming the stage.
        game().sdkGameStage(7);
        assertEquals("gameStage埋点7成功！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.received("juhe/api/v1/report/gameStage").size() == 1);
        assertEquals("7", server.received("juhe/api/v1/report/gameStage").get(0).get("stage"));
    }

    @Test
    public void forwardedCallsReachTheChannelAndGettersGiveTheirValues() throws Exception {
        AppActivity game = loggedIn("xiaoyan");
        // Switching accounts first logs out, which sends OnLogoutSuccess, and then opens the login
        // page.
        game.sdkSwitchAccount();
        assertEquals("ChannelManager OnLogoutSuccess ", unity().get(unity().size() - 1));
        assertEquals(JuheDemoLoginActivity.class.getName(), nextStarted(game).getComponent().getClassName());
        game.sdkShowUserCenter();
        game.sdkShowContact("r1", "萧炎", "s1", "一区");
        game.tapTapOpenReview();
        JuheSDK.clearWebCache();
        // The oaid is empty, the channel id is "0" as a string and 0 as an int, and the package
        // version and build are 1.0.10 and 1.
        assertEquals("", JuheSDK.getOaid());
        assertEquals("0", JuheSDK.getChannelId());
        assertEquals(0, game.getGameChannelId());
        assertEquals("1.0.2", JuheSDK.getJuHeSDKVersion());
        assertEquals(app.getPackageName(), game.getAppPackageName());
        assertEquals("1.0.10", game.getAppPackageVersion());
        assertEquals("1", game.getAppPackageBuild());
        assertEquals("centerlogo", JuheSDK.getExtrasParameters(game, "SPLASH_TYPE"));
        // A missing extras key gives an empty string, not null.
        assertEquals("", JuheSDK.getExtrasParameters(game, "NO_SUCH_KEY"));

        // sdkExitGame finishes the activity and asks to exit with status 0, and exitCode catches
        // that status.
        int exit = exitCode(game::sdkExitGame);
        assertEquals(0, exit);
        assertTrue(game.isFinishing());
    }

    /** Runs the code with System.exit blocked, and gives the status it asked to exit with. */
    static int exitCode(Runnable code) {
        // The value stays -1 when the code never asks to exit.
        int[] status = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission lets the code run normally, and lets the finally
            // block put the old manager back.
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int s) {
                // The status is saved before the throw, because the throw is what stops the exit.
                status[0] = s;
                throw new SecurityException("exit blocked");
            }
        });
        try {
            code.run();
        } finally {
            // Restored even when code.run throws, so later tests run under the previous manager.
            System.setSecurityManager(before);
        }
        return status[0];
    }
}
