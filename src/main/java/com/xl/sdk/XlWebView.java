/*
 * Lazily built singleton that overlays a web view on an activity. Init stores the activity and a
 * parent ViewGroup. showWebView and hideWebView then add or remove the view on the UI thread. Both
 * only log and return until Init has run.
 */
package com.xl.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.xl.sdk.XlWebViewImp.EUITYPE;

public class XlWebView {
	private XlWebView() {

	}
	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is built
	 * then, with class initialization making it thread-safe.
	 */
	private static class Holder {
		static final XlWebView INSTANCE = new XlWebView();
	}
	public static XlWebView getInstance() {
		return Holder.INSTANCE;
	}

	public void Init(Activity _mac, ViewGroup _rootView) {
		m_MainAC = _mac;
		m_RootView = _rootView;

		// A null root falls back to android.R.id.content, the activity's content frame.
		if( _rootView == null ) {
			m_RootView = (ViewGroup) m_MainAC
					.findViewById(android.R.id.content);
		}
	}

	public void showWebView(String _kUrl, EUITYPE _eUIType) {
		if( m_MainAC == null ) {
			Log.i(TAG, "Init first!");
			return;
		}

		Log.i(TAG, "showWebView");
		
        XlUtil.setLanguage( m_MainAC, XlUtil.loadLanguage(m_MainAC));
		
		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                XlUtil.DisableFontScale(m_MainAC);
                // 禁用设备的字体缩放
                
				if( m_WebView != null ) {
					// Detaching the earlier view first leaves at most one web view in the root
					// after repeated calls.
					m_RootView.removeView(m_WebView);
				}
				m_WebViewImp = new XlWebViewImp();
				Bundle bundle = new Bundle();
				bundle.putString("weburl", _kUrl);
				m_WebView = m_WebViewImp.onCreate(m_MainAC, bundle
						, _eUIType, true);
				m_WebViewImp.onViewCreated(false);
				m_RootView.addView(m_WebView);
			}
		});

	}

	public void hideWebView() {
		if( m_MainAC == null ) {
			Log.i(TAG, "Init first!");
			return;
		}
		Log.i(TAG, "hideWebView");

		m_MainAC.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_RootView.removeView(m_WebView);
				// Nulling it keeps a later showWebView from trying to remove an already detached
				// view.
				m_WebView = null;
			};
		});
	}

	Activity m_MainAC;
	XlWebViewImp m_WebViewImp;
	View m_WebView;
	ViewGroup m_RootView;
	
	final String TAG = "XlWebView";

}
