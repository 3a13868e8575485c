/*
 * Forwards every non-null Bluetooth broadcast it receives to the Unity object ChannelManager as an
 * OnCommonNotify message. The message carries the action and, for adapter state changes, the new
 * state.
 */
package com.brinefen.zhetian;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothMonitorReceiver extends BroadcastReceiver {

    public static final String TAG = BluetoothMonitorReceiver.class.getSimpleName();
    private final String UNITY_RECEIVER_TAG = "ChannelManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.i(TAG, "onReceive action="+ action);
        // A broadcast without an action sends nothing to Unity.
        if (action == null) {
            return;
        }

        switch (action) {
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                break;

            case BluetoothDevice.ACTION_ACL_CONNECTED:
                break;

            case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                break;

            default:
                break;
        }

        // Send info to unity
        try {
            JSONObject json = new JSONObject();
            json.put("BluetoothAdapterAction", action);
            // BlueState is the adapter's EXTRA_STATE only for ACTION_STATE_CHANGED; every other
            // action, such as ACL_CONNECTED, reports -1.
            json.put("BlueState", BluetoothAdapter.ACTION_STATE_CHANGED.equals(action) ? intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) : -1);

            Log.i(TAG, "OnCommonNotify="+json.toString());
            // Uses the same number_json format as OnCommon, with 6 as the number, e.g.
            // 6_{"BluetoothAdapterAction":"...","BlueState":-1}.
            UnityPlayer.UnitySendMessage(UNITY_RECEIVER_TAG, "OnCommonNotify", 6 + "_"+json.toString());
        } catch(JSONException e) {
            Log.e(TAG, "OnCommonNotify params error"+e.toString());
        }
    }
}
