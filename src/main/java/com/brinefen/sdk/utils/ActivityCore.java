/*
 * Both methods reach platform internals through reflection and turn any failure into false, so on
 * a system where those hidden members are missing they do nothing.
 */
package com.brinefen.sdk.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Android 8.0 refuses an orientation request from a translucent or floating activity. These read
 * the window style and drop the requested orientation for such activities.
 */
public class ActivityCore {

    public static boolean isTranslucentOrFloating(Activity activity) {
        try {
            // Builds a TypedArray of the theme's window attributes and hands it to ActivityInfo's
            // hidden static check; the array is recycled only after the result is read.
            int[] styleable = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            TypedArray ta = activity.obtainStyledAttributes(styleable);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            boolean result = (boolean) m.invoke(null, ta);
            ta.recycle();
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * @return true when the requested orientation was set to unspecified
     */
    public static boolean fixOrientation(Activity activity) {
        try {
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            // Writes into the ActivityInfo the activity holds, replacing whatever orientation it
            // came in with.
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
