// Stand-in for com.netease.yofun.external.Api of the NetEase yofun (MuMu) channel SDK (vendor AAR,
// not served). Plain: as on a phone without the MuMu hub, the channel splash ends at once and the
// registered listeners are told so.
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Api {

    private static final Api instance = new Api();

    private final List<HubAction> listeners = new ArrayList<>();

    public static Api getInstance() {
        return instance;
    }

    public void register(HubAction listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(HubAction listener) {
        listeners.remove(listener);
    }

    // No splash to show: onSplash is posted after the activity's current callback returns.
    public void splashCreate(Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (HubAction listener : new ArrayList<>(listeners)) {
                    listener.onSplash();
                }
            }
        });
    }
}
