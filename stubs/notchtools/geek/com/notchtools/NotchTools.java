// Small working replacement for the NotchTools library (notchtools.geek.com.notchtools, not served
// by Maven Central): only the members BaseAppActivity calls, over the platform's own APIs
// (DisplayCutout from API 28, the framework's "status_bar_height" dimen).
package notchtools.geek.com.notchtools;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

public class NotchTools {

    private static final NotchTools instance = new NotchTools();

    private static final int FULL_SCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN;

    public static NotchTools getFullScreenTools() {
        return instance;
    }

    // Full screen with the content laid out under the status bar and into the cutout.
    public void fullScreenUseStatusForActivityOnCreate(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        window.getDecorView().setSystemUiVisibility(FULL_SCREEN_FLAGS);
    }

    // The system clears the UI flags when the window loses focus; set them again.
    public void fullScreenUseStatusForOnWindowFocusChanged(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_FLAGS);
    }

    public int getStatusHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // Height of the cutout at the top edge; 0 without a cutout or before the window is attached.
    public int getNotchHeight(Window window) {
        DisplayCutout cutout = getCutout(window);
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    public boolean isNotchScreen(Window window) {
        DisplayCutout cutout = getCutout(window);
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    private DisplayCutout getCutout(Window window) {
        // Before API 28 there is never a cutout here, so getNotchHeight gives 0 and isNotchScreen
        // false, where the NotchTools library also asks vendor notch APIs on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
