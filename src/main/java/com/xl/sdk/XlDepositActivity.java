/*
 * Shows a web payment page in a WebView, loaded from the "weburl" intent extra; the activity
 * finishes at once when that extra is missing. A JavaScript bridge named "xlgame" lets the page
 * report back through getOrderData or getOrderError. Each call is posted to the main thread
 * through myHandler, sends a "webpay_success" or "webpay_fail" event and closes with RESULT_OK.
 * The back key steps through WebView history first and cancels only when there is none. finish
 * detaches the clients and turns JavaScript off before the window's views are removed.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xl.sdk.ibridge.JXLSDKMgr;

public class XlDepositActivity extends Activity {
	final String TAG = "XlDeposit";
	View mView;
	Activity mThisActivity;
	WebView mWebView;
	final Handler myHandler = new Handler();
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the saved language, so resources resolve in that locale from
		// the first inflation.
		super.attachBaseContext(XlUtil.setLanguage(newBase, XlUtil.loadLanguage (newBase)));
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i(TAG, "XlDepositActivity onCreate");
		mThisActivity = this;
		int resId = XlUtil.GetResourseIdByName(this, "layout", "x_deposit");
		mView = getLayoutInflater().inflate(resId, null);
		setContentView(mView);
		resId = XlUtil.GetResourseIdByName(mThisActivity, "id", "x_DepositWeb");
		mWebView = (WebView) mView.findViewById(resId);
		// Without the WebView the method stops here, leaving the bare layout on screen.
		if(mWebView == null) return;
		// Registered before the first load, so the page's scripts can see the bridge from the
		// start.
		mWebView.addJavascriptInterface(new xgameJavaScriptInterface(), "xlgame");
		InitWebView(mWebView);

		String kWebURL = getIntent().getStringExtra("weburl");
		if (kWebURL != null) {
			Log.i(TAG, kWebURL);
			mWebView.loadUrl(kWebURL);
		} else {
			Log.i(TAG, "XlDepositActivity onCreate fail! weburl = null");
			finish();
		}
	}

	/**
	 * Wide viewport and overview mode fit the page to the screen width. Pinch zoom works while the
	 * on-screen zoom buttons stay hidden.
	 */
	private void InitWebView(final WebView webView) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setLoadsImagesAutomatically(true);
	    webSettings.setDatabaseEnabled(true);

		// 设置缩放
		webSettings.setBuiltInZoomControls(true);
		// true表示支持缩放
		webSettings.setSupportZoom(true);
		webSettings.setDisplayZoomControls(false);

		Log.i(TAG, "getDefaultTextEncodingName :"+ webSettings.getDefaultTextEncodingName());
		webSettings.setDefaultTextEncodingName("UTF-8");
		Log.i(TAG, "getDefaultTextEncodingName :"+ webSettings.getDefaultTextEncodingName());
	    
	    webView.setWebViewClient(new MyWebViewClient());
	    webView.setWebChromeClient(new MyWebChromeClient());
	}
	
	public class MyWebViewClient extends WebViewClient {
		String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.i(TAG, "shouldOverrideUrlLoading url:" + url);
			if (url.contains("jsapi")) {
				int index = url.indexOf(":");
				if (index != -1) {
					// Skips the colon and the two characters after it, which are the slashes of
					// "://".
					String cmd = url.substring(index + 3);
					Log.i(TAG, "http cmd: " + cmd);
					String[] strs = cmd.split("/");
					if (strs.length > 0) {
						if (strs[0].contentEquals("xpayment")) {
							if (strs.length == 5) {
								String method = strs[1];
								String data = strs[2];
								String customize = strs[3];
								String errorCallback = strs[4];
							}	
						}
					}
				}
			} else if (url.contains("http") || url.contains("https")){
				view.loadUrl(url);
			}
			return true;
		}


		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.i(TAG,"onPageStarted url:"+ url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i(TAG,"onPageFinished url:"+ url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Log.i(TAG,"-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description +
					" \nfailingUrl=" + failingUrl);
			// After a load error the view steps back one history entry.
			mWebView.goBack();

		}
	}
	
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
			Log.i(TAG, "onReceivedTitle:" + title);
		}
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result){	
			Log.i(TAG,"onJsAlert:"+ message);
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result){
			Log.i(TAG, "onJsConfirm:"+ message);
			result.confirm();
			return true;
		}

	}
	
	/**
	 * JavascriptInterface methods run on a WebView background thread. Each one posts its work to
	 * myHandler, which was created on the main thread, before it touches the activity.
	 */
	final class xgameJavaScriptInterface {
		@JavascriptInterface
		public void getOrderData(final String _kReceipt)
		{
			myHandler.post(new Runnable() {
				public void run() {
					Log.i(TAG,  "getOrderData: " + _kReceipt);
					// The receipt goes to XlWebPayData before listeners hear the success event.
					XlWebPayData.getInst().getReceiptData(_kReceipt);
					JXLSDKMgr.callAccountNotifyOnEventListener("webpay_success", _kReceipt);
					setResult(RESULT_OK);
					finish();
				}
			});
		}
		
		@JavascriptInterface
		public void getOrderError(final String _kJsonData)
		{
			myHandler.post(new Runnable() {
				public void run() {
					Log.i(TAG,  "getOrderError: " + _kJsonData);
					JXLSDKMgr.callAccountNotifyOnEventListener("webpay_fail", _kJsonData);
					// Errors also return RESULT_OK, so the outcome travels in the event name;
					// RESULT_CANCELED comes only from the back key.
					setResult(RESULT_OK);
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back first walks WebView history. With no history left it cancels and finishes, then
	    // still falls through to the default handling.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	    	mWebView.goBack(); // goBack()表示返回WebView的上一页面
	        return true;
	    } else if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();// 结束程序
		}
	    
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish(){
		Log.i(TAG, "finish");
		// Clears the clients, JavaScript and cache before the views are removed; the WebView
		// itself is destroyed later in onDestroy.
		if(mWebView != null) {
			mWebView.setWebChromeClient(null);
			mWebView.setWebViewClient(null);
			mWebView.getSettings().setJavaScriptEnabled(false);
			mWebView.clearCache(true);
		}
		((ViewGroup) getWindow().getDecorView()).removeAllViews();
		super.finish();
	}
	
}
