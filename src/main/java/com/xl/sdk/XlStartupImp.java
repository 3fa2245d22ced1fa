/*
 * Drives the account startup screen. The host calls onCreate to inflate the layout, then
 * onViewCreated to decide which login buttons stay and to wire them. Each provider button first
 * needs the agreement switch (m_bisChecked, checked by OnToggleAgreementCheck), sends attempt
 * events to four analytics sinks, then starts a provider SDK, a web view or a server request.
 * Provider callbacks lead to the server-login methods, which store the returned account through
 * XlAccountAPI and notify its listeners. Static m_MainAC and m_bIsFragment serve the static
 * finish, which closes the fragment or Activity.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import com.xl.sdk.ibridge.AppsFlyer;
import com.xl.sdk.ibridge.FacebookHandler;
import com.xl.sdk.ibridge.Firebase;
import com.xl.sdk.ibridge.GooglePlusHandler;
import com.xl.sdk.ibridge.JFBAppEvent;
import com.xl.sdk.ibridge.LineSDK;
import com.xl.sdk.ibridge.TwitterSDK;

import java.util.HashMap;

import org.json.JSONObject;

public class XlStartupImp {

    final static String TAG = "XlStartupImp";
  
    
    /**
     * Static so the static finish() can tell which host to close. It defaults to true and is
     * overwritten by onViewCreated, so a finish() before that call treats the host as a fragment.
     */
    static boolean m_bIsFragment = true;
    /**
     * Host Activity, set by onCreate. It is static because finish() and SocialLoginProcess are
     * static. Every resource lookup in this class goes through it, so onCreate must run before
     * anything else, and SocialLoginProcess returns early while it is still null.
     */
    static Activity m_MainAC;
    /**
     * Provider helpers obtained through getInstance in onViewCreated. They stay null until then,
     * which is why onActivityResult null-checks them.
     */
    FacebookHandler m_FacebookHandler;
    GooglePlusHandler m_GooglePlusHandler;
    TwitterSDK m_Twitter;
    LineSDK m_Line;
    /**
     * Root of the inflated x_startup layout. onViewCreated finds every widget under it, so
     * onCreate must have run first.
     */
    View m_View;
    /**
     * Mirrors the agreement switch, and AgreeCheckClickListener writes it too.
     * OnToggleAgreementCheck reads it before any login or register action proceeds.
     */
    boolean m_bisChecked;
    boolean m_bisLoggingIn = false;         // 目前是否正在登入帳號
    int m_nAutoLayoutOffset = 0;

    public XlStartupImp() {

    }

    /**
     * call by Activity
     */
    public View onCreate(Activity _ac,Bundle savedInstanceState) {

        Log.i(TAG,"onCreate");

        // Stored before any lookup below because the XlUtil helpers and all later methods resolve
        // resources through this Activity.
        m_MainAC = _ac;
        // Keeps the display awake while this window is shown.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        XlUtil.DisableFontScale(m_MainAC);

        // The layout is looked up by name rather than by an R constant, so the host app must
        // define an x_startup layout.
        int nLayoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_startup");
        // Inflated with no parent; the caller receives m_View and must attach it to its own
        // hierarchy.
        m_View = m_MainAC.getLayoutInflater().inflate(nLayoutID, null, false);
        return m_View;
    }

    /**
     * call by fragment..
     */
    public void onViewCreated(boolean bIsFragment){
        // Recorded statically so finish() and the lifecycle forwarders know which host type is in
        // use.
        m_bIsFragment = bIsFragment;
        // In fragment mode the xlbk root loses its background and becomes clickable. The fragment
        // then shows over the host without its own backdrop, and taps on empty areas are consumed
        // instead of reaching views underneath.
        if(bIsFragment){
            LinearLayout background = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlbk", "id", m_MainAC.getPackageName()));
            background.setBackground(null);
            background.setClickable(true);
        }

        // All hideable buttons are children of this grid. Hiding is done with removeView rather
        // than visibility, so a removed button takes no space in the grid.
        GridLayout center_layout = (GridLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_center_layout", "id", m_MainAC.getPackageName()));

        Button BtnLogin = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_login", "id", m_MainAC.getPackageName()));
        Button BtnReg = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_reg", "id", m_MainAC.getPackageName()));

        // Reused as the resource id of each xlhide_* string below; 0 means the app defines no such
        // string and the button is kept.
        int x_terms;
        // Per-group visibility state: 0 keeps the buttons, 2 means the XlAccountAPI flag hid them,
        // and -1 means the app's xlhide string hid them. It is reset to 0 before each later group.
        int apiversion = 0;
        // When m_nSubmittal is 1 neither check runs, so the login and register buttons are kept
        // and wired.
        if(XlAccountAPI.m_nSubmittal != 1)
        {
            // Flag value 2 hides without consulting resources, and 0 defers to the
            // xlhide_register_login string. Any other value keeps the buttons.
            if(XlAccountAPI.m_xplus == 2)
            {
                // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
                apiversion = 2;
            }
            else if(XlAccountAPI.m_xplus == 0)
            {
                // get api v3 xlhide string變數
                x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_register_login");
                // Example: a string resource holding "1" removes both buttons and sets -1; "0" or
                // any other integer keeps them.
                if(x_terms != 0)
                {
                    // The string must parse as an integer. Otherwise Integer.parseInt throws
                    // NumberFormatException, which nothing here catches, and the rest of
                    // onViewCreated is skipped. The same holds for every xlhide_* string below.
                    int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                    Log.i(TAG, "xlhide_register_login " + isHideLayout);
                    if(isHideLayout == 1)
                    {
                        center_layout.removeView(BtnLogin);
                        center_layout.removeView(BtnReg);
                        apiversion = -1;
                    }
                }
            }
        }

        // Only a kept group gets touch effects and click listeners. The else branch removes the
        // buttons, which repeats the removal when the string already did it.
        if(apiversion != -1 && apiversion != 2) {
            XlUtil.setBtnTouchEffect(BtnLogin);
            BtnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // OnToggleAgreementCheck shows a dialog and returns false until the switch is
                    // on, so no navigation happens before agreement.
                    if (OnToggleAgreementCheck()) {
                        toLoginView();
                    }
                }
            });
            XlUtil.setBtnTouchEffect(BtnReg);
            BtnReg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnToggleAgreementCheck()) {
                        // Navigation closes or covers this screen in different ways for fragment
                        // and Activity hosts; see toRegisterView.
                        toRegisterView();
                    }
                }
            });
        }
        else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_register_login v2url disable");

            center_layout.removeView(BtnLogin);
            center_layout.removeView(BtnReg);
        }

        //一鍵註冊開關控制
        Button Btn_fastLogin =  (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_fast_login", "id", m_MainAC.getPackageName()));
        // Same three-way rule as above, driven by m_quickly and xlhide_fast_login, but with no
        // m_nSubmittal check in front of it.
        apiversion = 0;
        if(XlAccountAPI.m_quickly == 2)
        {
            // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
            apiversion = 2;
        }
        else if(XlAccountAPI.m_quickly == 0)
        {
            // get api v3 xlhide string變數
            x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_login");
            if(x_terms != 0)
            {
                int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                Log.i(TAG, "xlhide_fast_login " + isHideLayout);
                if(isHideLayout == 1)
                {
                    center_layout.removeView(Btn_fastLogin);
                    apiversion = -1;
                }
            }
        }

        if( apiversion != -1 && apiversion != 2) {

            XlUtil.setBtnTouchEffect(Btn_fastLogin);
            Btn_fastLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//按下一键登入进入遊戏。
                    if (OnToggleAgreementCheck()) {
                        // A tap is ignored while XlAccountAPI reports a login in progress. The
                        // flag is raised before the request starts, so a quick second tap cannot
                        // send a second quick-account request.
                        if (!XlAccountAPI.isLogging()) {
                            XlAccountAPI.setIsLogging(true);
                            // Attempt events go out before the request, tagged "fast", the same
                            // tag FastinAccount uses for its success events.
                            XlHttpLog.XlEvent_AccountMakeTry("fast");
                            AppsFlyer.AppsFlyerEventAccountMakeTry("fast");
                            JFBAppEvent.FBEventAccountMakeTry("fast");
                            Firebase.EventAccountMakeTry("fast");
                            // Passes the static host Activity; FastinAccount uses it for both the
                            // task and the error dialog.
                            FastinAccount(m_MainAC);
                        }
                    }
                }
            });
        }
        else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_fast_login v2url disable");

            center_layout.removeView(Btn_fastLogin);
        }

        // Unlike the button groups, the agreement row is hidden only by the xlhide_agree_layout
        // string; no XlAccountAPI flag is checked. The row is set to GONE rather than removed.
        x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_agree_layout");
        if(x_terms != 0){
            int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
            Log.i(TAG, "xlhide_agree_layout " + isHideLayout);
            if(isHideLayout == 1){
                LinearLayout rootView = (LinearLayout) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlagreelayout", "id", m_MainAC.getPackageName()));
                rootView.setVisibility(View.GONE);
                // The resize is posted so it runs after layout, when getHeight returns the
                // measured scroll height rather than 0. A layout without x_center_scroll skips the
                // resize.
                final ScrollView center_scroll = (ScrollView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_center_scroll", "id", m_MainAC.getPackageName()));
                if(center_scroll != null)
                    center_scroll.post(new Runnable() {
                        @Override
                        public void run() {
                                // enlarge the scroll area by the hidden agreement layout's height
                                ViewGroup.LayoutParams params = center_scroll.getLayoutParams();
                                // Example: with a density of 2.0 and a measured height of 300,
                                // params.height becomes 300 + 2.0 * 42 = 384; the int cast drops
                                // any fraction.
                                int nIncrease = 42;
                                params.height = (int)(center_scroll.getHeight() + XlUtil.getDensity(m_MainAC) * nIncrease);
                                // Changing params.height in place does not itself request a
                                // layout. Toggling visibility GONE then VISIBLE makes the view lay
                                // out again with the new height.
                                center_scroll.setVisibility(View.GONE);
                                center_scroll.setVisibility(View.VISIBLE);
                        }
                    });

            }
        }

        // FB Login
        m_FacebookHandler = FacebookHandler.getInstance(m_MainAC);
       
        // The handler is handed the button itself, and the code below reaches the button only
        // through this handler field.
        m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("fblogin", "id", m_MainAC.getPackageName()));
        apiversion = 0;
        // The Facebook, Google, Twitter, Line and Apple groups repeat the fast-login rule, each
        // with its own XlAccountAPI flag and xlhide_* string.
        if(XlAccountAPI.m_facebook == 2)
        {
            // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
            apiversion = 2;
        }
        else if(XlAccountAPI.m_facebook == 0)
        {
            // get api v3 xlhide string變數
            x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fb_login");
            if(x_terms != 0)
            {
                int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                Log.i(TAG, "xlhide_fb_login " + isHideLayout);
                if(isHideLayout == 1)
                {
                    center_layout.removeView(m_FacebookHandler.m_FBLoginBtn);
                    apiversion = -1;
                }
            }
        }

        if( apiversion != -1 && apiversion != 2) {

            XlUtil.setBtnTouchEffect(m_FacebookHandler.m_FBLoginBtn);
            m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnToggleAgreementCheck()) {
                        // Attempt events are sent before m_FacebookHandler.Login(), so an attempt
                        // is counted even if the SDK login is later abandoned.
                        JFBAppEvent.FBEventAccountMakeTry("facebook");
                        AppsFlyer.AppsFlyerEventAccountMakeTry("facebook");
                        XlHttpLog.XlEvent_AccountMakeTry("facebook");
                        Firebase.EventAccountMakeTry("facebook");
                        m_FacebookHandler.Login();
                    }
                }
            });
            // Login completion comes back as an FBLogin event, and facebookLogin then reads the ID
            // and token the handler holds. Other event names are ignored.
            m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
                @Override
                public void onEventCall(String kEvent, Object... values) {
                    if (kEvent.contentEquals("FBLogin")) {
                        facebookLogin();
                    }
                }
            });
        }
        else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_fb_login v2url disable");

            center_layout.removeView(m_FacebookHandler.m_FBLoginBtn);
        }

        // Google Plus Login
        m_GooglePlusHandler = GooglePlusHandler.getInstance(m_MainAC);

      
        // As with Facebook, the button is stored on the handler and used through that field.
        m_GooglePlusHandler.mSignInButton = (Button)m_View.findViewById(m_MainAC.getResources().getIdentifier("sign_in_button", "id", m_MainAC.getPackageName()));

        apiversion = 0;
        if(XlAccountAPI.m_google == 2)
        {
            // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
            apiversion = 2;
        }
        else if(XlAccountAPI.m_google == 0)
        {
            // get api v3 xlhide string變數
            x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_gp_login");
            if(x_terms != 0)
            {
                int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                Log.i(TAG, "xlhide_gp_login " + isHideLayout);
                if(isHideLayout == 1)
                {
                    center_layout.removeView(m_GooglePlusHandler.mSignInButton);
                    apiversion = -1;
                }
            }
        }

        if(apiversion != -1 && apiversion != 2) {


            XlUtil.setBtnTouchEffect(m_GooglePlusHandler.mSignInButton);
            m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnToggleAgreementCheck()) {
                        XlHttpLog.XlEvent_AccountMakeTry("google");
                        AppsFlyer.AppsFlyerEventAccountMakeTry("google");
                        JFBAppEvent.FBEventAccountMakeTry("google");
                        Firebase.EventAccountMakeTry("google");
                        // Starts the Google sign-in; the result arrives through the token listener
                        // registered just below.
                        m_GooglePlusHandler.googleSignInApi();
                    }
                }
            });
            // When the token listener fires, the Google client is signed out before the server
            // login. GoogleLogin posts the ID and token already copied into the handler fields.
            m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
                @Override
                public void onCompleted(String error) {
                    m_GooglePlusHandler.googleSignOut();
                    GoogleLogin();
                }
            });
        }
        else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_gp_login v2url disable");

            center_layout.removeView(m_GooglePlusHandler.mSignInButton);
        }

        // Twitter Login
        m_Twitter = TwitterSDK.getInstance(m_MainAC);
        // The Twitter button is stored on the TwitterSDK instance and used through that field.
        m_Twitter.m_TwitterButton = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("twitterlogin", "id", m_MainAC.getPackageName()));

        apiversion = 0;
        if(XlAccountAPI.m_twitter == 2)
        {
            // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
            apiversion = 2;
        }
        else if(XlAccountAPI.m_twitter == 0)
        {
            // get api v3 xlhide string變數
            x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_twitter_login");
            if(x_terms != 0)
            {
                int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                Log.i(TAG, "xlhide_twitter_login " + isHideLayout);
                if(isHideLayout == 1)
                {
                    center_layout.removeView(m_Twitter.m_TwitterButton);
                    apiversion = -1;
                }
            }
        }

        if(apiversion != -1 && apiversion != 2) {

            XlUtil.setBtnTouchEffect(m_Twitter.m_TwitterButton);
            m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnToggleAgreementCheck()) {
                        JFBAppEvent.FBEventAccountMakeTry("twitter");
                        AppsFlyer.AppsFlyerEventAccountMakeTry("twitter");
                        XlHttpLog.XlEvent_AccountMakeTry("twitter");
                        Firebase.EventAccountMakeTry("twitter");
                        // The login route depends on m_nTwitterLoginType: 0 uses LoginV2, 1 uses
                        // the SDK Login, and 2 opens the login_twitter redirect page in a web
                        // view. Any other value only sends the attempt events.
                        if (XlAccountAPI.m_nTwitterLoginType == 0) {
                            m_Twitter.LoginV2();
                        } else if (XlAccountAPI.m_nTwitterLoginType == 1) {
                            m_Twitter.Login();
                        } else if (XlAccountAPI.m_nTwitterLoginType == 2) {
                            XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_twitter"), XlWebViewImp.EUITYPE.LOGIN);
                        }
                    }
                }
            });
            m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
                @Override
                public void onEventCall(String kEvent, Object... values) {
                    // On success, values[0] is the token and values[1] the secret, in that order,
                    // and both go to TwitterLoginAPI unchanged. A TwitterLoginFail event is
                    // received but takes no action.
                    if (kEvent.contentEquals("TwitterLoginSuccess")) {
                        String token = (String) values[0];
                        String secret = (String) values[1];
                        TwitterLoginAPI(token, secret);
                    } else if (kEvent.contentEquals("TwitterLoginFail")) {
                    }
                }
            });
        }
        else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_twitter_login v2url disable");
            
            center_layout.removeView(m_Twitter.m_TwitterButton);
        }

        // Line Login
        m_Line = LineSDK.getInstance(m_MainAC);

        // The Line button is stored on the LineSDK instance and used through that field.
        m_Line.m_LineButton = (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("linelogin", "id", m_MainAC.getPackageName()));
        apiversion = 0;
        if(XlAccountAPI.m_line == 2)
        {
            // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
            apiversion = 2;
        }
        else if(XlAccountAPI.m_line == 0)
        {
            // get api v3 xlhide string變數
            x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_line_login");
            if(x_terms != 0)
            {
                int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                Log.i(TAG, "xlhide_line_login " + isHideLayout);
                if(isHideLayout == 1)
                {
                    center_layout.removeView(m_Line.m_LineButton);
                    apiversion = -1;
                }
            }
        }

        if(apiversion != -1 && apiversion != 2) {
            XlUtil.setBtnTouchEffect(m_Line.m_LineButton);
            m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnToggleAgreementCheck()) {
                        JFBAppEvent.FBEventAccountMakeTry("line");
                        AppsFlyer.AppsFlyerEventAccountMakeTry("line");
                        XlHttpLog.XlEvent_AccountMakeTry("line");
                        Firebase.EventAccountMakeTry("line");
                        m_Line.Login();
                    }

                }
            });
            m_Line.setOnEventListener(new LineSDK.OnEventListener() {
                @Override
                public void onEventCall(String kEvent, Object... values) {
                    // LineLoginAPI reads the user ID and token from the SDK itself, so this
                    // event's values are not read.
                    if (kEvent.contentEquals("LineLoginSuccess")) {
                        LineLoginAPI();
                    }
                }
            });
        }else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_line_login v2url disable");

            center_layout.removeView(m_Line.m_LineButton);
        }

        // Apple Login
        Button Btn_AppleLogin =  (Button) m_View.findViewById(m_MainAC.getResources().getIdentifier("applelogin", "id", m_MainAC.getPackageName()));
        apiversion = 0;
        if(XlAccountAPI.m_apple == 2)
        {
            // 隱藏,但因為沒有get api v2 xlhide string變數 所以先hide起來 將apiversion改成2
            apiversion = 2;
        }
        else if(XlAccountAPI.m_apple == 0)
        {
            // get api v3 xlhide string變數
            x_terms = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_apple_login");
            if(x_terms != 0)
            {
                int isHideLayout = Integer.parseInt(m_MainAC.getResources().getString(x_terms));
                Log.i(TAG, "xlhide_apple_login " + isHideLayout);
                if(isHideLayout == 1)
                {
                    center_layout.removeView(Btn_AppleLogin);
                    apiversion = -1;
                }
            }
        }

        if( apiversion != -1 && apiversion != 2) {
            XlUtil.setBtnTouchEffect(Btn_AppleLogin);
            Btn_AppleLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (OnToggleAgreementCheck()) {
                        XlHttpLog.XlEvent_AccountMakeTry("apple");
                        AppsFlyer.AppsFlyerEventAccountMakeTry("apple");
                        JFBAppEvent.FBEventAccountMakeTry("apple");
                        Firebase.EventAccountMakeTry("apple");
                        // AppleLogin only opens a web view. The idata and iv arguments that
                        // SocialLoginProcess marks as for apple enter through that static method,
                        // not through this listener.
                        AppleLogin();
                    }
                }
            });
        }else
        {
            if(apiversion == 2)
                Log.i(TAG, "xlhide_apple_login v2url disable");

            center_layout.removeView(Btn_AppleLogin);
        }

        // The layout holds both a Switch and a CheckedTextView. The CheckedTextView is hidden and
        // the Switch becomes the agreement control.
        Switch agreebtn = (Switch) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_switch", "id", m_MainAC.getPackageName()));
        CheckedTextView oldbtn = (CheckedTextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_checkedTextView", "id", m_MainAC.getPackageName()));
        oldbtn.setVisibility(View.GONE);
        agreebtn.setVisibility(View.VISIBLE);
        // The initial agreement state is the switch's default in the layout, so a layout that
        // pre-checks it lets login proceed without a tap.
        m_bisChecked = agreebtn.isChecked();
        // Clicks are disabled and onTouch consumes every event by returning true. The switch's own
        // touch and thumb-drag handling therefore never runs, and it flips once per gesture, when
        // the finger lifts.
        agreebtn.setClickable(false);
        agreebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    agreebtn.toggle();
                }
                return true;
            }
        });
        // Keeps m_bisChecked in step with each toggle, including the programmatic toggle() in the
        // touch listener.
        agreebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                m_bisChecked = agreebtn.isChecked();
            }
        });
        TextView terms_title_text = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("xlterm_title", "id", m_MainAC.getPackageName()));
        TextView agree_text = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_and", "id", m_MainAC.getPackageName()));
        TextView agree_left_paren = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_lp", "id", m_MainAC.getPackageName()));
        TextView agree_right_paren = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_rp", "id", m_MainAC.getPackageName()));
        // An empty string keeps the layout's colours. A value Color.parseColor rejects throws on
        // the first setTextColor, so all four keep their defaults. Example: "#FF0000" makes all
        // four red.
        String agree_str_color =  XlUtil.GetStringResourceByName(m_MainAC, "xl_startup_agree_color");
        if(!agree_str_color.isEmpty()) {
            try {
                terms_title_text.setTextColor(Color.parseColor(agree_str_color));
                agree_text.setTextColor(Color.parseColor(agree_str_color));
                agree_left_paren.setTextColor(Color.parseColor(agree_str_color));
                agree_right_paren.setTextColor(Color.parseColor(agree_str_color));
            }
            catch(Exception e){
                //parse color error. use default color directly.
            }
        }
        final TextView agreement_term = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_term", "id", m_MainAC.getPackageName()));
        // The terms and agreement links are not gated by the switch. Each opens its redirect page
        // in a web view and then closes this screen with finish().
        agreement_term.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("license"));
                finish();
            }
        });
        XlUtil.setBtnTouchEffect(agreement_term);
        final TextView agreement_regulation = (TextView) m_View.findViewById(m_MainAC.getResources().getIdentifier("x_startup_agreement_regulation", "id", m_MainAC.getPackageName()));
        agreement_regulation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("agreement"));
                finish();
            }
        });
        XlUtil.setBtnTouchEffect(agreement_regulation);

        // Same parsing rule as the agreement colour, applied to the two link texts.
        String terms_str_color =  XlUtil.GetStringResourceByName(m_MainAC, "xl_startup_terms_color");
        if(!terms_str_color.isEmpty()) {
            try {
                agreement_term.setTextColor(Color.parseColor(terms_str_color));
                agreement_regulation.setTextColor(Color.parseColor(terms_str_color));
            }
            catch(Exception e){
                //parse color error. use default color directly.
            }
        }

        // x_back is optional in the layout; when it is absent, this screen wires no back button.
        ImageButton back = (ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        if(back != null) {
            XlUtil.setBtnTouchEffect(back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through onBackPressed, so the button reports login_cancel exactly as
                    // the system back key does.
                    onBackPressed();
                }
            });
        }

        // Applied after all views are wired; XlUtil chooses the orientation.
        XlUtil.configRequestedOrientation(m_MainAC);

        Log.i(TAG,"create done");
    }

    public void onDestroy() {
    }

    /**
     * Static so the server callbacks, including the static SocialLoginProcess, can close the
     * screen. In fragment mode it closes the XlStartupFragment instance if there is one; otherwise
     * it finishes m_MainAC, which onCreate must have set.
     */
    public static void finish() {
        if(m_bIsFragment){
            if(XlStartupFragment.getInstance() != null){
                XlStartupFragment.getInstance().finish();
            }
        }
        else {
            m_MainAC.finish();
        }
    }

    public void onBackPressed() {
        Log.i(TAG,"onBackPressed");
        // Reports login_cancel to the account API instance, when one exists, before closing, so
        // the caller learns the user left without logging in.
        if (XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
        }
        finish();
    }

    /** Call by Fragment **/
    public void onRequestPermissionsResult(
            int requestCode, String permissions[], int[] grantResults) {
        // Permission results are handed to XlUtil unchanged.
        XlUtil.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    final int SCROLL_MAX_HEIGHT = 163;
    /**
     * Returns true at once when the agreement is on. Otherwise it shows the agreement tip in a
     * TipDialog-styled x_dialog and returns false without waiting for it. The user must turn the
     * switch on and tap the button again.
     */
    boolean OnToggleAgreementCheck(){
        if(m_bisChecked)
            return true;
        int nResID = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
        final Dialog dg = new Dialog(m_MainAC, nResID);
        dg.setCanceledOnTouchOutside(false); //點到對話框之外不去掉對話框
        int nDialogResID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
        // The dialog content is inflated by resource name, so the host app must provide the
        // x_dialog layout and the x_dialog_msg and x_dialog_okbtn ids.
        dg.setContentView(m_MainAC.getLayoutInflater().inflate(nDialogResID, null));

        TextView textView = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
        textView.setText( m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_startup_agreement_tip")));

        Button btn = (Button) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
        btn.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok")));
        XlUtil.setBtnTouchEffect(btn);
        // OK only dismisses the dialog; it neither toggles the agreement nor retries the action.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dg.dismiss();
            }
        });

        dg.show();
        return false;
    }

    String[] RequirePermissionList = new String[]{
    };

    /**
     * Checks for the Facebook app by asking PackageManager for its application info;
     * NameNotFoundException means it is not installed. Flag 0 requests no extra info.
     */
    boolean checkFBAppInstall(){
        boolean bIsInstalled = false;
        try{
            m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            bIsInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            bIsInstalled = false;
        }
        return bIsInstalled;
    }

    /**
     * Shows a title and message about the Facebook app in the shared x_dialog layout. Tapping
     * outside does not dismiss it.
     */
    void showFBAppInstallMsgDialog(){
        int nResID = XlUtil.GetResourseIdByName(m_MainAC, "style", "TipDialog");
        final Dialog dg = new Dialog(m_MainAC, nResID);
        dg.setCanceledOnTouchOutside(false);
        int nDialogResID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_dialog");
        dg.setContentView(m_MainAC.getLayoutInflater().inflate(nDialogResID, null));


        TextView textView = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_title"));
        textView.setText( m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_title")));

        textView = (TextView) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_msg"));
        textView.setText( m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_msg")));


        Button btn = (Button) dg.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_okbtn"));
        btn.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok")));
        XlUtil.setBtnTouchEffect(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dg.dismiss();
                // OK dismisses the dialog and then calls m_FacebookHandler.Login(), so login still
                // proceeds after the message.
                m_FacebookHandler.Login();
            }
        });
        dg.show();
    }

    /** Call by Activity **/
    public void onPause() {
        // Lifecycle codes go to the account API only in Activity mode and only when an instance
        // exists. In fragment mode this method and the three below do nothing.
        if(!m_bIsFragment && XlAccountAPI.m_Inst != null){
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
        }
    }

    public void onResume() {
        if(!m_bIsFragment && XlAccountAPI.m_Inst != null){
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
        }
    }

    public void onStop(){
        if(!m_bIsFragment && XlAccountAPI.m_Inst != null){
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(6);
        }
    }

    public void onStart() {
        if(!m_bIsFragment && XlAccountAPI.m_Inst != null){
            XlAccountAPI.m_Inst.notifyOnLifeCycleListener(2);
        }
    }

    /**
     * Posts the Google ID and token to the account server. Unlike the other providers, it builds a
     * separate POST body with MakeURLContent, sends it to GetAPIUrl through a Java_Post task, and
     * passes "2" for argument 20.
     */
    void GoogleLogin() {
        // Only whether a token exists is logged, never the token itself.
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "Google Token received=" + (m_GooglePlusHandler.m_GoogleToken != null));

        // 取得PostData
        int nMethodID = 4;
        String kUrl = XlAccountAPI.GetAPIUrl();
        Log.i(TAG, "GoogleLogin url: " + kUrl);
        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, 4, "google");
        XlAccountAPI.MakeArg(args, 5, m_GooglePlusHandler.m_GoogleID);
        XlAccountAPI.MakeArg(args, 6, m_GooglePlusHandler.m_GoogleToken);
        XlAccountAPI.MakeArg(args, 20, "2"); // 0 to unset value , 2 to disable, 1 to enable

        String kPostData = XlAccountAPI.MakeURLContent(nMethodID, args);
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, kPostData);

        // The trace key must match the stop call in onCompleted; kMethod[nMethodID] and kMethod[4]
        // are the same entry because nMethodID is 4.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[nMethodID] + "_google", null);

        //Post Login
        XlWebDataAsynTask WebDataAsynTask = new XlWebDataAsynTask(m_MainAC, XlWebDataAsynTask.eMethodType.Java_Post, true);
        WebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            // Runs when the request finishes. result may be null or empty, in which case err stays
            // "-1" and json stays null for the error dialog.
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[4] + "_google");

                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result:" + result);
                boolean CONNECT_SUCCESS = false;
                JSONObject json = null;
                String err = "-1";
                if (result != null && result.length() != 0) {
                    try {
                        json = new JSONObject(result);
                        err = (String) json.getString("status");
                        // Only status "1" counts as success; any other status string is passed on
                        // as err to the error dialog.
                        if (err.equals("1")) {
                            CONNECT_SUCCESS = true;
                            // data arrives as a JSON string inside the response and is parsed a
                            // second time. Each getString or getInt throws if its key is missing,
                            // and the catch below treats that as failure.
                            JSONObject data_obj = new JSONObject(json.getString("data"));
                            // The saves are not one step. If a later key is missing, the fields
                            // already saved stay saved, yet CONNECT_SUCCESS is reset to false by
                            // the catch.
                            XlAccountAPI.SaveUserID(data_obj.getString("id"));
                            XlAccountAPI.SaveUserName(data_obj.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(data_obj.getString("password"));
                            XlAccountAPI.SetToken(data_obj.getString("token"));
                            XlAccountAPI.SetShowAgeList(data_obj.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data_obj.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data_obj.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data_obj.getJSONArray("iap_list"));
                            // Status 2 is stored for provider logins; the quick-account path in
                            // FastinAccount stores 1.
                            XlAccountAPI.SetLoginStatus(2);
                            XlHttpLog.XlEvent_AccountMakeOk("google");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("google");
                            JFBAppEvent.FBEventAccountMakeOk("google");
                            Firebase.EventAccountMakeOk("google");
                            int first = data_obj.getInt("isfirst");
                            // When isfirst is 1, the register listener is told the provider name,
                            // before the login listener below is notified.
                            if (first == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("google");
                            }
                        }

                    } catch (Exception e) {
                        //Invalid Json
                        CONNECT_SUCCESS = false;
                        e.printStackTrace();
                    }
                }


                // Success also needs the account API instance; without m_Inst nothing is notified
                // and the screen stays open.
                if (CONNECT_SUCCESS) {
                    // Success
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                        finish();
                    }

                } else {
                    //Google SignOut
                    if (m_GooglePlusHandler != null) {
                        // On failure the Google session is signed out again before the error
                        // dialog is shown.
                        m_GooglePlusHandler.googleSignOut();
                    }

                    // Gets the status string (or "-1") and the parsed response, which is null when
                    // the body was empty or not JSON.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, err, json);
                }
            }
        });
        // The Google task gets the URL and the POST body as two arguments; the other providers
        // pass a single URL.
        WebDataAsynTask.execute(kUrl, kPostData);
        //Post Login

    }

    /**
     * Sends the Facebook ID and token to the account server inside a URL built by MakeURL, with
     * "1" for argument 20. The response is handled as in GoogleLogin, except that no provider
     * sign-out follows a failure.
     */
    void facebookLogin() {
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "FBID=" + m_FacebookHandler.m_FBID);
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "FBToken received=" + (m_FacebookHandler.m_FBToken != null));

        // 取得PostData
        int nMethodID = 4;
        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, 4, "facebook");
        XlAccountAPI.MakeArg(args, 5, m_FacebookHandler.m_FBID);
        XlAccountAPI.MakeArg(args, 6, m_FacebookHandler.m_FBToken);
        XlAccountAPI.MakeArg(args, 20, "1"); // 0 to unset value , 2 to disable, 1 to enable
        String kUrl = XlAccountAPI.MakeURL(nMethodID, args);
        if (XlUtil.DEBUG_LOG) Log.i(TAG, kUrl);

        Firebase.performanceTraceStart(XlAccountAPI.kMethod[4] + "_facebook", null);

        //Post Login
        XlWebDataAsynTask WebDataAsynTask = new XlWebDataAsynTask(m_MainAC);
        WebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[4] + "_facebook");

                if (XlUtil.DEBUG_LOG) Log.i(TAG, result);
                boolean CONNECT_SUCCESS = false;
                JSONObject json = null;
                String err = "-1";
                if (result != null && result.length() != 0) {
                    try {
                        json = new JSONObject(result);
                        err = (String) json.getString("status");
                        if (err.equals("1")) {
                            CONNECT_SUCCESS = true;

                            JSONObject data_obj = new JSONObject(json.getString("data"));
                            XlAccountAPI.SaveUserID(data_obj.getString("id"));
                            XlAccountAPI.SaveUserName(data_obj.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(data_obj.getString("password"));
                            XlAccountAPI.SetToken(data_obj.getString("token"));
                            XlAccountAPI.SetShowAgeList(data_obj.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data_obj.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data_obj.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data_obj.getJSONArray("iap_list"));
                            // Status 2 and the "facebook" tag on all four success events mark this
                            // as a Facebook login.
                            XlAccountAPI.SetLoginStatus(2);
                            XlHttpLog.XlEvent_AccountMakeOk("facebook");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
                            JFBAppEvent.FBEventAccountMakeOk("facebook");
                            Firebase.EventAccountMakeOk("facebook");
                            int first = data_obj.getInt("isfirst");
                            if (first == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("facebook");
                            }
                        }

                    } catch (Exception e) {
                        //Invalid Json
                        CONNECT_SUCCESS = false;
                        e.printStackTrace();
                    }
                }


                if (CONNECT_SUCCESS) {
                    // Success
                    if (XlAccountAPI.m_Inst != null) {
                        // The screen closes only after the login listener has been told of
                        // success.
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                        finish();
                    }
                } else {
                    // Falied
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, err, json);
                }
            }
        });
        WebDataAsynTask.execute(kUrl);
        //Post Login

    }

    /**
     * Sends the token and secret from the TwitterSDK success event as arguments 5 and 6. Argument
     * 20 depends on which Twitter login route was used.
     */
    void TwitterLoginAPI(String token, String Secret) {
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "Twitter Token received = " + (token != null));
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "Twitter Secret received = " + (Secret != null));

        // 取得PostData
        int nMethodID = 4;
        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, 4, "twitter");
        XlAccountAPI.MakeArg(args, 5, token);
        XlAccountAPI.MakeArg(args, 6, Secret);
        // Example: m_nTwitterLoginType 0 (the LoginV2 route) sends "2"; 1 or 2 send "1".
        if (XlAccountAPI.m_nTwitterLoginType == 0) {
            XlAccountAPI.MakeArg(args, 20, "2"); // 0 to unset value , 2 to disable, 1 to enable
        } else {
            XlAccountAPI.MakeArg(args, 20, "1"); // 0 to unset value , 2 to disable, 1 to enable
        }
        String kUrl = XlAccountAPI.MakeURL(nMethodID, args);
        if (XlUtil.DEBUG_LOG) Log.i(TAG, kUrl);

        Firebase.performanceTraceStart(XlAccountAPI.kMethod[4] + "_twitter", null);

        //Post Login
        XlWebDataAsynTask WebDataAsynTask = new XlWebDataAsynTask(m_MainAC);
        WebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[4] + "_twitter");

                if (XlUtil.DEBUG_LOG) Log.i(TAG, result);
                boolean CONNECT_SUCCESS = false;
                JSONObject json = null;
                String err = "-1";
                if (result != null && result.length() != 0) {
                    try {
                        json = new JSONObject(result);
                        err = (String) json.getString("status");
                        if (err.equals("1")) {
                            CONNECT_SUCCESS = true;
                            JSONObject data_obj = new JSONObject(json.getString("data"));
                            XlAccountAPI.SaveUserID(data_obj.getString("id"));
                            XlAccountAPI.SaveUserName(data_obj.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(data_obj.getString("password"));
                            XlAccountAPI.SetToken(data_obj.getString("token"));
                            XlAccountAPI.SetShowAgeList(data_obj.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data_obj.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data_obj.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data_obj.getJSONArray("iap_list"));
                            // Success is handled as in facebookLogin, with "twitter" as the tag
                            // for events and the register notification.
                            XlAccountAPI.SetLoginStatus(2);
                            XlHttpLog.XlEvent_AccountMakeOk("twitter");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
                            JFBAppEvent.FBEventAccountMakeOk("twitter");
                            Firebase.EventAccountMakeOk("twitter");
                            int first = data_obj.getInt("isfirst");
                            if (first == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("twitter");
                            }
                        }

                    } catch (Exception e) {
                        //Invalid Json
                        CONNECT_SUCCESS = false;
                        e.printStackTrace();
                    }
                }


                if (CONNECT_SUCCESS) {
                    // Success
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                        finish();
                    }
                } else {
                    // Falied
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, err, json);
                }
            }
        });
        WebDataAsynTask.execute(kUrl);
        //Post Login

    }

    /**
     * Reads the user ID and the URL-encoded access token from the Line SDK at call time. It relies
     * on the SDK holding a completed login when the LineLoginSuccess event fires.
     */
    void LineLoginAPI() {
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "Line UserId = " + m_Line.getUserId());
        if (XlUtil.DEBUG_LOG) Log.i(TAG, "Line AccessToken received = " + (m_Line.getAccessTokenWithURLEncode() != null));

        // 取得PostData
        int nMethodID = 4;
        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, 4, "line");
        XlAccountAPI.MakeArg(args, 5, m_Line.getUserId());
        // The token is taken already URL-encoded from the SDK, as it is placed straight into the
        // URL built below.
        XlAccountAPI.MakeArg(args, 6, m_Line.getAccessTokenWithURLEncode());
        XlAccountAPI.MakeArg(args, 20, "1"); // 0 to unset value , 2 to disable, 1 to enable
        String kUrl = XlAccountAPI.MakeURL(nMethodID, args);
        if (XlUtil.DEBUG_LOG) Log.i(TAG, kUrl);

        Firebase.performanceTraceStart(XlAccountAPI.kMethod[4] + "_line", null);

        //Post Login
        XlWebDataAsynTask WebDataAsynTask = new XlWebDataAsynTask(m_MainAC);
        WebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[4] + "_line");

                if (XlUtil.DEBUG_LOG) Log.i(TAG, result);
                boolean CONNECT_SUCCESS = false;
                JSONObject json = null;
                String err = "-1";
                if (result != null && result.length() != 0) {
                    try {
                        json = new JSONObject(result);
                        err = (String) json.getString("status");
                        if (err.equals("1")) {
                            CONNECT_SUCCESS = true;

                            JSONObject data_obj = new JSONObject(json.getString("data"));
                            XlAccountAPI.SaveUserID(data_obj.getString("id"));
                            XlAccountAPI.SaveUserName(data_obj.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(data_obj.getString("password"));
                            XlAccountAPI.SetToken(data_obj.getString("token"));
                            XlAccountAPI.SetShowAgeList(data_obj.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data_obj.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data_obj.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data_obj.getJSONArray("iap_list"));
                            // Success is handled as in facebookLogin, with "line" as the tag.
                            XlAccountAPI.SetLoginStatus(2);
                            XlHttpLog.XlEvent_AccountMakeOk("line");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("line");
                            JFBAppEvent.FBEventAccountMakeOk("line");
                            Firebase.EventAccountMakeOk("line");
                            int first = data_obj.getInt("isfirst");
                            if (first == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("line");
                            }
                        }

                    } catch (Exception e) {
                        //Invalid Json
                        CONNECT_SUCCESS = false;
                        e.printStackTrace();
                    }
                }


                if (CONNECT_SUCCESS) {
                    // Success
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                        finish();
                    }
                } else {
                    // Falied
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, err, json);
                }
            }
        });
        WebDataAsynTask.execute(kUrl);
        //Post Login

    }


    /** Call by Activity **/
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is forwarded to whichever of the Facebook, Twitter and Line helpers exist,
        // whatever the request code, so each SDK can handle its own.
        Log.i(TAG, "onActivityResult! RequestCode: " + requestCode + " ResultCode: " + resultCode);
        if(m_FacebookHandler != null)
            m_FacebookHandler.onActivityResult(requestCode, resultCode, data);
        if(m_Twitter != null)
            m_Twitter.onActivityResult(requestCode,resultCode,data);
        if(m_Line != null)
            m_Line.onActivityResult(requestCode,resultCode,data);
        // For the listed request codes, RESULT_OK from a child screen closes this startup screen;
        // other codes or result values leave it open.
        switch (requestCode)
        {
            case RequestCodes.LOGIN_REQUEST_CODE:
            case RequestCodes.CREATE_REQUEST_CODE:
            case RequestCodes.RESULT_REQUEST_CODE:
            case RequestCodes.FASTIN_REQUEST_CODE:
            case RequestCodes.LINK_REQUEST_CODE:
            case RequestCodes.LOGINED_REQUEST_CODE:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    finish();
                }
            }
        }
    }

    /** Call by Fragment ||  Activity**/
    public void FastinAccount(final Activity _ac) {
        // The whole setup is inside try/catch, so a failure while building the URL or starting the
        // task is only printed and no request is sent.
        try {
            // 取得PostData
            int nMethodID = 1;
            HashMap<String, String> args = new HashMap<String, String>();
            // Method 1 takes no arguments, so MakeURL gets an empty map.
            String kUrl = XlAccountAPI.MakeURL(nMethodID, args);
            if (XlUtil.DEBUG_LOG)
                Log.i(TAG, kUrl);

            Firebase.performanceTraceStart(XlAccountAPI.kMethod[nMethodID], null);

            //Post Login
            XlWebDataAsynTask WebDataAsynTask = new XlWebDataAsynTask(_ac);
            WebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                public void onCompleted(String result) {
                    // The trace key is kMethod[1] with no provider suffix, matching the start call
                    // above.
                    Firebase.performanceTraceStop(XlAccountAPI.kMethod[1]);

                    if (XlUtil.DEBUG_LOG)
                        Log.i(TAG, result);
                    boolean CONNECT_SUCCESS = false;
                    JSONObject json = null;
                    String err = "-1";
                    if (result != null && result.length() != 0) {
                        try {
                            json = new JSONObject(result);
                            err = (String) json.getString("status");
                            if (err.equals("1")) {
                                CONNECT_SUCCESS = true;
                                JSONObject data_obj = new JSONObject(json.getString("data"));
                                XlAccountAPI.SaveUserID(data_obj.getString("id"));
                                XlAccountAPI.SaveUserName(data_obj.getString("account_name"));
                                XlAccountAPI.SaveUserPassword(data_obj.getString("password"));
                                XlAccountAPI.SetToken(data_obj.getString("token"));
                                XlAccountAPI.SetShowAgeList(data_obj.getString("age_list"));
                                XlAccountAPI.SetDefaultServer(data_obj.getString("default_server"));
                                XlAccountAPI.SetRetvarJSON(data_obj.getString("retvar"));
                                XlAccountAPI.setIAPStoreList(data_obj.getJSONArray("iap_list"));
                                // Stores login status 1, where the provider logins store 2.
                                XlAccountAPI.SetLoginStatus(1);
                                XlHttpLog.XlEvent_AccountMakeOk("fast");
                                AppsFlyer.AppsFlyerEventAccountMakeOk("fast");
                                JFBAppEvent.FBEventAccountMakeOk("fast");
                                Firebase.EventAccountMakeOk("fast");
                                // On success the register listener is told "fast" every time; this
                                // path has no isfirst check.
                                if (XlAccountAPI.m_Inst != null) {
                                    XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("fast");
                                }
                            }

                        } catch (Exception e) {
                            //Invalid Json
                            CONNECT_SUCCESS = false;
                            e.printStackTrace();
                        }
                    }

                    // As in the provider logins, the screen closes only when m_Inst exists.
                    if (CONNECT_SUCCESS) {
                        // Success
                        if (XlAccountAPI.m_Inst != null) {
                            XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                            finish();
                        }
                    } else {
                        // Falied
                        XlAccountAPI.showAPIConnectionErrDialog(_ac, err, json);
                    }
                }
            });
            WebDataAsynTask.execute(kUrl);
            //Post Login
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * In fragment mode this screen is closed first, then the create screen is shown as a fragment:
     * the androidx variant when the host is an AppCompatActivity. In Activity mode
     * XlCreateActivity starts with CREATE_REQUEST_CODE, so its RESULT_OK closes this screen
     * through onActivityResult.
     */
    void toRegisterView(){
        if(m_bIsFragment){
            finish();
            if(XlAccountAPI.m_bIsAppCompatActivity) {
                XlCreateAndroidxFragment.instanceView(m_MainAC, "");
            }
            else{
                XlCreateFragment.instanceView(m_MainAC, "");
            }
        }
        else {
            final Intent intent = new Intent(m_MainAC.getApplicationContext(), XlCreateActivity.class);
            m_MainAC.startActivityForResult(intent, RequestCodes.CREATE_REQUEST_CODE);
        }
    }

    /**
     * Works like toRegisterView, but there is a single login fragment class, and the Activity path
     * passes the literal request code 6002.
     */
    void toLoginView(){
        if(m_bIsFragment){
            finish();
            XlLoginFragment.instanceView(m_MainAC, "");
        }
        else {
            final Intent intent = new Intent(m_MainAC.getApplicationContext(), XlLoginActivity.class);
            m_MainAC.startActivityForResult(intent, 6002);
        }
    }




    //////////////////////////////////////////////////////////////
    //Apple Login
    void AppleLogin(){
        // Only opens the login_apple_1 redirect page in a web view of type LOGIN; this method
        // handles no result itself.
        XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_apple_1"), XlWebViewImp.EUITYPE.LOGIN);
    }

    /**
     * Static server login for credentials that arrive from outside this screen. _kPlatform is sent
     * as argument 4 and also labels the trace, the analytics events and the register notification.
     */
    static void SocialLoginProcess(final String _kPlatform,
                                   String token,
                                   String Secret,
                                   String idata,
                                   String iv)
    {
        // Returns without doing anything when onCreate has never stored a host Activity, because
        // the task and the error dialog need it.
        if(m_MainAC == null) return;

        // 取得PostData
        int nMethodID = 4;
        HashMap<String, String> args = new HashMap<String, String>();
        XlAccountAPI.MakeArg(args, 4, _kPlatform);
        XlAccountAPI.MakeArg(args, 5, token);
        XlAccountAPI.MakeArg(args, 6, Secret);
        XlAccountAPI.MakeArg(args, 20, "1"); // 0 to unset value , 2 to disable, 1 to enable
        // idata and iv are sent as arguments 21 and 28, alongside the token and secret.
        XlAccountAPI.MakeArg(args, 21, idata); // for apple
        XlAccountAPI.MakeArg(args, 28, iv); // for apple
        String kUrl = XlAccountAPI.MakeURL(nMethodID, args);
        if (XlUtil.DEBUG_LOG) Log.i(TAG, kUrl);
        // Example: _kPlatform "apple" gives the trace key kMethod[4] + "_apple", and the stop call
        // in onCompleted rebuilds the same key.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[4] + "_" + _kPlatform, null);

        //Post Login
        XlWebDataAsynTask WebDataAsynTask = new XlWebDataAsynTask(m_MainAC);
        WebDataAsynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[4] + "_" + _kPlatform);

                if (XlUtil.DEBUG_LOG) Log.i(TAG, result);
                boolean CONNECT_SUCCESS = false;
                JSONObject json = null;
                String err = "-1";
                if (result != null && result.length() != 0) {
                    try {
                        json = new JSONObject(result);
                        err = (String) json.getString("status");
                        if (err.equals("1")) {
                            CONNECT_SUCCESS = true;

                            JSONObject data_obj = new JSONObject(json.getString("data"));
                            XlAccountAPI.SaveUserID(data_obj.getString("id"));
                            XlAccountAPI.SaveUserName(data_obj.getString("account_name"));
                            XlAccountAPI.SaveUserPassword(data_obj.getString("password"));
                            XlAccountAPI.SetToken(data_obj.getString("token"));
                            XlAccountAPI.SetShowAgeList(data_obj.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(data_obj.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(data_obj.getString("retvar"));
                            XlAccountAPI.setIAPStoreList(data_obj.getJSONArray("iap_list"));
                            // Stores status 2, as the instance-based provider logins do.
                            XlAccountAPI.SetLoginStatus(2);
                            XlHttpLog.XlEvent_AccountMakeOk(_kPlatform);
                            AppsFlyer.AppsFlyerEventAccountMakeOk(_kPlatform);
                            JFBAppEvent.FBEventAccountMakeOk(_kPlatform);
                            Firebase.EventAccountMakeOk(_kPlatform);
                            int first = data_obj.getInt("isfirst");
                            if (first == 1 && XlAccountAPI.m_Inst != null) {
                                XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(_kPlatform);
                            }
                        }

                    } catch (Exception e) {
                        //Invalid Json
                        CONNECT_SUCCESS = false;
                        e.printStackTrace();
                    }
                }

                if (CONNECT_SUCCESS) {
                    if (XlAccountAPI.m_Inst != null) {
                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                        // Calls the static finish(), so the screen closes according to
                        // m_bIsFragment without needing an XlStartupImp instance.
                        finish();
                    }
                } else {
                    // Uses the static host Activity for the error dialog, the one the null check
                    // above required.
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, err, json);
                }
            }
        });
        WebDataAsynTask.execute(kUrl);
        //Post Login

    }
}
