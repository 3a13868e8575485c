/*
 * Modal dialog showing a message and a progress bar that loops endlessly rather than tracking real
 * work. A Timer thread posts one step to the handler's thread every 100 ms. When a Callback is
 * given, the dialog cannot be cancelled, and the back key only reports through onCancel.
 */
package com.brinefen.sdk.imp.middle.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingDialog extends Dialog {
    private String message = "";
    int progress = 0;
    /**
     * Bound to the constructing thread's Looper, so the dialog must be created on a thread that
     * has one, normally the main thread.
     */
    private Handler mHandler = new Handler();
    private Callback callback;
    private Timer timer;

    public interface Callback{
        public void onCancel();
    }

    public LoadingDialog(Context context, String message) {
        super(context,context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
        this.message = message;
    }

    public LoadingDialog(Context context, String message, Callback callback){
        super(context,context.getResources().getIdentifier("Sj_MyDialog", "style", context.getPackageName()));
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getContext().getResources().getIdentifier("yofi_progressbar", "layout", getContext().getPackageName()));
        TextView textView = findViewById(getContext().getResources().getIdentifier("text", "id", getContext().getPackageName()));
        textView.setText(message);

        final ProgressBar progressBar = findViewById(getContext().getResources().getIdentifier("progress", "id", getContext().getPackageName()));


        progress = progressBar.getProgress();

        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Steps of 5 wrap after 100: 95, then 100, then 105 resets to 0, so one
                        // loop is 21 steps, about 2.1 s.
                        progress += 5;
                        if (progress > 100) {
                            progress = 0;
                        }
                        progressBar.setProgress(progress);

                    }
                });
            }
        }, 0, 100);

        // With a callback, back presses call onCancel but do not close the dialog, since
        // Dialog.onBackPressed only cancels a cancelable dialog; without one, back cancels as
        // usual.
        if (callback!=null){
            setCancelable(false);
        }
    }

    // a dismissed loading dialog is not shown again: its timer ends with it
    @Override
    protected void onStop() {
        super.onStop();
        timer.cancel();
    }

    @Override
    public void onBackPressed() {
        if (callback!=null){
            callback.onCancel();
        }
        super.onBackPressed();
    }
}
