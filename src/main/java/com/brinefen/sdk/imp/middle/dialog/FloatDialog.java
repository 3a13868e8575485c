/*
 * Draggable floating button shown as a non-focusable dialog window over the host activity.
 * onCreate places the window on a screen edge and starts a Timer, whose ticks reach the handler;
 * the handler fades the button and, near the end of the count, slides it mostly off the edge and
 * marks it tucked. Touches stop the fade, drag the window, snap it to the nearest edge on release
 * and restart the timer. A tap opens the web view activity only when the button was already fully
 * shown, and secondTouchOnFloatView carries that shown or tucked state between the handler and the
 * touch listener.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.brinefen.sdk.activity.YouFeiWebViewActivity;
import com.brinefen.sdk.notchlib.utils.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FloatDialog extends Dialog {

    /**
     * Window attributes taken in onCreate; x and y are offsets from the top-left corner because
     * gravity is LEFT|TOP, and every move writes them back with setAttributes.
     */
    private WindowManager.LayoutParams params;
    private Activity activity;
    /**
     * 1 starts the button on the left edge and any other value on the right; only portrait uses
     * it.
     */
    private int jh_x;
    private float jh_y;
    /**
     * Raw screen coordinates of the last ACTION_DOWN, the origin for the 10-pixel tap and drag
     * threshold.
     */
    private float initialTouchX;
    private float initialTouchY;
    /**
     * Display size read once in onCreate; half of it decides which edge the button belongs to.
     */
    private Point windowSize = new Point();
    private View view;
    private ImageView floatButton;
    /**
     * Runs on its own thread and only posts messages, so every view change happens on the
     * handler's thread. Null when no fade is running.
     */
    private Timer timer;
    // 1 while the button is fully shown, as it is when the dialog opens: the next down is a tap
    private int secondTouchOnFloatView = 1;

    /**
     * Ticks left in the fade; startTimer resets it to 20 before scheduling, so the handler always
     * counts down from 20.
     */
    private int timeCount = 8;

    private String accessToken = "";

    /**
     * The dialog style is looked up by name at runtime, so it must exist in the host package's
     * resources.
     */
    public FloatDialog(Activity activity, int jh_x, float jh_y) {
        super(activity, activity.getResources().getIdentifier("YoFi_Dialog", "style", activity.getPackageName()));
        this.activity = activity;
        this.jh_x = jh_x;
        this.jh_y = jh_y;
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the thread that built the
     * dialog, which must have a Looper; the Timer thread reaches the views only through it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only ticks from startTimer carry arg1 0.
            if (msg.arg1 == 0) {
                // The guard stops at 0: a tick already queued when the timer is cancelled can take
                // timeCount from 1 to 0 once more, but later ones do nothing.
                if (timeCount > 0) {
                    timeCount--;
                    // Alpha falls by 7 per tick from 200: the first tick (timeCount 19) gives 193,
                    // and the tick that reaches 1 gives 67.
                    floatButton.getBackground().setAlpha(200 - (20 - timeCount) * 7);
                    // The 19th tick, about 2.4 s after startTimer (1500 ms delay plus 18 periods
                    // of 50 ms), tucks the button.
                    if (timeCount == 1) {
                        // Portrait slides along x toward the nearer side edge; landscape slides
                        // along y toward the nearer top or bottom edge.
                        if (ScreenUtil.isPortrait(activity)) {
                            if (params.x <= windowSize.x / 2) {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, -120, 0, 0);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(translateAnimation);
                                // setFillAfter keeps the view at the slid position; the window
                                // itself does not move, so params stay at the edge.
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            } else if (params.x > windowSize.x / 2) {
                                Log.d("YoFiSdk", params.x + "" + view.getWidth());
                                AnimationSet animationSet = new AnimationSet(true);
                                // Toward the right edge the shift is the view width less 100 px,
                                // leaving 100 px of the view inside its own bounds.
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, view.getWidth() - 100, 0, 0);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            }
                        } else {
                            if (params.y <= windowSize.y / 2) {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -120);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            } else if (params.y > windowSize.y / 2) {
                                Log.d("YoFiSdk", params.y + "" + view.getHeight());
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, view.getHeight() - 100);
                                animationSet.setDuration(500);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);
                            }
                        }
                        // Marks the button tucked, so the next ACTION_DOWN brings it back instead
                        // of counting toward a tap.
                        secondTouchOnFloatView = 0;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                    }
                }
            }
        }
    };

    /**
     * Replaces any running timer, so at most one fade runs; ticks start after 1500 ms and repeat
     * every 50 ms.
     */
    private void startTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timeCount = 20;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 0;
                handler.sendMessage(message);
            }
        }, 1500, 50);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);

        view = LayoutInflater.from(activity).inflate(activity.getResources().
                getIdentifier("yofi_float_combine", "layout", activity.getPackageName()), null);
        setContentView(view);

        floatButton = findViewById(activity.getResources().getIdentifier("btn_float", "id", activity.getPackageName()));

        // The empty listener makes the button clickable, and a clickable view accepts ACTION_DOWN
        // in its own touch handling when onTouch returns false; that is what keeps the later MOVE
        // and UP events coming to this listener.
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch stops the fade and restores full alpha; ACTION_UP starts a fresh fade.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                floatButton.getBackground().setAlpha(200);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Counter trace: a tucked 0 becomes 1 and the button slides back, while a
                        // shown 1 becomes 2 and the touch may be a tap. It keeps rising on later
                        // touches until the handler sets it to 0.
                        secondTouchOnFloatView++;
                        if (secondTouchOnFloatView < 2) {
                            // back along the axis it slid away on: x in portrait, y in landscape
                            boolean portrait = ScreenUtil.isPortrait(activity);
                            if (portrait ? params.x <= windowSize.x / 2 : params.y <= windowSize.y / 2) {
                                AnimationSet animationSet = new AnimationSet(true);
                                // Starts 40 px past the left or top edge, or the view size less 30
                                // px toward the far edge, and returns to 0 in 100 ms.
                                TranslateAnimation translateAnimation = portrait ? new TranslateAnimation(-40, 0, 0, 0)
                                        : new TranslateAnimation(0, 0, -40, 0);
                                animationSet.setDuration(100);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);

                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                            } else {
                                AnimationSet animationSet = new AnimationSet(true);
                                TranslateAnimation translateAnimation = portrait ? new TranslateAnimation(view.getWidth() - 30, 0, 0, 0)
                                        : new TranslateAnimation(0, 0, view.getHeight() - 30, 0);
                                animationSet.setDuration(100);
                                animationSet.addAnimation(translateAnimation);
                                animationSet.setFillAfter(true);
                                view.startAnimation(animationSet);

                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                            }
                        } else {
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (ScreenUtil.isPortrait(activity)) {
                            // Snaps to the nearer side edge, so the button never rests mid-screen
                            // after a drag.
                            if (params.x <= windowSize.x / 2) {
                                params.x = 0;
                                getWindow().setAttributes(params);
                            } else {
                                params.x = windowSize.x;
                                getWindow().setAttributes(params);
                            }
                            // startTimer sets timeCount to 20 itself.
                            timeCount = 20;
                            startTimer();
                            // Less than 10 px of travel on both axes since ACTION_DOWN counts as a
                            // tap rather than a drag.
                            if ((Math.abs(event.getRawX() - initialTouchX) < 10)
                                    && (Math.abs(event.getRawY() - initialTouchY) < 10)) {
                                Log.i("YofiSdk", "button no");
                                // A tap opens the web view only if the button was shown at
                                // ACTION_DOWN; a tap on a tucked button only brings it back.
                                if (secondTouchOnFloatView >= 2) {
                                    Intent intent = new Intent(activity, YouFeiWebViewActivity.class);
                                    intent.putExtra("isLoginOut", false);
                                    intent.putExtra("urlType", 2);
                                    activity.startActivity(intent);
                                    // Zero animations make the switch to the web view activity
                                    // instant.
                                    activity.overridePendingTransition(0, 0);
                                }
                                return true;
                            }
                            Log.i("YoFiSdk", "button");
                        } else {
                            // Landscape snaps to the top or bottom edge instead.
                            if (params.y <= windowSize.y / 2) {
                                params.y = 0;
                                getWindow().setAttributes(params);
                            } else {
                                params.y = windowSize.y;
                                getWindow().setAttributes(params);
                            }
                            timeCount = 20;
                            startTimer();
                            if ((Math.abs(event.getRawY() - initialTouchY) < 10)
                                    && (Math.abs(event.getRawX() - initialTouchX) < 10)) {
                                Log.i("YofiSdk", "button no");
                                if (secondTouchOnFloatView >= 2) {
                                    Intent intent = new Intent(activity, YouFeiWebViewActivity.class);
                                    intent.putExtra("isLoginOut", false);
                                    intent.putExtra("urlType", 2);
                                    activity.startActivity(intent);
                                    activity.overridePendingTransition(0, 0);
                                }
                                return true;
                            }
                            Log.i("YoFiSdk", "button");
                        }
                        // UP is consumed in every branch, so the button's own click handling never
                        // sees it and the empty OnClickListener never fires.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Within the 10-pixel slop the window stays put, so a shaky tap is still a
                        // tap.
                        if (Math.abs(event.getRawX() - initialTouchX) < 10 && Math.abs(event.getRawY() - initialTouchY) < 10) {
                            return false;
                        }
                        // Puts the window's bottom-right corner at the finger: on a 150-pixel-wide
                        // view, rawX 600 gives x 450.
                        params.x = (int) (event.getRawX() - view.getWidth());
                        params.y = (int) (event.getRawY() - view.getHeight());
                        getWindow().setAttributes(params);
                        // Returning false lets the button's own touch handling see MOVE as well.
                        return false;
                }
                return false;
            }
        });

        setCancelable(false);
        Window window = getWindow();
        params = window.getAttributes();
        params.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the activity, and NOT_TOUCH_MODAL passes touches
        // outside the window to it; the assignment replaces any flags already on the window.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        Display display = window.getWindowManager().getDefaultDisplay();
        windowSize.x = display.getWidth();
        windowSize.y = display.getHeight();

        int portraitY;
        // For example, a 1920-pixel height and jh_y 0.3 give 576.
        portraitY = (int) (windowSize.y * jh_y);

        if (jh_x == 1) {
            params.x = 0;
        } else {
            params.x = windowSize.x;
        }
        // In landscape jh_x and jh_y are overridden: the button starts on the bottom edge at a
        // tenth of the width, such as x 192 on a 1920-pixel-wide display.
        if (ScreenUtil.isPortrait(activity)) {
            params.y = portraitY;
        } else {
            params.y = windowSize.y;
            params.x = (int) (windowSize.x * 0.1);
        }
        window.setAttributes(params);

        // Must come after params and windowSize are set, since the handler reads both.
        startTimer();
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
