// Stand-in for the Unity engine's UnityPlayer (Unity export, not on any public registry).
// UnitySendMessage only logs what the game would have been told, so a run can read it.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + arg);
    }
}
