/*
 * Shows an update prompt inside a ContainerActivity, using the download URL, update type and
 * content text passed in its bundle. The constructor inflates the layout, fills the scrollable
 * content text and wires three buttons. The two download buttons open the server's download page
 * through a VIEW intent, while cancel clears the SDK's check-update flag and closes the activity.
 * For the POSSIBLE type only the single confirm button is shown. The remaining container callbacks
 * do nothing.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.List;

public class CheckUpdateView implements IContainerView {
    private ContainerActivity mActivity;
    private final String url;
    private final int updateType;
    private final String updateContent;

    public CheckUpdateView(final ContainerActivity activity, final Bundle bundle) {
        mActivity = activity;
        url = bundle.getString("DOWNLOAD_URL");
        // getInt yields 0 when the key is absent, and that value is then compared with the
        // POSSIBLE value below.
        updateType = bundle.getInt("UPDATE_NEED_TYPE");
        updateContent = bundle.getString("UPDATE_CONTENT");


        // Layout and view ids are looked up by name at run time, so the layout must hold
        // tv_content, btn_ok, btn_cancel and btn_sure, or the calls below throw on a missing
        // resource or a null view.
        activity.setContentView(activity.getResources().getIdentifier("check_update", "layout", activity.getPackageName()));

        final TextView tvContent = activity.findViewById(activity.getResources().getIdentifier("tv_content","id",activity.getPackageName()));
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Empty or missing content leaves the layout's own text in place.
        if(!TextUtils.isEmpty(updateContent)){
            tvContent.setText(updateContent);
        }

        //立即下载
        Button btnOk = activity.findViewById(activity.getResources().getIdentifier("btn_ok", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Starting the download neither closes the activity nor clears the check-update
               // flag, so the prompt stays on screen.
               beginDownd();
            }
        });

        //取消
        Button btnCancel = activity.findViewById(activity.getResources().getIdentifier("btn_cancel", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YoFiSdkImp.instance().setIsCheckUpdate(false);
                activity.finish();
            }
        });

        //好的
        Button btnSure = activity.findViewById(activity.getResources().getIdentifier("btn_sure", "id", activity.getPackageName()));
        WidgetUtil.setButtonStateChangeListener(btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginDownd();
            }
        });

        // 如果是提示更新信息
        if (updateType == Constants.UPDATE_TYPE.POSSIBLE.getValue()) {
            // Hides cancel and the download button, leaving only btn_sure, which also starts the
            // download.
            btnCancel.setVisibility (View.GONE);
            btnOk.setVisibility(View.GONE);
            btnSure.setVisibility(View.VISIBLE);
        }
    }

    private void beginDownd(){
        // Routes through the server's h5 download page, using the debug server when the debug flag
        // is set. For url "x" this gives SERVER_URL + "sdk/api/v1/h5/download?url=x", with url
        // encoded as one query value.
        String sUrl = YoFiSdkImp.instance().getIsDebug()?Constants.DEBUG_SERVER_URL + "sdk/api/v1/h5/download":Constants.SERVER_URL+"sdk/api/v1/h5/download";
        sUrl +="?url=";
        sUrl+=Uri.encode(url);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        // NEW_TASK lets the viewing app start in its own task instead of the container's.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri content_url = Uri.parse(sUrl);
        intent.setData(content_url);
        mActivity.startActivity(intent);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        // Always false, so this view itself handles no back, key or touch events.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public void onDestory() {

    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
