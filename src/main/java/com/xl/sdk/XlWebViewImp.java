/*
 * Shows an in-app web page for one SDK flow (login, account link, recaptcha, Twitter login or
 * share, EU consent) inside a fragment, an overlay or an activity, and routes the page's results
 * back into the SDK. onCreate only inflates the layout and records the flow type, transparency and
 * bundle; onViewCreated must follow to find the WebView, install the back-key handler, the
 * "xlgame" JavaScript bridge and the clients, add a draggable close button, and load the URL.
 * Navigation passes through MyWebViewClient.handleUri, which catches custom schemes, while bridge
 * calls hop to the main thread before acting. finish closes whichever host was used and then
 * destroys the WebView.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.xl.sdk.ibridge.Firebase;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.Tweedle;
import com.xl.sdk.ibridge.TwitterAPI;
import com.xl.sdk.ibridge.TwitterSDK;

import org.json.JSONObject;

import java.util.List;

/**
 * One instance serves one opened page; m_WebViewImp is set to this in onCreate so the anonymous
 * key listener can reach onBackPressed.
 */
public class XlWebViewImp {
    static final String TAG = "XlWebViewImp";

    /**
     * The flow type set in onCreate decides which event the close button sends, where social login
     * data goes, whether the back key may close the page, whether the keyboard is raised and
     * whether the close button is hidden.
     */
    public enum EUITYPE
    {
        NONE,
        LOGIN,
        LINK,
        RECAPTCHA,
        TWITTER_LOGIN,
        TWITTER_SHARE,
        EU_CONSENT_MODE,
    }

    /**
     * Root view inflated in onCreate and returned to the caller; every id lookup in onViewCreated
     * searches inside it.
     */
    View m_XlWebView;
    Activity m_MainAC;
    XlWebViewImp m_WebViewImp;
    WebView m_WebView;
    ImageButton m_closebtn;
    /**
     * Decides both where onViewCreated reads the URL from and which closing path finish takes.
     */
    boolean m_bIsFragment;
    /**
     * Non-null means the page was opened with a bundle; finish then only hides the overlay through
     * XlWebView instead of finishing the activity.
     */
    Bundle m_Bundle = null;
    // host of the page the view was opened with; other pages' bridge calls are not taken
    String m_kWebHost = null;

    EUITYPE m_eUIType;

    /**
     * Bridge methods run on a WebView background thread, so they post to this main-looper handler
     * before touching views or calling finish.
     */
    final Handler myHandler = new Handler(Looper.getMainLooper());
    // move events below this count are treated as a click on the close button
    final int BUTTON_CLICK_OUTSIDE_RANGE = 10;

    /**
     * When true the WebView background is made transparent in onViewCreated; finish resets it to
     * false.
     */
    boolean m_bTransparent = false;

    /**
     * Default entry: no special flow and an opaque background.
     */
    public View onCreate(Activity activity, Bundle savedInstanceState)
    {
        return onCreate(activity, savedInstanceState, EUITYPE.NONE, false);
    }

    /**
     * Stores state and inflates only; the WebView isn't looked up yet, so onViewCreated must be
     * called on the returned view before anything else here.
     */
    public View onCreate(Activity activity, Bundle savedInstanceState, EUITYPE eType, boolean bTransparent)
    {
        Log.i(TAG, "onCreate! bundle: " + savedInstanceState);
        m_MainAC = activity;
        m_WebViewImp = this;
        m_eUIType = eType;
        m_bTransparent = bTransparent;
        m_Bundle = savedInstanceState;

        // Keeps the screen on while the page is shown.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout id is resolved from its name at run time and inflated with no parent, leaving
        // the caller to attach it.
        int nlyId = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_webview");
        m_XlWebView = m_MainAC.getLayoutInflater().inflate(nlyId, null, false);
        return m_XlWebView;
    }

    /**
     * Must run after onCreate, because it reads m_XlWebView, m_eUIType, m_bTransparent and
     * m_Bundle set there.
     */
    public void onViewCreated(boolean bIsFragment)
    {
        m_bIsFragment = bIsFragment;

        // A clickable LinearLayout is set up to prevent event penetration.
        if (bIsFragment) {
            LinearLayout ll = m_XlWebView.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_webview_rootlayout"));
            ll.setBackground(null);
            ll.setClickable(true);
        }

        // Applies the SDK's orientation setting to the host activity before the page loads.
        XlUtil.configRequestedOrientation(m_MainAC);

        int webviewid = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_WebView");
        m_WebView = m_XlWebView.findViewById(webviewid);
        // With no WebView in the layout it returns early: no listeners, no close button and no
        // page load.
        if (m_WebView == null)
            return;

        if (m_bTransparent){
            m_WebView.setBackgroundColor(Color.TRANSPARENT);
        }

        // BACK is consumed on both key down and key up but handled only on ACTION_UP, so one press
        // calls onBackPressed once; other keys return false and reach the WebView.
        m_WebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.i(TAG, "onKey");
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        m_WebViewImp.onBackPressed();
                    }
                    return true;
                }
                return false;
            }
        });

        // Exposes the bridge to page scripts as window.xlgame; it is added before loadUrl so the
        // first page can call it.
        m_WebView.addJavascriptInterface(new xgameJavaScriptInterface(), "xlgame");

        InitWebView(m_WebView);

        m_closebtn = new ImageButton(m_MainAC);
        int drawable_id = XlUtil.GetResourseIdByName(m_MainAC, "drawable", "btn_close00") ;
        m_closebtn.setBackgroundResource(drawable_id);

        // The close button is 48 dp square, placed 50 dp from the top; for example, at density 2.0
        // it is 96 by 96 px with a 100 px top margin.
        float fdensity = XlUtil.getDensity(m_MainAC);
        int width = (int) (48 * fdensity);
        int heidgth = width;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, heidgth);
        lp.topMargin = (int) (50 * fdensity);
        m_closebtn.setLayoutParams(lp);
        m_closebtn.setScaleType(ImageView.ScaleType.FIT_XY);

        // Makes the button draggable, and treats a touch with few move events as a tap that closes
        // the page.
        m_closebtn.setOnTouchListener(new View.OnTouchListener() {
            float fdX, fdY;
            int nIsMove = 0;

            public boolean onTouch(View v, MotionEvent event){
                int action = event.getAction();
                float x = 0, y = 0;
                switch(action){
                    case MotionEvent.ACTION_DOWN:
                        Log.i(TAG, "ACTION_DOWN");
                        nIsMove = 0;
                        // Stores the offset between the view's position and the finger in raw
                        // screen coordinates, so the button keeps its grip point while dragged;
                        // e.g. view x 100 and rawX 130 give fdX -30, and moving to rawX 200 puts
                        // the view at 170.
                        fdX = v.getX() - event.getRawX();
                        fdY = v.getY() - event.getRawY();
                        v.setAlpha(0.5f);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        nIsMove++;
                        x = event.getRawX() + fdX;
                        y = event.getRawY() + fdY;
                        // Clamps the new position so the whole button stays within the WebView's
                        // measured area.
                        if (x < 0) x = 0;
                        if (x > m_WebView.getMeasuredWidth() - v.getMeasuredWidth()) x = m_WebView.getMeasuredWidth() - v.getMeasuredWidth();
                        if (y < 0) y = 0;
                        if (y > m_WebView.getMeasuredHeight() - v.getMeasuredHeight()) y = m_WebView.getMeasuredHeight() - v.getMeasuredHeight();
                        // A zero-duration animation moves the button at once to the clamped spot.
                        v.animate().x(x).y(y).setDuration(0).start();
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setAlpha(1f);
                        // Each ACTION_MOVE adds one, so a touch with fewer than 10 move events
                        // counts as a tap; a longer drag leaves the page open.
                        if (nIsMove < BUTTON_CLICK_OUTSIDE_RANGE){
                            // Recaptcha reports "close" on XLSDK_RECAPTCHA, and Twitter share
                            // reports XLSDK_TWITTER_SHARE_SUCC with empty data; finish runs first
                            // in both cases.
                            if (m_eUIType == EUITYPE.RECAPTCHA) {
                                finish();
                                JXLSDKMgr.OtherEventsCB("XLSDK_RECAPTCHA", "close");
                            }else if (m_eUIType == EUITYPE.TWITTER_SHARE) {
                                finish();
                                JXLSDKMgr.OtherEventsCB("XLSDK_TWITTER_SHARE_SUCC", "");
                            }
                            else {
                                // dont need notify close
                                finish();
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Returns false, so the button's own touch handling still runs after this
                // listener.
                return false;
            }
        });

        int rl_id = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_RelativeLayout");
        RelativeLayout rl = m_XlWebView.findViewById(rl_id);
        rl.addView(m_closebtn);

        // In consent mode the button is hidden, leaving the bridge calls or the back key to end
        // the page; a load error shows it again.
        if (m_eUIType == EUITYPE.EU_CONSENT_MODE) {
            m_closebtn.setVisibility(View.GONE);
        }

        String webUrl = "";
        // The URL comes from the fragment's arguments, else from the saved bundle, else from the
        // launching intent, always under the key "weburl".
        if (m_bIsFragment) {
            XlWebViewFragment fragment = XlWebViewFragment.getInstance();
            // Without a fragment instance there's nothing to read the URL from, so the page is
            // closed before anything loads.
            if (fragment == null) {
                Log.e(TAG, "XlWebViewFragment.getInstance() is null");
                finish();
                return;
            }
            Bundle args = fragment.getArguments();
            webUrl = args.getString("weburl");
        }
        else {
            if (m_Bundle != null)
                webUrl = m_Bundle.getString("weburl");
            else {
                Intent wit = m_MainAC.getIntent();
                webUrl = wit.getStringExtra("weburl");
            }
        }
        Log.i(TAG, "Url: "+webUrl);
        m_kWebHost = webUrl == null ? null : Uri.parse(webUrl).getHost();
        m_WebView.loadUrl(webUrl);
        Log.d(TAG, "onViewCreated");
    }

    /**
     * Closes through one of three paths (fragment, bundle overlay, or the whole activity) and then
     * releases the WebView.
     */
    public void finish()
    {
        Log.i(TAG, "finish");

        if (m_bIsFragment) {
            if (XlWebViewFragment.getInstance() != null)
                XlWebViewFragment.getInstance().finish();
            else {
                Log.e(TAG, "XlWebViewFragment.getInstance() is null");
                // If the fragment singleton is gone but a fragment with this tag is still managed,
                // popping the back stack removes it.
                Fragment fg = m_MainAC.getFragmentManager().findFragmentByTag("XlWebViewFragment");
                if (fg != null)
                    m_MainAC.getFragmentManager().popBackStack();
            }
        }
        else {
            // An overlay opened with a bundle is only hidden through the XlWebView singleton; the
            // activity stays alive.
            if (m_Bundle != null) {
                XlWebView.getInstance().hideWebView();
            }
            else{
                ((ViewGroup)m_MainAC.getWindow().getDecorView()).removeAllViews();
                // Activity path: the decor view's children were removed above, then the activity
                // is finished, then finishProcess may kill this process if it runs as the web-view
                // process.
                m_MainAC.finish();
                finishProcess();
            }
        }

        // Clients are detached and JavaScript turned off before destroy, so no callback or bridge
        // call reaches this object from the dying view; m_WebView must not be used again until
        // onViewCreated sets up a new one.
        if (m_WebView != null) {
            m_WebView.removeAllViews();
            m_WebView.setWebChromeClient(null);
            m_WebView.setWebViewClient(null);
            m_WebView.getSettings().setJavaScriptEnabled(false);
            m_WebView.clearCache(true);
            m_WebView.destroy();
        }

        // Resets flow and transparency so a reused instance starts neutral; onCreate sets both
        // again anyway.
        m_eUIType = EUITYPE.NONE;
        m_bTransparent = false;
    }

    /**
     * Walks back through the page history first, and closes only when there is none.
     */
    public void onBackPressed(){
        Log.i(TAG, "onBackPressed");

        if(m_WebView.canGoBack()) {
            m_WebView.goBack();
            return;
        }

        // For RECAPTCHA the back key never closes the page once history is exhausted; only the
        // close button or the bridge can end it.
        if (m_eUIType != EUITYPE.RECAPTCHA) {
            m_MainAC.setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Lifecycle hooks only log; the WebView isn't paused or resumed here.
     */
    public void onPause(){
        Log.i(TAG, "onPause");
    }

    public void onResume(){
        Log.i(TAG, "onResume");
    }

    public void onStop(){
        Log.i(TAG, "onStop");
    }

    public void onStart(){
        Log.i(TAG, "onStart");
    }

    public void onDestroy(){
        Log.i(TAG, "onDestroy");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    /**
     * Configures the WebView once, before the first load, and installs both clients last.
     */
    private void InitWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();

        String phoneInfo = "Mozilla/5.0 (%s; %s; CPU Android %s) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/100.0.4896.60 Safari/537.36";
        // Fills the desktop-Chrome-like template with device data, e.g. manufacturer "Acme", model
        // "X1" and release "13" give "Mozilla/5.0 (Acme; X1; CPU Android 13) AppleWebKit/...".
        phoneInfo = String.format(phoneInfo, android.os.Build.MANUFACTURER, android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
        Log.i(TAG, "userAgent: " + phoneInfo);
        webSettings.setUserAgentString(phoneInfo);

        // The page is laid out at the width its viewport asks for and then zoomed out to fit the
        // screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // JavaScript is needed for the xlgame bridge and for the javascript: URLs built in
        // callWebPageFunction.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDatabaseEnabled(true);

        webSettings.setSupportZoom(true);          //Support zoom
        webSettings.setBuiltInZoomControls(true); // use the WebView's built-in zoom mechanism
        webSettings.setDisplayZoomControls(false); //do not display the zoom controls

        Log.i(TAG, "getDefaultTextEncodingName :" + webSettings.getDefaultTextEncodingName());
        // Forces UTF-8 as the fallback encoding; the value is logged before and after the change.
        webSettings.setDefaultTextEncodingName("UTF-8");

        Log.i(TAG, "getDefaultTextEncodingName :" + webSettings.getDefaultTextEncodingName());

        webSettings.setDomStorageEnabled(true);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.requestFocus(); //Touch focus

        // Login and link pages get the soft keyboard requested implicitly, since they start with
        // input fields.
        if(m_eUIType == EUITYPE.LOGIN || m_eUIType == EUITYPE.LINK) {
            InputMethodManager imm = (InputMethodManager) m_MainAC.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        }

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * Every navigation in the page passes through here; both overloads hand the URL to handleUri.
     */
    public class MyWebViewClient extends WebViewClient {
        String errorHtml = "<html><body><h1>Page not find!</h1></body></html>";

        /**
         * Always returns true, so the WebView never follows a link by itself: http(s) URLs are
         * reloaded explicitly with loadUrl, custom schemes are handled, and anything else is
         * dropped.
         */
        public boolean handleUri(WebView view, String uri)
        {
            Log.i(TAG, "handleUri: " + uri);
            if(uri.startsWith("jsapi:"))
            {
                //jsapi://js/xpayment/er/12/12
                //jsapi://jsc/alert?text=alert&type=alert

                int nPos = uri.indexOf(":");
                if (nPos == -1) {
                    return true;
                }
                uri = uri.substring(nPos + 3);
                Log.i(TAG, "http cmd: " + uri);
                String[] tokens = uri.split("/");
                if (tokens.length > 0)
                {
                    if (tokens[0].contentEquals("close"))
                    {
                        finish();
                    }
                    else if (tokens[0].contentEquals("abc"))
                    {
                        //jsapi://abc/version
                        String kJson = "";
                        for (int i = 2; i < tokens.length; i++)
                            kJson = appendArgs(kJson, tokens[i]);
                        callWebPageFunction(view, tokens[1], kJson);
                    }
                    else if (tokens[0].contentEquals("xpayment")){
                        if (tokens.length == 5) {
                            String strProductId = tokens[1];
                            String nAmount = tokens[2];
                            String payid = tokens[3];
                            String role = tokens[4];
                        }
                    }
                }
            }else if(uri.startsWith("wc:"))
            {
                // "wc:" URIs go to whichever app handles ACTION_VIEW for them, while the page
                // stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                m_MainAC.startActivity(intent);
            }else if(!m_MainAC.getPackageName().isEmpty() && uri.startsWith(m_MainAC.getPackageName()))
            {   // jump app
                // A URI starting with the app's package name is handed to the system to open, and
                // the page then closes.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(uri));
                m_MainAC.startActivity(intent);
                finish();
            }else if(!TwitterAPI.m_kCallbackurl.isEmpty() && uri.startsWith(TwitterAPI.m_kCallbackurl)){
                if(uri.contains("code=")) {
                    String authCode = null;
                    Uri callbackUri = Uri.parse(uri);
                    authCode = callbackUri.getQueryParameter("code");
                    String strState = callbackUri.getQueryParameter("state");
                    Log.i(TAG, "authCode: " + authCode + " state: " + strState);
                    if (strState.equals(Tweedle.Companion.getM_kState()))
                        Tweedle.Companion.getAccessToken(authCode, Tweedle.Companion.getM_nAuth2Mode());
                    else
                        Log.i(TAG, "Twitter login v2 States don't match, do not proceed");
                    finish();
                }
            }else if(uri.contains("http") || uri.contains("https")){
                view.loadUrl(uri);
            }
            return true;
        }

        /**
         * The request-based overload and the older String one both end in handleUri, so either API
         * level gets the same routing.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.i(TAG, "shouldOverrideUrlLoading request: "+request.getUrl().toString());
            return handleUri(view, request.getUrl().toString());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading: "+url);
            return handleUri(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted url:" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished url:" + url);
        }

        /**
         * After a load error the close button is made visible, even in consent mode, and the view
         * steps back in history so the user isn't left on the error.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "-MyWebViewClient->onReceivedError()--\n errorCode=" + errorCode + " \ndescription=" + description + " \nfailingUrl=" + failingUrl);
            m_closebtn.setVisibility(View.VISIBLE);
            m_WebView.goBack();
        }
    }

    /**
     * Alerts and confirms are confirmed at once with no dialog, so a page's confirm() always
     * returns true.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.i(TAG, "onJsAlert:" + message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            Log.i(TAG, "onJsConfirm:" + message);
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            Log.i(TAG, "onReceivedTitle:" + title);
        }

        /**
         * Returning true marks console output as handled after it is logged.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            Log.i("onConsoleMessage: ", consoleMessage.message());
            return true;
        }
    }

    /**
     * Adds arg and a trailing "/", so joining "a" then "b" onto "" yields "a/b/".
     */
    private String appendArgs(String strCur, String arg)
    {
        strCur += arg;
        strCur += "/";
        return strCur;
    }

    /**
     * Builds a javascript: URL calling the named function, wrapped in try/catch so a script error
     * goes to the console; String arguments are wrapped in single quotes and others use toString,
     * e.g. ("cb", "x", 3) gives
     * "javascript:try{cb('x',3)}catch(error){console.error(error.message);}".
     */
    private void callWebPageFunction (WebView view, String function, Object ... args)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("javascript:try{");
        sb.append(function);
        sb.append("(");
        String delim = "";
        for (Object arg : args) {
            sb.append(delim);
            boolean isString = arg instanceof String;
            if(isString) sb.append("'");
            sb.append(arg);
            if(isString) sb.append("'");
            delim = ",";
        }
        sb.append(")}catch(error){console.error(error.message);}");

        String strFun = sb.toString();
        Log.i(TAG, "callWebPageFunction: " + strFun);
        view.loadUrl(strFun);
    }

    /**
     * Removes all WebView cookies asynchronously; the result is ignored.
     */
    void cleanCookies()
    {
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
    }

    final class xgameJavaScriptInterface {
        @JavascriptInterface
        public void getOrderData(final String _kReceipt) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getOrderData: " + _kReceipt);
                    XlWebPayData.getInst().getReceiptData(_kReceipt);
                    JXLSDKMgr.callAccountNotifyOnEventListener("webpay_success", _kReceipt);
                    finish();
                }
            });
        }
        @JavascriptInterface
        public void getOrderError(final String _kJsonData) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "getOrderError: " + _kJsonData);
                    JXLSDKMgr.callAccountNotifyOnEventListener("webpay_fail", _kJsonData);
                    finish();
                }
            });
        }
        @JavascriptInterface
        public void getSocialLoginData(final String _json) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Ignores the call unless the page now shown is on the host the view was
                    // opened with.
                    if (!isOpenedHost())
                        return;
                    Log.i(TAG, "getSocialLoginData :" + _json);
                    try {
                        // party, party_id and token are required, while bundleid and returnurl
                        // default to "". A missing required key throws, is caught below, and the
                        // page closes without forwarding anything.
                        JSONObject obj = new JSONObject(_json);
                        String party = obj.getString("party");
                        String party_id = obj.getString("party_id");
                        String token = obj.getString("token");

                        String bundleid = "";
                        if (obj.has("bundleid"))
                            bundleid = obj.getString("bundleid");

                        String returnurl = "";
                        if (obj.has("returnurl"))
                            returnurl = obj.getString("returnurl");

                        // Data is routed by flow type; for any other type the page simply closes.
                        if (m_eUIType == EUITYPE.LOGIN) {
                            XlStartupImp.SocialLoginProcess(party, party_id, token, bundleid, returnurl);
                        }
                        else if (m_eUIType == EUITYPE.LINK) {
                            XlLinkImp.SocialLinkProcess(party, party_id, token, bundleid, returnurl);
                        }
                        else if (m_eUIType == EUITYPE.TWITTER_LOGIN) {
                            // party_id has the form "<userid>-<suffix>"
                            long userid = Long.valueOf(party_id.split("-")[0]);
                            // E.g. party_id "12345-ab" gives userid 12345 and passes "12345" as
                            // the last argument; a non-numeric prefix throws
                            // NumberFormatException, which the catch turns into a plain close.
                            Log.i(TAG, String.format("userid: %s %d", party_id.split("-")[0], userid));
                            TwitterSDK.SetSession(party_id, token, userid, party_id.split("-")[0]);
                        }

                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void getWalletLoginData(final String _json) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isOpenedHost())
                        return;
                    Log.i(TAG, "getWalletLoginData :" + _json);
                    // The page is replaced with a static notice and stays open for the user to
                    // close; the wallet JSON is sent on XLSDK_WALLET_CONNECT.
                    m_WebView.loadData("<html><body><h1>Please close this page !</h1></body></html>", "text/html", "UTF-8");
                    JXLSDKMgr.OtherEventsCB("XLSDK_WALLET_CONNECT", _json);
                }
            });
        }

        @JavascriptInterface
        public void getWalletTransferData(final String _json) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isOpenedHost())
                        return;
                    // Same pattern as wallet login, sent on XLSDK_WALLET_TRANSFER.
                    m_WebView.loadData("<html><body><h1>Please close this page !</h1></body></html>", "text/html", "UTF-8");
                    Log.i(TAG, "getWalletTransferData :" + _json);
                    JXLSDKMgr.OtherEventsCB("XLSDK_WALLET_TRANSFER", _json);
                }
            });
        }

        @JavascriptInterface
        public void getRecaptchaData(final String _json) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isOpenedHost())
                        return;
                    Log.i(TAG, "getRecaptchaData :" + _json);
                    // Unlike the close button, this forwards the page's own JSON on
                    // XLSDK_RECAPTCHA before closing.
                    JXLSDKMgr.OtherEventsCB("XLSDK_RECAPTCHA", _json);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void getClose(final String _json) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isOpenedHost())
                        return;
                    Log.i(TAG, "getClose :" + _json);
                    // Closes without sending any event; the JSON argument is only logged.
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void getConsentFlags(final String _kData) {
            myHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isOpenedHost())
                        return;
                    Log.i(TAG, "getConsentFlags :" + _kData);
                    // Passes the page's consent data to Firebase.setConsent, then closes.
                    Firebase.setConsent(_kData);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public String loadConsentFlags() {
            String strConsentFlags = JXLSDKMgr.GetEUConsentMode();
            Log.i(TAG, "loadConsentFlags value:" + strConsentFlags);
            return strConsentFlags;
        }
    }

    // True while the page shown is on the host that the view was opened with.
    boolean isOpenedHost()
    {
        // getUrl is the page shown now, which may differ from the first one after redirects; a
        // null URL, as before any load, counts as not matching.
        String strUrl = m_WebView.getUrl();
        return strUrl != null && TextUtils.equals(Uri.parse(strUrl).getHost(), m_kWebHost);
    }

    /**
     * Content height is scaled by the view's scaleY and compared exactly with the visible bottom;
     * e.g. content 2000 at scale 1 against height 800 plus scroll 1200 gives true, while a scroll
     * of 1199 gives false.
     */
    boolean checkReachBottom()
    {
        float ftotalHeight = m_WebView.getContentHeight() * m_WebView.getScaleY();
        float nCurHeight = m_WebView.getHeight() + m_WebView.getScrollY();
        return  ftotalHeight == nCurHeight;
    }

    boolean checkReachTop()
    {
        // True only when the view has no vertical scroll at all.
        return m_WebView.getScrollY() == 0;
    }


    /**
     * Kills the current process only when its name is "<package>:xlWebView", so when the page runs
     * in the app's main process nothing is killed.
     */
    public void finishProcess()
    {
        String strProc = m_MainAC.getPackageName() + ":xlWebView";
        int nProcIdd = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) m_MainAC.getSystemService(Context.ACTIVITY_SERVICE);
        if(mActivityManager == null){
            Log.i(TAG, "finishProcess ActivityManager is null");
            return;
        }

        List<ActivityManager.RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList)
        {
            if (appProcess == null) {
                // A null entry ends the search without killing anything.
                break;
            }
            if (appProcess.pid != nProcIdd)
                continue;
            String packageName = appProcess.processName;
            if (!TextUtils.isEmpty(packageName) && packageName.contentEquals(strProc))
            {
                Log.d(TAG, "finish process: " + strProc + " pid:" + nProcIdd);
                android.os.Process.killProcess(nProcIdd);
                break;
            }
        }
    }
}
