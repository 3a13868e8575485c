// Stand-in for the Unity engine's UnityPlayerActivity (Unity export, not on any public registry).
// Only a plain Activity here: no engine, no player view.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
