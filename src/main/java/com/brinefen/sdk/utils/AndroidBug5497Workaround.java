/*
 * assistActivity builds an instance that registers a global layout listener on the content view's
 * first child. The listener keeps the instance alive, so the caller stores no reference. On each
 * layout pass the listener compares the visible window bottom with the last one and resizes the
 * child only when it changed.
 */
package com.brinefen.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * In a full-screen activity adjustResize does nothing, so the keyboard covers the page. This
 * resizes the content view to the visible part of the window whenever that changes.
 */
public class AndroidBug5497Workaround {

    private final View mChildOfContent;
    private final ViewGroup.LayoutParams mLayoutParams;
    private int mUsableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Needs setContentView to have run first: with no child, getChildAt returns null and the
        // next line throws.
        ViewGroup content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mLayoutParams = mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChildOfContent();
            }
        });
    }

    private void resizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        if (usableHeight != mUsableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            // A loss of more than a quarter of the root height counts as a keyboard. With root
            // 2000, a visible bottom of 1200 hides 800 > 500, so the height becomes 1200; a bottom
            // of 1900 hides only 100 and restores MATCH_PARENT.
            if (fullHeight - usableHeight > fullHeight / 4) {
                // 键盘弹出
                mLayoutParams.height = usableHeight;
            } else {
                mLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeight;
        }
    }
}
