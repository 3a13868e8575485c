/*
 * Launch screen that runs the sdkprepare hook from onCreate; an override calls changeActivity to
 * open AppActivity and close this screen.
 */
package com.brinefen.zhetian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseLaunchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sdkprepare();
	}

	protected void changeActivity() {
		Intent intent =new Intent(BaseLaunchActivity.this, AppActivity.class);
		startActivity(intent);
		finish();
	}

	protected void sdkprepare() {

	}
}
