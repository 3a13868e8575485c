package com.brinefen.zhetian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.norretia.juhesdk.activity.JuheSplashActivity;

import org.junit.Test;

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

        Activity launcher = launch(nextStarted(splash));
        assertTrue(launcher instanceof LaunchActivity);

        Intent toGame = nextStarted(launcher);
        assertEquals(0, toGame.getIntExtra("cp_state", -1));
        AppActivity game = (AppActivity) launch(toGame);
        assertEquals(0, game.getCpState());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void initReportsStagesOnceTheChannelAnswers() throws Exception {
        AppActivity game = (AppActivity) launch(new Intent(app, AppActivity.class));
        waitFor(() -> stages().size() == 2);
        // both reports are sent at once, so they may arrive in either order
        assertEquals(List.of("100", "102"), stages().stream().sorted().collect(Collectors.toList()));
        assertEquals(2, game.sdk_init);
        Map<String, String> report = server.received("juhe/api/v1/report/sdkStage").get(0);
        assertEquals(app.getPackageName(), report.get("bundleId"));
        assertEquals("0", report.get("channelId"));
    }

    List<String> stages() {
        List<String> stages = new ArrayList<>();
        for (Map<String, String> p : server.received("juhe/api/v1/report/sdkStage")) {
            stages.add(p.get("stage"));
        }
        return stages;
    }
}
