/*
 * Shows an update prompt built from the bundle's update type and text, with the text in a
 * scrollable TextView. The submit and confirm buttons both start the update through
 * TapTapSingleton. Cancel clears the SDK's check-update flag and closes the screen. When the type
 * equals POSSIBLE, cancel and submit are hidden and only the confirm button is shown, so the
 * screen offers no button to dismiss it.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.Intent;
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
import com.brinefen.sdk.imp.middle.taptap.TapTapSingleton;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.List;

public class TapTapCheckUpdateView implements IContainerView{

	private ContainerActivity mActivity;
	private final int updateType;
	private final String updateContent;

	public TapTapCheckUpdateView(final ContainerActivity activity, final Bundle bundle) {
		this.mActivity = activity;
		// getInt returns 0 when UPDATE_NEED_TYPE is missing, and the branch below compares this
		// value against POSSIBLE.
		this.updateType = bundle.getInt("UPDATE_NEED_TYPE");
		this.updateContent = bundle.getString("UPDATE_CONTENT");

		activity.setContentView(activity.getResources().getIdentifier( "taptap_check_update", "layout", activity.getPackageName()));

		TextView tv_content = activity.findViewById(activity.getResources().getIdentifier( "tv_content", "id", activity.getPackageName()));
		tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Null or empty content leaves whatever text the layout already holds.
		if (!TextUtils.isEmpty(updateContent)){
			tv_content.setText(updateContent);
		}

		Button btnSubmit = activity.findViewById(activity.getResources().getIdentifier( "btn_ok", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginDownd();
			}
		});

		Button btn_cancel = activity.findViewById(activity.getResources().getIdentifier( "btn_cancel", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check-update flag is cleared before finishing, so the SDK no longer treats
				// an update check as in progress once the user declines.
				YoFiSdkImp.instance().setIsCheckUpdate(false);
				activity.finish();
			}
		});

		Button btn_sure = activity.findViewById(activity.getResources().getIdentifier( "btn_sure", "id", activity.getPackageName()));
		WidgetUtil.setButtonStateChangeListener(btn_sure);
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				beginDownd();
			}
		});

		// In this mode the confirm button replaces the submit/cancel pair. Both paths call
		// beginDownd, so only the option to cancel is removed.
		if (updateType==Constants.UPDATE_TYPE.POSSIBLE.getValue()){
			btn_cancel.setVisibility(View.GONE);
			btnSubmit.setVisibility(View.GONE);
			btn_sure.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the update flow with the activity but does not finish it, so the prompt stays behind
	 * whatever the update opens.
	 */
	private void beginDownd(){
		TapTapSingleton.getInstance().tapTapOpenUpdate(mActivity);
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
		return false;
	}

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }
}
