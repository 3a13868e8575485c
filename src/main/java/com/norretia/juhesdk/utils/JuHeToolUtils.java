/*
 * Static helpers for the SDK host app: a blocking dialog that ends the process, string-resource
 * lookups by name through the application context that JuHeApplication holds, a long toast, and a
 * game shutdown routine. The shutdown path first collects the pids of processes named exactly like
 * the package. It then finishes the passed Activity if there is one, kills those pids and calls
 * System.exit. Both resource lookups return null when the name cannot be resolved.
 */
package com.norretia.juhesdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.norretia.juhesdk.app.JuHeApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JuHeToolUtils {


    /**
     * 实名认证失败后退出游戏
     */
    public static void verifiedDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示");
        builder.setMessage("实名认证失败，将退出游戏");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit(0) ends the whole process at once, so the dialog is only ever left
                // by quitting the game.
                System.exit(0);
            }
        });
        // Not cancelable: Back or a touch outside must not dismiss it without exiting.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 获取横竖屏配置
     */
    public static String getOrientation() {
        String sdkOrientation = null;
        try {
            // getIdentifier returns 0 when no string resource named ORIENTATION exists, and
            // getString(0) then throws Resources.NotFoundException. The catch logs it, so callers
            // get null.
            sdkOrientation = JuHeApplication.getContextObject().getResources()
                    .getString(JuHeApplication.getContextObject().getResources().getIdentifier("ORIENTATION",
                            "string", JuHeApplication.getContextObject().getPackageName()));

        } catch (Exception e) {
            Log.d("TAG", "getOrientation: " + e.toString());
        }
        return sdkOrientation;
    }

    /**
     * 获取配置到string里的值
     */
    public static String getJuHeString(String str) {
        String value = null;
        try {
            // Any failure, from an unknown name (identifier 0) to a missing application context,
            // is swallowed silently and yields null rather than an exception.
            value = JuHeApplication.getContextObject().getResources()
                    .getString(JuHeApplication.getContextObject().getResources().getIdentifier(str, "string", JuHeApplication.getContextObject().getPackageName()));

        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Toast
     */
    public static void juHeToast(Activity activity, String msg) {
        // LENGTH_LONG keeps the message on screen for the longer of the two standard toast
        // durations.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * 退出游戏
     *
     * @param context
     */
    public static void juHeExitGame(Context context) {
        // Any exception thrown along the way is swallowed, so the method can return normally
        // without the process having exited.
        try {
            List<Integer> pids = getGameProcessId(context);
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing())
                    activity.finish();
            }
            for (int pid : pids) {
                if (pid != 0) {
                    android.os.Process.killProcess(pid);
                }
            }
            // The current process's pid is normally among those killed, in which case execution
            // ends at killProcess; System.exit covers the case where it was not found.
            System.exit(0);
        } catch (Exception e) {

        }
    }

    // Collects the pids of all running processes named after this package
    private static List<Integer> getGameProcessId(Context context) {
        List<Integer> pids = new ArrayList<Integer>();
        java.util.Iterator<ActivityManager.RunningAppProcessInfo> processList = getRunningAppProcessInfos(context);
        if (processList != null) {
            String packageName = context.getPackageName();
            while (processList.hasNext()) {
                ActivityManager.RunningAppProcessInfo process = processList.next();
                // The match is exact, so secondary processes named like "package:suffix" are not
                // collected or killed.
                if (process.processName.equals(packageName)) {
                    pids.add(process.pid);
                }
            }
        }
        return pids;
    }

    /**
     * Returns null instead of an empty iterator when the system reports no processes;
     * getGameProcessId checks for that and returns an empty list.
     */
    private static java.util.Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningAppProcessInfo> processList = activityManager.getRunningAppProcesses();
        if (processList == null || processList.isEmpty())
            return null;
        return processList.iterator();
    }

}
