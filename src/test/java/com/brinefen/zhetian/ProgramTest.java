/*
 * Sets up every Robolectric test in the package. Before each test it snapshots, once only, the
 * non-final static String fields of both SDKs' Constants classes. It then starts a fresh SdkServer
 * built from the app keys in resources, writes its URL into the preferences the code reads, and
 * stores the channel the subclass picks. After each test it stops that server, writes the snapshot
 * back and nulls every SDK singleton, so each test's Application starts from scratch. Subclasses
 * drive activities with waitFor, launch and nextStarted, and read what the game heard through
 * unity().
 */
package com.brinefen.zhetian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.yofijoy.zhetian.juhe.android.formal.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SdkServer;

/**
 * Runs the program as Android joins it: the Application from the manifest, the server stand-in on
 * 127.0.0.1 reached through the settings the code reads, and the main looper driven while waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ProgramTest {

    /**
     * Replaced in every startServer; a test may stop it and assign another, and stopServer then
     * stops whichever server the field holds.
     */
    protected SdkServer server;
    protected Application app;

    /** The server addresses built into both SDKs, put back after each test. */
    private static Map<Field, Object> builtInUrls;

    @Before
    public void startServer() throws Exception {
        // Only the first call fills the snapshot, so every later test restores the values seen
        // before any test ran, not ones an earlier test left behind.
        if (builtInUrls == null) {
            builtInUrls = new HashMap<>();
            for (String name : new String[]{"com.norretia.juhesdk.middle.common.Constants", "com.brinefen.sdk.imp.middle.common.Constants"}) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    // Only static, non-final Strings are kept, because stopServer writes them back
                    // with Field.set, which cannot assign a static final field.
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == String.class) {
                        builtInUrls.put(f, f.get(null));
                    }
                }
            }
        }
        app = RuntimeEnvironment.getApplication();
        // The keys come from the same string resources the app ships.
        // YoFiJobsTest.refusedSignGivesTheDefaultState swaps in a server with a different second
        // key to see what a mismatch gives.
        server = new SdkServer(app.getString(R.string.JUHE_APPKEY), app.getString(R.string.YOFI_APPKEY));
        seed(app, server);
        // The channel goes in after seeding and before any activity is built, so the first read of
        // prefs "Juhe" already sees it; commit() writes synchronously.
        app.getSharedPreferences("Juhe", Context.MODE_PRIVATE).edit().putInt("JUHE_CHANNEL", channel()).commit();
    }

    /** The juhe channel the test runs on: 1 as shipped; channel 0 is reached through prefs "Juhe". */
    protected int channel() {
        return 1;
    }

    /** The settings the code already reads for its server addresses. */
    protected static void seed(Context context, SdkServer server) {
        // All four addresses point at the one server. The web address gets "h5/" appended, so
        // pages load at server.url() + "h5/#/...".
        context.getSharedPreferences("Juhe", Context.MODE_PRIVATE).edit()
                .putString("juheCacheServerUrl", server.url()).commit();
        context.getSharedPreferences("YoFiSdk", Context.MODE_PRIVATE).edit()
                .putString("cacheServerUrl", server.url())
                .putString("cacheTaskServerUrl", server.url())
                .putString("cacheWebUrl", server.url() + "h5/").commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // Every snapshotted static is written back, whatever the test or the SDK stored in it
        // meanwhile.
        for (Map.Entry<Field, Object> url : builtInUrls.entrySet()) {
            url.getKey().set(null, url.getValue());
        }
        // The SDK singletons are plain statics that outlive a test in Robolectric's sandbox: clear
        // them so the next test's Application starts the program afresh.
        for (String name : new String[]{"com.norretia.juhesdk.middle.manager.ConfigManager",
                "com.norretia.juhesdk.sdk.SDKLoader", "com.norretia.juhesdk.utils.CommonUtils",
                "com.brinefen.sdk.SDKLoader", "com.brinefen.sdk.imp.middle.YoFiSdkImp",
                "com.brinefen.sdk.imp.middle.manager.UserManager", "com.brinefen.sdk.utils.CommonUtils"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // A field counts as a singleton when its type is its declaring class, so instance
                // holders are nulled and other statics keep their values; setAccessible lets
                // private holders be cleared.
                if (Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Drives the main looper until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock, not looper time: idle() only runs tasks already due, and
        // results from other threads need real time to arrive.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling comes before each check, so posted callbacks have run and the condition is
            // tested at least once even if it already holds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The pause gives background threads time between rounds; an interrupt ends the
                // test as a failure.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the intent names, as Android would. */
    protected static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, or getComponent() is null. setup() takes the
        // activity through create, start, resume and visible.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The next activity the given one started, waiting for it. */
    protected static Intent nextStarted(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda keeps the one it
        // found in a one-element array rather than asking again.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** What the game was told through UnityPlayer.UnitySendMessage, in order. */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        // Collects the logcat entries under tag UnityPlayer, oldest first, keeping each message
        // text unchanged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
