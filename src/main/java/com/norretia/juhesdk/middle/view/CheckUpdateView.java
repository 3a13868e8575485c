/*
 * Builds and shows the update prompt from the values given through the setters, which are read
 * only when show runs. show adds a cancel button unless need is 2, otherwise makes the dialog
 * non-cancelable, and then replaces the update button's click handling so it opens url in an
 * external viewer.
 */
package com.norretia.juhesdk.middle.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.norretia.juhesdk.sdk.CheckUpdateCallback;

/**
 * 更新提示弹窗。need: 0 不更新，1 可选更新（有取消），2 强制更新（只有更新按钮，不可取消）。
 */
public class CheckUpdateView {

    private static final int NEED_FORCE = 2;

    private final Activity activity;
    private final CheckUpdateCallback cb;
    /**
     * Defaults to 0; only the value 2 changes show, so 0, 1 or any other number all give a
     * cancellable dialog.
     */
    private int need;
    private String url;
    private String content;

    public CheckUpdateView(Activity activity, CheckUpdateCallback cb) {
        this.activity = activity;
        this.cb = cb;
    }

    public void setNeedUpdate(int need) {
        this.need = need;
    }

    public void setDownLoadUrl(String url) {
        this.url = url;
    }

    public void setUpdateContent(String content) {
        this.content = content;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("发现新版本")
                .setMessage(content)
                .setPositiveButton("更新", null);
        if (need != NEED_FORCE) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only this button reports cancellation; closing an optional dialog with back
                    // or an outside touch calls nothing.
                    cb.onCancelClick("");
                }
            });
        } else {
            builder.setCancelable(false);
        }
        // getButton returns the button only once the dialog is shown, so the listener must be set
        // after show(); setting it on the button view bypasses the dialog's default dismiss on
        // click.
        AlertDialog dialog = builder.show();
        // 点击更新只打开下载页，弹窗保留（强制更新时不能关闭）
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        });
    }
}
