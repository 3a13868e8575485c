/*
 * A single eagerly made instance sets the cutout layout mode on an activity's window. It holds no
 * state, so every caller of getInstance gets the same object.
 */
package com.brinefen.sdk.notchlib;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 刘海屏适配：让页面内容延伸到刘海区域。
 */
public class NotchScreenManager {

    private static final NotchScreenManager instance = new NotchScreenManager();

    private NotchScreenManager() {
    }

    public static NotchScreenManager getInstance() {
        return instance;
    }

    /**
     * Android 9 (API 28) and later: lay the window out into the cutout on the short edges.
     * Older releases have no public cutout API, so nothing changes there.
     */
    public void setDisplayInNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Changing the field alone does not update the window; setAttributes passes the change
            // on so it takes effect.
            window.setAttributes(lp);
        }
    }
}
