/*
 * Hosts the first-view flow in its own activity. It applies the saved language, turns off font
 * scaling, keeps the screen on and inflates a layout it looks up by name. It then registers itself
 * with XlFirstViewAPI and shows the first queued page in the content container. The Back key is
 * swallowed, so the activity closes only through XlFirstViewAPI.finish.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class XlFirstViewActivity extends Activity {

	final String TAG = "XlFirstViewActivity";
	String[] RequirePermissionList = {};

	Activity m_ThisAC;
	View m_View;	
	
	@Override
	protected void attachBaseContext(Context base) {
		// The language is applied to the base context before any resources are loaded.
		super.attachBaseContext(XlUtil.setLanguage(base, XlUtil.loadLanguage(base)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XlUtil.DisableFontScale(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		String kPkgName = getPackageName();
		// The layout id is found by name at runtime rather than through R.
		int nLayoutID = XlUtil.GetResourseIdByName(this, kPkgName, "layout", "x_firstview_activity");		
		m_View = getLayoutInflater().inflate(nLayoutID, null);
		setContentView(m_View);
		m_ThisAC = this;
		// Init must come before showFirstView, which returns early without an activity.
		XlFirstViewAPI.Init(this);
		
		// After setContentView, the inflated view's parent is the activity's content container,
		// which becomes the fragment's host.
		XlFirstViewAPI.showFirstView((ViewGroup)m_View.getParent());		
		Log.i(TAG, "create done");
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}	

	
	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));		
	}


	@Override 
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		// Returning true consumes Back, so the user cannot leave the page this way.
		if(keyCode == KeyEvent.KEYCODE_BACK )	{
			Log.i(TAG, "onKeyDown back");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}	
}
