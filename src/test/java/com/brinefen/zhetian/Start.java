/*
 * Walks the start-up chain as a player would. It launches the package's launcher intent, prints
 * each screen's visible texts, then for up to 5 seconds idles the looper and waits for that screen
 * to start another activity. Any newly shown dialog is printed and, if it has the agree button,
 * clicked. The walk ends at the first screen that starts nothing in time.
 */
package com.brinefen.zhetian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yofijoy.zhetian.juhe.android.formal.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README): boots the app under Robolectric as Android would, from the
 * LAUNCHER activity, follows each activity that gets started and prints each screen reached.
 * Not part of the test run: mvn test -Dtest=Start
 */
public class Start extends ProgramTest {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + server.url());
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity activity = launch(intent);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            System.out.println("screen: " + activity.getClass().getName() + " " + texts(activity.getWindow().getDecorView()));
            Dialog dialog = null;
            Intent next = null;
            long end = System.currentTimeMillis() + 5000;
            // The 5 s limit is wall-clock and per screen; if it runs out with no next intent, the
            // outer loop ends on that screen.
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
                // Comparing with the last dialog handled means each dialog is printed and clicked
                // only once, and isShowing() skips dismissed ones.
                if (ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing()) {
                    dialog = ShadowDialog.getLatestDialog();
                    System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
                    View agree = dialog.findViewById(R.id.tv_agree);
                    if (agree != null) {
                        System.out.println("(the player agrees)");
                        agree.performClick();
                    }
                }
                Thread.sleep(20);
            }
            // A null intent here ends the walk.
            intent = next;
        }
    }

    /**
     * Depth-first, each parent before its children. A view that is not VISIBLE hides its whole
     * subtree, and empty texts are skipped.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
