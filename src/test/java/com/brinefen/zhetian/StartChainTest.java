/*
 * Follows the launcher chain on channel 1: splash, agreement click, LaunchActivity, then
 * AppActivity, checking the cp_state the game receives. It also checks the stage reports the game
 * sends to the server once the channel SDK has initialised.
 */
package com.brinefen.zhetian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norretia.juhesdk.activity.JuheSplashActivity;

import com.yofijoy.zhetian.juhe.android.formal.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class StartChainTest extends ProgramTest {

    @Test
    public void launcherReachesTheGameWithTheServerState() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launch(launch);
        assertTrue(splash instanceof JuheSplashActivity);
        // channel 1 asks once for the privacy agreement before going on
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree).performClick();

        // The wait reads the splash's own queue; without the agreement click first, it would time
        // out.
        Activity launcher = launch(nextStarted(splash));
        assertTrue(launcher instanceof LaunchActivity);

        Intent toGame = nextStarted(launcher);
        AppActivity game = (AppActivity) launch(toGame);
        // With -1 as the default, a missing extra fails unless getCpState also returns -1.
        assertEquals(toGame.getIntExtra("cp_state", -1), game.getCpState());
        // LaunchActivity finishes itself once it has handed over to the game.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void initReportsStagesOnceTheChannelAnswers() throws Exception {
        AppActivity game = (AppActivity) launch(new Intent(app, AppActivity.class));
        // The wait uses ==, so a third report arriving before a check would make it time out.
        waitFor(() -> stages().size() == 2);
        // both reports are sent at once, so they may arrive in either order
        assertEquals(List.of("100", "102"), stages().stream().sorted().collect(Collectors.toList()));
        // Initialisation ends with sdk_init at 2, the same value YoFiJobsTest.game() waits for.
        assertEquals(2, game.sdk_init);
        Map<String, String> report = server.received("juhe/api/v1/report/sdkStage").get(0);
        assertEquals(app.getPackageName(), report.get("bundleId"));
        // The report carries the channel as the string "1", matching the default channel().
        assertEquals("1", report.get("channelId"));
    }

    List<String> stages() {
        List<String> stages = new ArrayList<>();
        for (Map<String, String> p : server.received("juhe/api/v1/report/sdkStage")) {
            stages.add(p.get("stage"));
        }
        return stages;
    }
}
