/*
 * Hosts an SDK view inside a fragment activity. onCreate reads the launch extras and asks the
 * SDKLoader view builder for an IContainerView, and the activity stays registered with YoFiSdkImp
 * until onDestroy removes it. Lifecycle, key, back-press and activity-result callbacks are
 * forwarded to that view, which gets the first say before the default behaviour.
 */
package com.brinefen.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.brinefen.sdk.SDKLoader;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.notchlib.NotchScreenManager;

public class ContainerActivity extends FragmentActivity {
	private IContainerView view;
	private int functionCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The launching intent must carry extras. FUNCTION_CODE defaults to 0 when absent, and the
        // view is built here so that every later callback can reach it.
        createView(getIntent().getExtras());
		YoFiSdkImp.instance().addActivity(this);

		NotchScreenManager.getInstance().setDisplayInNotch(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public int getFunctionCode() {
		return functionCode;
	}

	public void setFunctionCode(int code) {
		functionCode = code;
	}

	@Override
	protected void onResume() {
		// The view hears of the resume before the activity's own resume, and the notch display is
		// applied again on every resume.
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
		// Returning false without calling super leaves the back key untracked, so its release does
		// not become onBackPressed, and the view's onKeyDown never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}

		if (view.onKeyDown(keyCode, event)) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (!view.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Super runs first so fragments get their result, then the view is told.
		super.onActivityResult(requestCode, resultCode, data);
		view.onResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// The view is torn down before the activity, and the activity stays registered with
		// YoFiSdkImp until the very end.
		view.onDestory();
		super.onDestroy();
		YoFiSdkImp.instance().removeActivity(this);
	}
}
