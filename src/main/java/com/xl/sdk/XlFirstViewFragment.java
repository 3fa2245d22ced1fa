/*
 * Shows one notice page from the arguments its creator set: group, close value, URL, skip flag,
 * nav bar position and nav bar style. onViewCreated uses nav_style to pick one of two sets of
 * views: bar, close button, return button and skip toggle. It loads the URL in a WebView that
 * keeps links in place and swallows BACK. Views are looked up by resource name through findView,
 * which needs m_View from onCreateView. Closing saves the skip choice when checked, then passes
 * the group and close value to RemoveFirstView.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * One notice page of the first view, added by XlFirstViewAPI.AddFirstView with the page's
 * arguments. Closing it saves "skip today" when checked and hands over to
 * XlFirstViewAPI.RemoveFirstView, which shows the next page or finishes the group.
 */
public class XlFirstViewFragment extends Fragment {

	static final String TAG = "XlFirstViewFragment";

	/**
	 * Set by the constructor and again in onAttach; used to resolve resource ids and to inflate
	 * the layout.
	 */
	Activity m_MainAC;
	View m_View;
	WebView m_WebView;
	View m_SkipView;
	/**
	 * Kept in step with the skip view by setSkipChecked and read by closePage.
	 */
	boolean m_bSkipChecked = false;

	/**
	 * Group and close value come from the arguments in onViewCreated; they stay "" and 0 when the
	 * arguments lack them.
	 */
	String m_kGroup = "";
	int m_nClose = 0;

	/**
	 * Used when the system re-creates the fragment.
	 */
	public XlFirstViewFragment() {
	}

	public XlFirstViewFragment(Activity ac) {
		m_MainAC = ac;
	}

	@Override
	public void onAttach(Context context) {
		// The language is applied to the context before the fragment attaches; the cast means the
		// host must be an Activity.
		super.onAttach(XlUtil.setLanguage(context, XlUtil.loadLanguage(context)));
		m_MainAC = (Activity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.i(TAG, "onCreateView");

		XlUtil.DisableFontScale(m_MainAC);
		int nLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_firstview");
		m_View = m_MainAC.getLayoutInflater().inflate(nLayoutID, container, false);
		// Taps on the page must not reach the game beneath it.
		m_View.setClickable(true);
		return m_View;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Without arguments every value takes its default: empty URL, skip 0, nav_pos 0, nav_style
		// 0.
		Bundle args = (getArguments() != null) ? getArguments() : new Bundle();
		m_kGroup = args.getString(XlFirstViewAPI.FIRSTVIEW_JSONKEY_GROUP, "");
		m_nClose = args.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_CLOSE, 0);
		String kUrl = args.getString(XlFirstViewAPI.FIRSTVIEW_JSONKEY_URL, "");
		int nSkip = args.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_SKIP, 0);
		int nNavPos = args.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_NAVPOS, 0);
		int nNavStyle = args.getInt(XlFirstViewAPI.FIRSTVIEW_JSONKEY_NAVSTYLE, 0);
		Log.i(TAG, String.format("group: %s close: %d skip: %d nav_pos: %d nav_style: %d url: %s", m_kGroup, m_nClose, nSkip, nNavPos, nNavStyle, kUrl));

		// nav_style 0 uses the first bar, any other value the second; the other bar is hidden.
		boolean bStyle2 = (nNavStyle != 0);
		// Example: nav_style 2 gives bStyle2 true, so xl_fv_relative_layout2, xl_fv_closebtn2,
		// xl_fv_returnbtn2 and xl_fv_textview2 are used and xl_fv_relative_layout is hidden.
		View kNav = findView(bStyle2 ? "xl_fv_relative_layout2" : "xl_fv_relative_layout");
		View kOtherNav = findView(bStyle2 ? "xl_fv_relative_layout" : "xl_fv_relative_layout2");
		if (kOtherNav != null) kOtherNav.setVisibility(View.GONE);
		if (kNav != null) {
			kNav.setVisibility(View.VISIBLE);
			setNavPosition(kNav, nNavPos);
		}

		View kClose = findView(bStyle2 ? "xl_fv_closebtn2" : "xl_fv_closebtn");
		if (kClose != null) {
			kClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closePage();
				}
			});
		}

		View kReturn = findView(bStyle2 ? "xl_fv_returnbtn2" : "xl_fv_returnbtn");
		if (kReturn != null) {
			kReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the first page there is no history, so the tap does nothing.
					if (m_WebView != null && m_WebView.canGoBack())
						m_WebView.goBack();
				}
			});
		}

		// "skip today" is offered only when the page allows it (skip == 1).
		m_SkipView = findView(bStyle2 ? "xl_fv_textview2" : "xl_fv_checkedtextview");
		if (m_SkipView != null) {
			if (nSkip == 1) {
				m_SkipView.setVisibility(View.VISIBLE);
				int nTextID = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_firstview_checked_textid");
				if (nTextID != 0 && m_SkipView instanceof TextView)
					((TextView) m_SkipView).setText(nTextID);
				// The toggle starts unchecked each time the view is built.
				setSkipChecked(false);
				m_SkipView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setSkipChecked(!m_bSkipChecked);
					}
				});
			} else {
				m_SkipView.setVisibility(View.GONE);
			}
		}

		m_WebView = (WebView) findView("xl_fv_webview");
		if (m_WebView != null) {
			WebSettings webSettings = m_WebView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setDefaultTextEncodingName("UTF-8");
			m_WebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i(TAG, "shouldOverrideUrlLoading: " + url);
					// Links stay inside the page.
					if (url.startsWith("http"))
						view.loadUrl(url);
					return true;
				}
			});
			m_WebView.loadUrl(kUrl);
		}

		// Back is consumed, as in XlFirstViewActivity: only the close button leaves the page.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP && m_WebView != null && m_WebView.canGoBack())
						m_WebView.goBack();
					// Both the key down and the key up are consumed, but only ACTION_UP goes back,
					// so one press moves back one step.
					return true;
				}
				return false;
			}
		});

		Log.i(TAG, "onViewCreated");
	}

	/**
	 * The page's "close" value is the close command the game gets with the finished group.
	 */
	void closePage() {
		Log.i(TAG, "closePage group: " + m_kGroup + " skip checked: " + m_bSkipChecked);
		// The skip choice is saved before the page is removed.
		if (m_bSkipChecked)
			XlFirstViewAPI.OnSaveSkipPage();
		XlFirstViewAPI.RemoveFirstView(m_kGroup, m_nClose);
	}

	void setSkipChecked(boolean bChecked) {
		m_bSkipChecked = bChecked;
		// A Checkable view shows the state as checked; any other view shows it through its
		// selected state.
		if (m_SkipView instanceof Checkable)
			((Checkable) m_SkipView).setChecked(bChecked);
		else if (m_SkipView != null)
			m_SkipView.setSelected(bChecked);
	}

	/**
	 * nav_pos 0 keeps the bar at the bottom, 1 moves it to the top.
	 */
	void setNavPosition(View kNav, int nNavPos) {
		// Only a value of 1 puts the bar at the top; any other value, such as 2, puts it at the
		// bottom.
		ViewGroup.LayoutParams lp = kNav.getLayoutParams();
		if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = (nNavPos == 1 ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
		} else if (lp instanceof RelativeLayout.LayoutParams) {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
			// The opposite rule is removed first, or both align rules would stay on the bar. For
			// nav_pos 1, ALIGN_PARENT_BOTTOM is removed and ALIGN_PARENT_TOP is added.
			rlp.removeRule(nNavPos == 1 ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(nNavPos == 1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			// Params of any other type are left as they are.
			return;
		}
		// Setting the params again makes the layout apply the new gravity or rules.
		kNav.setLayoutParams(lp);
	}

	View findView(String kName) {
		int nID = XlUtil.GetResourseIdByName(m_MainAC, "id", kName);
		// Returns null when the name has no id or the view is not yet inflated, so every caller
		// checks for null.
		return (nID == 0 || m_View == null) ? null : m_View.findViewById(nID);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (m_WebView != null) {
			// The client is removed before destroy, and the field is cleared so the return and
			// BACK handlers skip the dead WebView.
			m_WebView.setWebViewClient(null);
			m_WebView.destroy();
			m_WebView = null;
		}
	}
}
