package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

/**
 * Activity host of the floating web page (XlFloatWebViewImp); the page reads the "weburl" and
 * "target" extras.
 */
public class XlFloatWebViewActivity extends Activity {
	@Override
	protected void attachBaseContext(Context newBase) {
			super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		m_XlFloatWebViewImp = new XlFloatWebViewImp();
		View rootView = m_XlFloatWebViewImp.onCreate(this, savedInstanceState);
		setContentView(rootView);

		m_XlFloatWebViewImp.onViewCreated(false);
		
		Log.i(TAG, "onCreate");
	}

	/**
	 * Called when the game's activity is destroyed: ends the separate floating web view process
	 * if one is recorded.
	 */
	public static void onDestroy(Activity activity) {
		if (activity != null) {
			XlFloatWebViewImp.finishProcess(activity);
		}
	}

	@Override
	public void onBackPressed() {
		// Web history first; the page closes when there is none.
		m_XlFloatWebViewImp.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();

		m_XlFloatWebViewImp.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		m_XlFloatWebViewImp.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		m_XlFloatWebViewImp.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		m_XlFloatWebViewImp.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		m_XlFloatWebViewImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		m_XlFloatWebViewImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		m_XlFloatWebViewImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Static like XlWebViewActivity's: each onCreate replaces it.
	 */
	static XlFloatWebViewImp m_XlFloatWebViewImp;

	final String TAG = "XlFloatWebViewActivity";
}
