package com.xl;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.IUnityPermissionRequestSupport;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.IUnityPlayerSupport;
import com.unity3d.player.PermissionRequest;
import com.unity3d.player.UnityPlayerForActivityOrService;
import com.xl.sdk.XlUtil;
import com.xl.sdk.ibridge.JXLSDKMgr;

/**
 * Hosts the Unity player and passes lifecycle, input, permission and activity results on to it and
 * to JXLSDKMgr.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents, IUnityPermissionRequestSupport, IUnityPlayerSupport
{
	String VERSION = "6.0";
	String TAG = "UnityPlayerActivity";
	protected UnityPlayerForActivityOrService mUnityPlayer;
	public static Activity thisActivity;
	
	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		Log.i(TAG, "Version: " + VERSION);
		// Set first, so the static reference is already in place for the rest of onCreate.
		thisActivity = this;
		
		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	
		// Subclasses may rewrite the "unity" extra here, and it is written back before the player
		// is built. In this class the value, even null, passes through unchanged.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
	
		mUnityPlayer = new UnityPlayerForActivityOrService(this, this);
		setContentView(mUnityPlayer.getFrameLayout());
		mUnityPlayer.getFrameLayout().requestFocus();
		
		// These run after setContentView, so the player view already exists.
		XlUtil.aabInstallAssetList(this);
		JXLSDKMgr.Init(this);
	}
	
	public UnityPlayerForActivityOrService getUnityPlayerConnection()
	{
		return mUnityPlayer;
	}
	
	public void onUnityPlayerUnloaded()
	{
		// Moves the task to the background instead of finishing, so the activity outlives an
		// unload.
		moveTaskToBack(true);
	}
	
	public void onUnityPlayerQuitted()
	{
		Log.i(TAG, "onUnityPlayerQuitted");
	}
	
	protected String updateUnityCommandLineArguments(String cmdLine)
	{
		return cmdLine;
	}
	
	@Override protected void onNewIntent(Intent intent)
	{
		// Keep the latest intent so it can be read after launch.
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
		
		JXLSDKMgr.onNewIntent(intent);
	}
	
	@Override protected void onDestroy ()
	{
		// The player is torn down before the SDK and before super.onDestroy.
		mUnityPlayer.destroy();
		JXLSDKMgr.onDestroy(this);
		super.onDestroy();
	}
	
	@Override protected void onStop ()
	{
		super.onStop();
		mUnityPlayer.onStop();
		JXLSDKMgr.onStop();
	}
	
	@Override protected void onStart()
	{
		super.onStart();
		mUnityPlayer.onStart();
		JXLSDKMgr.onStart();
	}
	
	// onPause()/onResume() the Unity Player.
	@Override protected void onPause()
	{
		super.onPause();
		mUnityPlayer.onPause();
		JXLSDKMgr.onPause();
	}
	
	@Override protected void onResume()
	{
		super.onResume();
		mUnityPlayer.onResume();
		JXLSDKMgr.onResume();
	}
	
	@Override public void onLowMemory()
	{
		super.onLowMemory();
		// Low memory is treated the same as the critical trim level.
		mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
	}
	
	@Override public void onTrimMemory(int level)
	{
		super.onTrimMemory(level);
		// Levels other than these three leave the player untouched.
		switch (level)
		{
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
				mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Critical);
				break;
				
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
				mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.High);
				break;
				
			case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
			{
				mUnityPlayer.onTrimMemory(UnityPlayerForActivityOrService.MemoryUsage.Medium);
				break;
			}
		}
	}
	
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}
	
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}
	
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// Only ACTION_MULTIPLE skips normal dispatch. Down and up events reach onKeyDown and
		// onKeyUp below, which pass them to the player.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		
		return super.dispatchKeyEvent(event);
	}
	
	public void requestPermissions(PermissionRequest request)
	{
		mUnityPlayer.addPermissionRequest(request);
	}
	
	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The player and the SDK both get every result, whatever code the request used.
		mUnityPlayer.permissionResponse(this, requestCode, permissions, grantResults);
		
		JXLSDKMgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		JXLSDKMgr.onActivityResult(requestCode, resultCode, data);
	}
	
	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event)
	{
		JXLSDKMgr.onGenericMotionEvent(event);
		return mUnityPlayer.getFrameLayout().onGenericMotionEvent(event);
	}
	
	@Override public boolean onTouchEvent(MotionEvent event)
	{
		return mUnityPlayer.getFrameLayout().onTouchEvent(event);
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		JXLSDKMgr.onKeyDown(keyCode, event);
		return mUnityPlayer.getFrameLayout().onKeyDown(keyCode, event);
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		JXLSDKMgr.onKeyUp(keyCode, event);
		return mUnityPlayer.getFrameLayout().onKeyUp(keyCode, event);
	}
}
