// Stand-in for the MSA (China Mobile Security Alliance) OAID SDK device service, not on any public
// registry. There is no OAID service here, so it answers as a device without one: not supported,
// no OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    // this stand-in's own code for "device not supported"
    public static final int DEVICE_NOT_SUPPORTED = 1;

    /**
     * Tells the listener the device has no OAID service and returns DEVICE_NOT_SUPPORTED.
     */
    public static int InitSdk(Context context, boolean isDebug, IIdentifierListener listener) {
        if (listener != null) {
            listener.onSupport(new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return false;
                }

                @Override
                public String getOAID() {
                    return "";
                }
            });
        }
        return DEVICE_NOT_SUPPORTED;
    }
}
