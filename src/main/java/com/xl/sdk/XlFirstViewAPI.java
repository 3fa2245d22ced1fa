/*
 * Shows a queue of first-view pages one at a time as a fragment inside a host activity's view,
 * then reports the end of the flow. Init stores the activity and its FragmentManager, and
 * showFirstView uses them to add the first queued page that was not skipped today. RemoveFirstView
 * moves on to the next page, or calls finish once the queue is empty. Skips are kept in
 * SharedPreferences as a day-of-year per group and id. The saved PID lets finishProcess, reached
 * through onDestroy, later kill the process named package plus ":xlFirstView".
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.xl.sdk.ibridge.JXLSDKMgr;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

public class XlFirstViewAPI {


	static final String TAG = "XlFirstViewAPI";


	/**
	 * Set by AddFirstView for the page being checked or shown; OnSaveSkipPage builds its
	 * preference key from these two.
	 */
	static String m_kNowGroup;
	static int m_nNowGroupID;
	static Activity m_MainAC;
	/**
	 * While this is non-null, showFirstView returns at once, so only one page is on screen; it is
	 * cleared when the page is removed.
	 */
	static XlFirstViewFragment m_FirstViewFragment;
	static FragmentManager	 m_FragmentManager;
	/**
	 * Kept so that RemoveFirstView can show the next queued page in the same container.
	 */
	static ViewGroup		 m_ParentView;	

	/**
	 * One page description; AddFirstView copies each field into the fragment's Bundle under the
	 * matching FIRSTVIEW_JSONKEY_* key.
	 */
	static public class SJsonArgs implements Serializable {
		private static final long serialVersionUID = 1L;

		public String kUrl;
		public String kGroup;
		public int nId;		
		
		public int nClose;
		public int nSkip;
		public int nReOpen;
		public int nNav_pos;
		public int nNav_style;
				
	}	

	/**
	 * The head is the next page to show; AddFirstView casts entries to SJsonArgs, so an entry of
	 * any other type throws ClassCastException.
	 */
	static public ArrayList<Object> m_JsonArgsList = new ArrayList<Object>();

	/**
	 * Must run before the other entry points, which return early while m_MainAC is null.
	 */
	static public void Init(Activity ac) {
		m_MainAC = ac;
		m_FragmentManager = m_MainAC.getFragmentManager();
	}

	static public void showFirstView(ViewGroup parent) {
		if(m_MainAC == null || m_FirstViewFragment != null)
			return;
		
		m_ParentView = parent;
		// With nothing left to show, the flow ends at once with closecmd 0.
		if (!AddFirstView(parent)) {
			finish(m_kNowGroup, 0);
		}
	}

	static public final String FIRSTVIEW_LOGIN_AFTER = "logined"; 
	static public final String FIRSTVIEW_PATCH_AFTER = "patched"; 
	static public final String FIRSTVIEW_PATCH_BEFORE = "default"; 
	
	static public final String FIRSTVIEW_JSONKEY_URL = "url";
	static public final String FIRSTVIEW_JSONKEY_GROUP = "group";
	static public final String FIRSTVIEW_JSONKEY_ID = "idx";

	static public final String FIRSTVIEW_JSONKEY_CLOSE = "close";
	static public final String FIRSTVIEW_JSONKEY_SKIP = "skip";
	static public final String FIRSTVIEW_JSONKEY_NAVPOS = "nav_pos";
	static public final String FIRSTVIEW_JSONKEY_NAVSTYLE = "nav_style";
	static public final String FIRSTVIEW_JSONKEY_REOPEN = "reopen";

	static public final String FIRSTVIEW_FINISH_CLOSECMD = "closecmd";

	static public boolean AddFirstView(ViewGroup vParent) {
		if (m_MainAC == null)
			return false;
		
		// A fragment transaction needs a container id, so a view with no id (-1) is given id 1.
		if(vParent.getId() == -1)
			vParent.setId(1);

		SJsonArgs sJson = null;
		
		Log.d(TAG, "JsonArgsList size: " + m_JsonArgsList.size());
		// drop pages the user already skipped today
		while(m_JsonArgsList.size() > 0){
			sJson = (SJsonArgs)m_JsonArgsList.get(0);

			m_kNowGroup = sJson.kGroup;
			m_nNowGroupID = sJson.nId;
			
			// A skipped head is dropped; the loop stops at the first page not skipped today, or
			// leaves sJson null when the queue runs out.
			if(OnCheckSkiped(m_MainAC, m_kNowGroup, m_nNowGroupID)) {
				m_JsonArgsList.remove(sJson);
				sJson = null;
			}
			else
				break;				
		}
		
		if(sJson == null)
			return false;
		
		Bundle args = new Bundle();
		args.putInt(FIRSTVIEW_JSONKEY_ID, sJson.nId);
		args.putString(FIRSTVIEW_JSONKEY_URL, sJson.kUrl);
		args.putString(FIRSTVIEW_JSONKEY_GROUP, sJson.kGroup);
		args.putInt(FIRSTVIEW_JSONKEY_CLOSE, sJson.nClose);
		args.putInt(FIRSTVIEW_JSONKEY_SKIP, sJson.nSkip);
		args.putInt(FIRSTVIEW_JSONKEY_NAVPOS, sJson.nNav_pos);
		args.putInt(FIRSTVIEW_JSONKEY_NAVSTYLE, sJson.nNav_style);
		args.putInt(FIRSTVIEW_JSONKEY_REOPEN, sJson.nReOpen);
		
		m_FirstViewFragment = new XlFirstViewFragment(m_MainAC);
		m_FirstViewFragment.setArguments(args);
		
		// commitAllowingStateLoss lets the add go through even after the activity has saved its
		// state; the shown entry is then removed, so each page appears once.
		m_FragmentManager.beginTransaction().add(vParent.getId(),m_FirstViewFragment, "XlFirstViewFragment").commitAllowingStateLoss();
		m_JsonArgsList.remove(sJson);
		return true;
	}

	static public void RemoveFirstView(String kgroup, int closecmd) {
		if (m_MainAC == null)
			return;

		if (m_FirstViewFragment != null) {
			m_FragmentManager.beginTransaction().remove(m_FirstViewFragment).commitAllowingStateLoss();
			m_FirstViewFragment = null;
		}

		// Pages are chained: the next one goes into the saved parent, and finish is only reached
		// once the queue is empty.
		if (m_JsonArgsList.size() > 0)	{
			showFirstView(m_ParentView);
			return;
		}

		finish(kgroup, closecmd);
	}

	public static void finish(String kgroup, int closecmd) {
		if (m_MainAC == null)
			return;

		if (m_FirstViewFragment != null) {
			m_FragmentManager.beginTransaction().remove(m_FirstViewFragment).commitAllowingStateLoss();
			m_FirstViewFragment = null;
		}

		// Either hand the result to JXLSDKMgr, or return group and closecmd as the activity result
		// and finish the activity.
		if(JXLSDKMgr.isFragment())
		{
			JXLSDKMgr.onFirstViewFinish(kgroup, closecmd);
		}
		else
		{
			Intent result = new Intent();
			result.putExtra(FIRSTVIEW_JSONKEY_GROUP, kgroup);
			result.putExtra(FIRSTVIEW_FINISH_CLOSECMD, closecmd);

			m_MainAC.setResult(Activity.RESULT_OK, result);
			m_MainAC.finish();
			
			// The PID is stored for a later finishProcess, which kills only the process whose id
			// matches it.
			SavePID(m_MainAC, android.os.Process.myPid());
		}
	}

	public static void onDestroy(Activity ac) {
        if(ac != null)
            finishProcess(ac);
    }
	
	
	final static String STORE_PID = "xlSDK_FirstView_Pid_Prefs";	
	static void SavePID(Activity ac, int pid)	{
		if(ac == null)
			return;
		
		SharedPreferences sp = ac.getSharedPreferences(STORE_PID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("pid", pid);
		editor.apply();
	}
	
	static int GetPID(Activity ac)	{
		SharedPreferences sp = ac.getSharedPreferences(STORE_PID, Context.MODE_PRIVATE);
		return sp.getInt("pid", 0);
	}	
    
    public static void finishProcess(Activity ac) {
    	// GetPID returns 0 when no PID was saved.
    	int firstViewPid = GetPID(ac);
    	
    	String pkgName = ac.getPackageName();
    	String firstViewProcessName = pkgName + ":xlFirstView";
    	
    	Log.d(TAG, "try kill process: " + firstViewProcessName + " pid:" + firstViewPid);        
        ActivityManager am = (ActivityManager)ac.getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null){
        	Log.i(TAG, "finishProcess ActivityManager is null");
        	return;
        }      
        // Both the saved pid and the process name must match; the PID is reset to 0 before the
        // kill, so a later call finds no match.
        for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
        	if(app.pid != firstViewPid)
        		continue;
        	
        	String apk_name = app.processName;
            if(TextUtils.isEmpty(apk_name) || !apk_name.contentEquals(firstViewProcessName))        		
        		continue;
        	            
            
            Log.d(TAG, "finish process: " + firstViewProcessName + " pid:" + firstViewPid);
            
            SavePID(ac, 0);
            android.os.Process.killProcess(firstViewPid);    		
            break;
        }
    	
    }	

	/**
	 * Example: group "patched" with id 2 gives the key "patched2", with today's day of year as the
	 * value.
	 */
	static public void OnSaveSkipPage() {
		String kKey = m_kNowGroup + m_nNowGroupID;
		int nSkipPage = getDayOfYear();
		saveSkipPage(m_MainAC, kKey, nSkipPage);
	}
	
	// a skip only holds for the day it was saved; a stale one clears all saved skips
	static public boolean OnCheckSkiped(Activity ac, String kgroup, int pageIndex) {
		String kKey = kgroup + pageIndex;
		int nSkipPage = getSkipPage(ac, kKey); 
		if(nSkipPage == 0)	{
			return false;
		}
		
		// Example: a skip saved on day 45 hides the page for the rest of day 45; on day 46 the
		// saved value no longer matches, so the check returns false. A value of 0 means no skip
		// was saved, since days of the year start at 1.
		int nDayofYear = getDayOfYear(); 
		if( nSkipPage == nDayofYear )
			return true;
		
		// This wipes the whole store, so skips saved today for other pages are lost as well.
		clearSkipPage(ac);
		return false;
	}		
	

	final static String STORE_NAME = "xlSDK_FirstView_Prefs";
	/**
	 * Uses the device's default time zone and locale, so the day changes at local midnight.
	 */
	static int getDayOfYear()	{
		Calendar cal = Calendar.getInstance();
		int nday = cal.get(Calendar.DAY_OF_YEAR);
		Log.i(TAG, "dayofyear: " + nday);
		return nday;
	}
	
	static void saveSkipPage(Activity ac, String kKey, int pageIndex)	{		
		SharedPreferences sp = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(kKey, pageIndex);
		editor.apply();
	}
	
	static int getSkipPage(Activity ac, String kKey)	{
		SharedPreferences sp = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);		
		return sp.getInt(kKey, 0);		
	}	

	static void removeSkipPage(Activity ac, String kKey) {
		SharedPreferences sp = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(kKey);		
		editor.apply();
	}	
	
	static public void clearSkipPage(Activity ac)	{
		SharedPreferences sp = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.apply();
	}	
	
}
