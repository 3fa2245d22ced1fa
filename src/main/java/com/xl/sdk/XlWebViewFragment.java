/*
 * Shows a web UI as a fragment that replaces the activity's content frame. The instanceView
 * methods store the UI type and transparency in static fields, then add one fragment with the URL
 * in its arguments and push it on the back stack. onCreateView later reads those statics to build
 * an XlWebViewImp. A static field also tracks the live fragment, so instanceView does nothing
 * while one is tracked, and finish pops the back stack and resets the statics.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdk.XlWebViewImp.EUITYPE;
import com.xl.sdk.ibridge.JXLSDKMgr;

public class XlWebViewFragment extends Fragment  {

	public XlWebViewFragment() {
	}

	/**
	 * Uses EUITYPE.NONE but leaves m_bTransparent as it is, so a value from an earlier call
	 * carries over until finish resets it.
	 */
	public static void instanceView(Activity _mac, String _kUrl) {
		instanceView(_mac, _kUrl, EUITYPE.NONE);
	}
	
	public static void instanceView(Activity _mac, String _kUrl
			, EUITYPE _eUIType, boolean _bTransparent) {
		// Stored before delegating because onCreateView reads it when the fragment's view is
		// built.
		m_bTransparent = _bTransparent;
		instanceView( _mac,  _kUrl,  _eUIType);
	}
	
	public static void instanceView(Activity _mac, String _kUrl, EUITYPE _eUIType) {
		Log.i(TAG, "instanceView");

		m_eUIType = _eUIType;
		// The field is cleared only by finish and onDestroy, so until then repeated calls never
		// stack a second fragment.
		if( m_XlWebViewFragment == null ) {
			FragmentTransaction transaction = _mac.getFragmentManager()
					.beginTransaction();
			
			m_XlWebViewFragment = new XlWebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("weburl", _kUrl);
			m_XlWebViewFragment.setArguments(bundle);
			transaction
					.replace(android.R.id.content, m_XlWebViewFragment, TAG);
			transaction.addToBackStack(null);
			// Allows the commit even after the activity has saved its state, at the risk of the
			// transaction being lost on restore.
			transaction.commitAllowingStateLoss();
			
			JXLSDKMgr.setNowFragmentTAG(TAG);
		} else {
			Log.i(TAG, "m_XlWebViewFragment != null");
		}
	}

	public static XlWebViewFragment getInstance() {
		return m_XlWebViewFragment;
	}

	public void finish() {
		Log.i(TAG, "finish");
		
		// 重置 等待恢复到原始状态
		m_eUIType = EUITYPE.NONE;
		m_bTransparent = false;
		
		// m_MainAC is set only in onAttach, so before that, finish only resets the
		// statics and keeps the tracked instance.
		if (m_MainAC == null || m_XlWebViewFragment == null) {
			return;
		}

		FragmentManager manager = m_MainAC.getFragmentManager();
		// Popping is skipped when no fragment with this tag is registered, for example after it
		// was already removed.
		if (manager.findFragmentByTag(TAG) != null) {
			manager.popBackStack();
		}

		m_XlWebViewFragment = null;
	}

	// ----------------------------------------------------------------------
	// 生命周期
	// ----------------------------------------------------------------------

	@SuppressWarnings("deprecation")
    @Override
	public void onAttach(Context context) {
        // 先调用语言初始化函数设置好语言环境，再调用父类onAttach
        super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
        // The context is cast to Activity, so a host that is not an Activity throws
        // ClassCastException here.
        m_MainAC = (Activity) context;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		XlUtil.setLanguage(activity, XlUtil.loadLanguage(activity));
		super.onAttach(activity);
		// Sets m_MainAC just as onAttach(Context) does, so onCreateView and finish have the host
		// activity whichever overload the platform calls.
		m_MainAC = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.i(TAG, "onCreateView");

		// Registering here also tracks a fragment the system recreated without going through
		// instanceView.
		m_XlWebViewFragment = this;

		m_XlWebViewImp = new XlWebViewImp();
		// m_eUIType and m_bTransparent come from the statics, so instanceView must set them before
		// the transaction runs.
		View rootView = m_XlWebViewImp.onCreate(m_MainAC, savedInstanceState
				, m_eUIType, m_bTransparent);
		return rootView;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		m_XlWebViewImp.onViewCreated(true);
		
		Log.i(TAG, "onViewCreated");
	}

	@Override
	public void onStart() {
		super.onStart();

		// m_XlWebViewImp is created only in onCreateView, so each forwarding callback checks it
		// for null first.
		if (m_XlWebViewImp != null) {
			m_XlWebViewImp.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (m_XlWebViewImp != null) {
			m_XlWebViewImp.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (m_XlWebViewImp != null) {
			m_XlWebViewImp.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (m_XlWebViewImp != null) {
			m_XlWebViewImp.onStop();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only clears tracking that still points at this fragment, so a newer instance registered
		// meanwhile is kept.
		if (m_XlWebViewFragment == this) {
			m_XlWebViewFragment = null;
		}

		if (m_XlWebViewImp != null) {
			m_XlWebViewImp.onDestroy();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (m_XlWebViewImp != null) {
			m_XlWebViewImp.onActivityResult(requestCode, resultCode, data);
		}
	}

	Activity m_MainAC;
	/**
	 * Static fields are shared by all instances; each onCreateView replaces m_XlWebViewImp.
	 */
	static XlWebViewImp m_XlWebViewImp;
	static XlWebViewFragment m_XlWebViewFragment;

	static EUITYPE m_eUIType = EUITYPE.NONE;
	static boolean m_bTransparent = false;
	
	final static String TAG = "XlWebViewFragment";
}
