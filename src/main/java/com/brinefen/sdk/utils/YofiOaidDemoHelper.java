/*
 * The constructor loads the native library, getDeviceIds starts the device-id service with this
 * object as its listener, and the service later calls onSupport. onSupport forwards the OAID only
 * if getDeviceIds asked for it.
 */
package com.brinefen.sdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * 获取OAID: asks the MSA device service and passes a non-empty OAID to the updater. On a device
 * without the service the updater is never called.
 */
public class YofiOaidDemoHelper implements IIdentifierListener {
    private static final String TAG = "YofiOaidDemoHelper";

    private final AppIdsUpdater appIdsUpdater;
    private boolean getOAID;

    public interface AppIdsUpdater {
        void onIdsValid(String oaid);
    }

    /**
     * @param libName the MSA security library, loaded here if the application has not yet
     */
    public YofiOaidDemoHelper(AppIdsUpdater appIdsUpdater, String libName) {
        this.appIdsUpdater = appIdsUpdater;
        try {
            System.loadLibrary(libName);
        } catch (Throwable t) {
            // A failed load is only logged, so construction never throws because of it.
            Log.w(TAG, "load " + libName + " failed: " + t);
        }
    }

    public void getDeviceIds(Context context, boolean getOAID, boolean getVAID, boolean getAAID) {
        // Stored for onSupport, which runs later; with false the updater is never called.
        this.getOAID = getOAID;
        int code = MdidSdkHelper.InitSdk(context, false, this);
        // The return code is only logged; the ids arrive through onSupport.
        Log.d(TAG, "InitSdk code = " + code);
    }

    @Override
    public void onSupport(IdSupplier supplier) {
        // A null or unsupported supplier ends here without calling the updater.
        if (supplier == null || !supplier.isSupported()) {
            Log.d(TAG, "OAID not supported");
            return;
        }
        String oaid = supplier.getOAID();
        if (getOAID && appIdsUpdater != null && !TextUtils.isEmpty(oaid)) {
            appIdsUpdater.onIdsValid(oaid);
        }
    }
}
