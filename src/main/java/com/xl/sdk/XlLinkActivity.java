/*
 * Hosts the XlLinkImp screen in an Activity: its content view comes from XlLinkImp.onCreate, and
 * each lifecycle, permission and activity-result callback is passed on to it after the superclass
 * call where there is one.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 将生命周期回调转发给 XlLinkImp 的 Activity
 */
public class XlLinkActivity extends Activity 
{
	final String TAG = "XlLinkActivity";
	XlLinkImp m_XlLinkImp;

	@Override
	protected void attachBaseContext(Context newBase)
	{
		// Wraps the base context with the language XlUtil has stored, so resources resolve in that
		// language from the start.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage(newBase)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		// The helper is created here, so every forwarding callback below relies on onCreate having
		// run first.
		m_XlLinkImp = new XlLinkImp();
		setContentView(m_XlLinkImp.onCreate(this, savedInstanceState));
		m_XlLinkImp.onViewCreated(false);
		Log.d(TAG, "create done");
	}

	/**
	 * Does not call the superclass, so only XlLinkImp handles the permission result.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		m_XlLinkImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		m_XlLinkImp.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		m_XlLinkImp.onPause();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		m_XlLinkImp.onResume();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		m_XlLinkImp.onStop();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		m_XlLinkImp.onStart();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_XlLinkImp.onDestroy();
	}
}
