/*
 * Like ContainerActivity, hosts an IContainerView built from the launch extras, registers with
 * YoFiSdkImp, and forwards lifecycle, key and result callbacks to the view. It adds an Android 8.0
 * guard for translucent or floating windows in both onCreate and setRequestedOrientation. It also
 * lets the back key reach the default handling, so the view can intercept onBackPressed.
 */
package com.brinefen.sdk.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.NotchScreenManager;
import com.brinefen.sdk.utils.ActivityCore;

public class VerticalContainerActivity extends FragmentActivity {
	private IContainerView view;
	private int functionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/**
		 * 安卓8.0Apk在透明activity不能设置方向
		 */
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
				&& ActivityCore.isTranslucentOrFloating(this)) {
			// Runs before super.onCreate, because on 8.0 that call rejects a translucent window
			// that requests a fixed orientation. The outcome is only logged.
			boolean result = ActivityCore.fixOrientation(this);
			Log.d("onCreate", "onCreate fixOrientation when Oreo, result = " + result);
		}

		super.onCreate(savedInstanceState);
		createView(getIntent().getExtras());
		YoFiSdkImp.instance().addActivity(this);

		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		// On exactly API 26 with such a window, orientation requests are dropped silently. Other
		// releases and opaque windows pass through to super.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
				&& ActivityCore.isTranslucentOrFloating(this)) {
			Log.d("onCreate", "avoid calling setRequestedOrientation when Oreo.");
			return;
		}

		super.setRequestedOrientation(requestedOrientation);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	public int getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(int code) {
		functionCode = code;
	}

	@Override
	protected void onResume() {
		if (null != view) {
			view.onResume();
		}
		super.onResume();

		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}

    private void createView(Bundle bundle) {
		functionCode = bundle.getInt("FUNCTION_CODE");
		
		view = SDKLoader.instance().getViewBuilder().create(this, bundle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// tracked here, so that its release reaches onBackPressed and the view
			return super.onKeyDown(keyCode, event);
		}

		// Non-back keys go to the view first, and only the keys it does not consume fall through
		// to the default handling.
		if (view.onKeyDown(keyCode, event)) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// When the view returns false, the default back handling runs.
		if (!view.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		view.onResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Teardown order matches ContainerActivity: the view first, then the activity, then
		// removal from YoFiSdkImp.
		view.onDestory();
		super.onDestroy();
		YoFiSdkImp.instance().removeActivity(this);
	}
}
