/*
 * Hosts a web UI as a full-screen activity. The language from XlUtil is applied to the base
 * context before creation. onCreate reads the ui_type and transparent extras from the launching
 * intent, builds an XlWebViewImp and uses its view as the content. Each lifecycle callback and
 * activity result is then forwarded to that object after the superclass call.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.xl.sdk.XlWebViewImp.EUITYPE;

public class XlWebViewActivity extends Activity {
	@Override
	protected void attachBaseContext(Context newBase) {
			super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the window throws; the flag
		// keeps the screen on while this activity is shown.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A missing ui_type extra gives null here, which replaces the static NONE default and is
		// passed on to XlWebViewImp as is.
		m_eUIType = (EUITYPE) getIntent().getSerializableExtra("ui_type");
		boolean bTransparent =  getIntent().getBooleanExtra("transparent", false);
		
		m_XlWebViewImp = new XlWebViewImp();
		View rootView = m_XlWebViewImp.onCreate(this, null
				, m_eUIType, bTransparent);
		setContentView(rootView);

		m_XlWebViewImp.onViewCreated(false);
		
		Log.i(TAG, "onCreate");
	}

	@Override
	protected void onPause() {
		super.onPause();

		m_XlWebViewImp.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		m_XlWebViewImp.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

		m_XlWebViewImp.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();

		m_XlWebViewImp.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		m_XlWebViewImp.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		m_XlWebViewImp.onActivityResult(requestCode, resultCode, data);
	}

	Activity mThisActivity;
	/**
	 * Static, so it is shared by every instance of this activity, and each onCreate replaces it.
	 */
	static XlWebViewImp m_XlWebViewImp;

	static EUITYPE m_eUIType = EUITYPE.NONE;
	
	final String TAG = "XlWebViewActivity";
}
