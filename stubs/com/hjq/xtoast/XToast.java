// Stand-in for the XToast library com.hjq.xtoast (not served by Maven Central): a timed floating view in the activity's window.
package com.hjq.xtoast;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Shows one inflated layout as a window in the activity's own window manager, built up by chained
 * setters on shared layout params. setView must come before setText or show, since both use the
 * view. Show adds the view only once and restarts the removal timer, so calling it again extends
 * the time. With a duration of 0 no timer is posted, so nothing in this class removes the view.
 */
public class XToast<X extends XToast<?>> {
    private final Activity activity;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cancelTask = this::cancel;
    private View view;
    private int duration;

    public XToast(Activity activity) {
        this.activity = activity;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.CENTER;
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }

    public X setView(int layoutId) {
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        return self();
    }

    /** Milliseconds until the view is removed; 0 keeps it. */
    public X setDuration(int duration) {
        this.duration = duration;
        return self();
    }

    public X setAnimStyle(int animStyle) {
        params.windowAnimations = animStyle;
        return self();
    }

    /** When false the toast window is touch-modal: touches outside it do not reach the windows below. */
    public X setOutsideTouchable(boolean touchable) {
        int passThrough = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.flags = touchable ? params.flags | passThrough : params.flags & ~passThrough;
        return self();
    }

    public X setBackgroundDimAmount(float amount) {
        params.dimAmount = amount;
        if (amount > 0) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        return self();
    }

    public X setText(int viewId, CharSequence text) {
        ((TextView) view.findViewById(viewId)).setText(text);
        return self();
    }

    public X show() {
        if (!view.isAttachedToWindow()) {
            activity.getWindowManager().addView(view, params);
        }
        handler.removeCallbacks(cancelTask);
        if (duration > 0) {
            handler.postDelayed(cancelTask, duration);
        }
        return self();
    }

    private void cancel() {
        handler.removeCallbacks(cancelTask);
        // The window is already gone when the activity was destroyed first.
        if (view.isAttachedToWindow()) {
            activity.getWindowManager().removeView(view);
        }
    }
}
