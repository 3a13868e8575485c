// Stand-in for the Tencent GDT user-action SDK (not served by Maven Central): records nothing remote, only logs.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {
    public static void onRegister(String method, boolean success) {
        Log.d(GDTAction.TAG, "onRegister method=" + method + " success=" + success);
    }

    public static void onPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                  String paymentChannel, String currency, int value, boolean success) {
        Log.d(GDTAction.TAG, "onPurchase type=" + contentType + " name=" + contentName + " id=" + contentId
                + " number=" + contentNumber + " channel=" + paymentChannel + " currency=" + currency
                + " value=" + value + " success=" + success);
    }
}
