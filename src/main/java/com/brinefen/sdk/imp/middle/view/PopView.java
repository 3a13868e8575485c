/*
 * Shows a single image, loaded with Glide from the bundle's "path" string, in a full-screen layout
 * of a VerticalContainerActivity. A tap on the image, a tap on the background layout, or any
 * touch-down the container forwards to onTouchEvent finishes the activity. The other lifecycle
 * hooks do nothing, and the key and back handlers return false.
 */
package com.brinefen.sdk.imp.middle.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brinefen.sdk.activity.VerticalContainerActivity;
import com.brinefen.sdk.interfaces.IContainerView;

import java.util.List;

public class PopView implements IContainerView {

    private Activity containerActivity;

    public PopView(final VerticalContainerActivity activity, final Bundle bundle) {
        containerActivity = activity;
        activity.setContentView(activity.getResources().getIdentifier("yofi_pop",
                "layout", activity.getPackageName()));
        ImageView iv_pop = activity.findViewById(
                activity.getResources().getIdentifier("iv_pop",
                        "id", activity.getPackageName()));
        String path = bundle.getString("path");
        // Glide loads the image asynchronously, so the view is shown before the picture arrives
        // and fills in once the load completes.
        Glide.with(activity).load(path).into(iv_pop);
        LinearLayout bg_layout = activity.findViewById(
                activity.getResources().getIdentifier("bg_layout", "id", activity.getPackageName()));
        bg_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerActivity.finish();
            }
        });

        iv_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                containerActivity.finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finishes the container as soon as a finger goes down, but returns false on every path,
        // so the event is never reported as consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            containerActivity.finish();
            return false;
        }
        return false;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
