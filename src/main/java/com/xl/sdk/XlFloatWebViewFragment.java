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

import com.xl.sdk.ibridge.JXLSDKMgr;

/**
 * Hosts the floating web page (XlFloatWebViewImp). One instance at a time is tracked in
 * m_XlFloatWebViewFragment; instanceView adds it and finish pops it.
 */
public class XlFloatWebViewFragment extends Fragment  {

	/**
	 * XlFloatWebViewImp reads "weburl" and "target" from the arguments; target must not be null.
	 */
	public static void instanceView(Activity _mac, String _kUrl, String _kTarget) {
		Log.i(TAG, "instanceView");

		if( m_XlFloatWebViewFragment == null ) {
			FragmentTransaction transaction = _mac.getFragmentManager()
					.beginTransaction();
			
			m_XlFloatWebViewFragment = new XlFloatWebViewFragment();
			Bundle bundle = new Bundle();
			bundle.putString("weburl", _kUrl);
			bundle.putString("target", _kTarget == null ? "" : _kTarget);
			m_XlFloatWebViewFragment.setArguments(bundle);
			// The tag lets finish (and XlFloatWebViewImp) find the fragment; the back-stack entry
			// is what popBackStack undoes.
			transaction
					.replace(android.R.id.content, m_XlFloatWebViewFragment, TAG);
			transaction.addToBackStack(null);
			transaction.commitAllowingStateLoss();
			
			JXLSDKMgr.setNowFragmentTAG(TAG);
		} else {
			Log.i(TAG, "m_XlFloatWebViewFragment != null");
		}
	}

	public static XlFloatWebViewFragment getInstance() {
		return m_XlFloatWebViewFragment;
	}

	public void finish() {
		Log.i(TAG, "finish");
		
		if (m_MainAC == null || m_XlFloatWebViewFragment == null) {
			return;
		}

		FragmentManager manager = m_MainAC.getFragmentManager();
		if (manager.findFragmentByTag(TAG) != null) {
			manager.popBackStack();
		}

		m_XlFloatWebViewFragment = null;
	}

	/**
	 * Called when the host activity is destroyed: closes the page if one is open.
	 */
	public static void onDestroy(Activity activity) {
		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onDestroy(activity);
		}
	}

	// ----------------------------------------------------------------------
	// 生命周期
	// ----------------------------------------------------------------------

	@Override
	public void onAttach(Context context) {
		// 先调用语言初始化函数设置好语言环境，再调用父类onAttach
		super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
		m_MainAC = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		Log.i(TAG, "onCreateView");

		// Set here as well: XlFloatWebViewImp.onViewCreated reads the arguments through
		// getInstance().
		m_XlFloatWebViewFragment = this;

		m_XlFloatWebViewImp = new XlFloatWebViewImp();
		return m_XlFloatWebViewImp.onCreate(m_MainAC, savedInstanceState);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		
		m_XlFloatWebViewImp.onViewCreated(true);
		
		Log.i(TAG, "onViewCreated");
	}

	@Override
	public void onStart() {
		super.onStart();

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onDestroy();
		}
		if (m_XlFloatWebViewFragment == this) {
			m_XlFloatWebViewFragment = null;
		}
	}

	/**
	 * The file chooser (8001) is started by the host activity; XLSDK hands its result here.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (m_XlFloatWebViewImp != null) {
			m_XlFloatWebViewImp.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	Activity m_MainAC;
	static XlFloatWebViewImp m_XlFloatWebViewImp;
	static XlFloatWebViewFragment m_XlFloatWebViewFragment;

	final static String TAG = "XlFloatWebViewFragment";
}
