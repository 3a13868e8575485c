/*
 * Runs on channel 0 and checks AppActivity's own helpers: the replies sdkCommon sends for codes 2,
 * 4 and 5, the device helpers, the alert dialog and the Bluetooth broadcast. It also checks the
 * splash's protocol dialog, for which protocolDialog() first switches prefs "Juhe" to channel 1.
 * Replies to the game are read through unity(), and last() is the newest one.
 */
package com.brinefen.zhetian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norretia.juhesdk.activity.JuheSplashActivity;
import com.yofijoy.zhetian.juhe.android.formal.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** BaseAppActivity's own jobs, and the splash's protocol dialog. */
public class ShellJobsTest extends ProgramTest {

    @Override
    protected int channel() {
        // startServer stores this before any activity starts; protocolDialog() writes 1 over it,
        // the channel on which StartChainTest sees the splash ask for agreement.
        return 0;
    }

    AppActivity game() throws Exception {
        return (AppActivity) launch(new Intent(app, AppActivity.class));
    }

    String last() {
        // Throws IndexOutOfBoundsException when nothing has been sent yet; it re-reads the log on
        // each unity() call.
        return unity().get(unity().size() - 1);
    }

    @Test
    public void sdkCommonAnswersTheGame() throws Exception {
        AppActivity game = game();
        game.sdkCommon(2, "{}");
        // Each reply has the form "ChannelManager OnCommon <code>_<json>". The patterns check only
        // the keys and that each value is a whole number, since those numbers vary from run to
        // run.
        assertTrue(last().matches("ChannelManager OnCommon 2_\\{\"cpuTemp\":\\d+\\}"));
        game.sdkCommon(4, "{}");
        assertTrue(last().matches("ChannelManager OnCommon 4_\\{\"availableMemory\":\\d+,\"totalMemory\":\\d+\\}"));
        game.sdkCommon(5, "{}");
        assertTrue(last().matches("ChannelManager OnCommon 5_\\{\"curMemory\":\\d+\\}"));
        // Malformed JSON and unknown code 9 must both send nothing, so the count taken here must
        // not grow.
        int told = unity().size();
        game.sdkCommon(5, "not json");
        game.sdkCommon(9, "{}");
        assertEquals(told, unity().size());
    }

    @Test
    public void deviceHelpersGiveTheValuesTheCodeComputes() throws Exception {
        AppActivity game = game();
        assertEquals(game.getMyDeviceId(), game.getMyDeviceId());
        // Two calls give the same value, 36 characters long, the length of a hyphenated UUID
        // string.
        assertEquals(36, game.getMyDeviceId().length());
        assertTrue(game.isExistApp(app.getPackageName()));
        assertFalse(game.isExistApp("com.example.absent"));
        assertEquals("", game.getMainObbPath());
        // The vibrator and Wi-Fi calls are only required not to throw.
        game.startVibrator(100);
        game.stopVibrator();
        game.GetWifiSignalStrength();
        assertEquals(1, game.getStatusBarOrientation());
        assertFalse(game.androidIsNotch());
        assertEquals(0, game.getNotchHeight());
        assertFalse(game.hasNotch());
    }

    @Test
    public void alertTellsTheGameWhenClosed() throws Exception {
        AppActivity game = game();
        // The arguments are title, message and button text. The looper is idled so the dialog
        // exists before ShadowAlertDialog is read.
        game.alertMessage("公告", "维护中", "确定");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("维护中", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The close reply carries an empty argument, which leaves only the space after the method
        // name.
        assertEquals("ChannelManager OnAlertOff ", last());
    }

    @Test
    public void bluetoothBroadcastReachesTheGame() throws Exception {
        game();
        // STATE_ON is 12 in Android, which is the BlueState the game is expected to receive next
        // to the action name.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ChannelManager OnCommonNotify 6_{\"BluetoothAdapterAction\":\"android.bluetooth.adapter.action.STATE_CHANGED\",\"BlueState\":12}", last());
    }

    /**
     * Kept so the tests can read the splash's own activity preferences after the click.
     */
    Activity splash;

    Dialog protocolDialog() {
        app.getSharedPreferences("Juhe", Context.MODE_PRIVATE).edit().putInt("JUHE_CHANNEL", 1).commit();
        splash = launch(JuheSplashActivity.class);
        // The dialog appears asynchronously, so the wait idles the looper until Robolectric has
        // seen one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * For a class with no intent; buildActivity supplies a default one, unlike the inherited
     * launch(Intent).
     */
    Activity launch(Class<? extends Activity> cls) {
        return org.robolectric.Robolectric.buildActivity(cls).setup().get();
    }

    @Test
    public void agreeingStoresTheChoiceAndGoesOn() throws Exception {
        Dialog dialog = protocolDialog();
        assertNotNull(dialog.findViewById(R.id.juhewv));
        dialog.findViewById(R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The next start is read from the application's shadow rather than the splash's.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        // Agreeing stores "yofi" as false; the default of true shows whether anything was written.
        assertFalse(splash.getPreferences(0).getBoolean("yofi", true));
    }

    @Test
    public void refusingExits() throws Exception {
        Dialog dialog = protocolDialog();
        // The exit code JuheJobsTest.exitCode reports for the refusal click must be 0, and "yofi"
        // must still read as its default true.
        int exit = JuheJobsTest.exitCode(() -> {
            dialog.findViewById(R.id.tv_noagree).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        assertEquals(0, exit);
        assertTrue(splash.getPreferences(0).getBoolean("yofi", true));
    }
}
