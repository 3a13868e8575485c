/*
 * Gives a button pressed feedback by changing its alpha from a touch listener.
 */
package com.brinefen.sdk.widget;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class WidgetUtil {

    /**
     * 按下时按钮变暗，松开恢复. The touch is not consumed, so the click still fires.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setButtonStateChangeListener(Button button) {
        // Replaces any touch listener the button already had.
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    // CANCEL also restores full alpha, so a press taken over by a scrolling parent
                    // does not leave the button dim.
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
