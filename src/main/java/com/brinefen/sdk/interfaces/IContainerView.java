/*
 * A screen hosted by a container activity. The activity passes on its resume, key, back, touch,
 * activity-result, permission and destroy events, and the boolean returns say whether the screen
 * handled the event.
 */
package com.brinefen.sdk.interfaces;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

/**
 * One screen shown inside a container activity, which forwards its lifecycle and input here.
 */
public interface IContainerView {

    void onResume();

    /**
     * @return true when the key was consumed
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    /**
     * @return false to let the activity handle back itself
     */
    boolean onBackPressed();

    void onResult(int requestCode, int resultCode, Intent data);

    void onDestory();

    boolean onTouchEvent(MotionEvent event);

    void onPermissionsGranted(int requestCode, List<String> perms);
}
