/*
 * Reads the current configuration and display metrics from the activity's resources, so both
 * answers follow the orientation at the moment of the call; after a rotation, width and height
 * swap.
 */
package com.brinefen.sdk.notchlib.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @return {宽, 高}，单位像素
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
