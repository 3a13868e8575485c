/*
 * Shows a message to the user in one of two ways. One is a floating XToast window built from the
 * app's "yofi_toast" layout, with the text put into its "message_text" view. The other is a
 * standard short system Toast.
 */
package com.brinefen.sdk.utils;

import android.app.Activity;
import android.widget.Toast;

import com.hjq.xtoast.XToast;

public class ToastUtils {

    public static void show(Activity context, String msg){
        // Shows for 2000 ms; otherwise it is the same as the overload below. The window does not
        // dim what lies behind it.
        new XToast<>(context)
                .setView(context.getResources().getIdentifier("yofi_toast","layout",context.getPackageName()))
                .setDuration(2000)
                .setAnimStyle(android.R.style.Animation_Toast)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0f)
                .setText(context.getResources().getIdentifier("message_text","id",context.getPackageName()), msg)
                .show();
    }

    /**
     * The duration goes straight to setDuration, in the same unit as the 2000 ms default above.
     */
    public static void show(Activity context, String msg,int duration){
        new XToast<>(context)
                .setView(context.getResources().getIdentifier("yofi_toast","layout",context.getPackageName()))
                .setDuration(duration)
                .setAnimStyle(android.R.style.Animation_Toast)
                .setOutsideTouchable(false)
                .setBackgroundDimAmount(0f)
                .setText(context.getResources().getIdentifier("message_text","id",context.getPackageName()), msg)
                .show();
    }
    /**
     * A plain system Toast with LENGTH_SHORT; it does not use the custom layout.
     */
    public static void showToast(Activity context,String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }
}
