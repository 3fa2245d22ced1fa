/*
 * Runs a screen that lets a signed-in user link their current account to a new username and
 * password, or to a Facebook, Google, Twitter, Line or Apple identity. onCreate stores the
 * activity in a static field and inflates the layout, and it must run before onViewCreated, which
 * looks up every widget through m_View, applies the hide rules and wires the buttons. Each link
 * path builds an argument map from the current user id and password, posts it to
 * XlAccountAPI.GetAPIUrl() through XlWebDataAsynTask, and on status "1" stores the returned
 * account fields back into XlAccountAPI. After a link succeeds, tapping OK on the dialog notifies
 * the login listener and calls the static finish(). The static m_MainAC and m_bIsFragment let
 * finish() and SocialLinkProcess work without an instance.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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

/**
 * Public methods mirror Activity callbacks (create, pause, resume, back, activity and permission
 * results), so a hosting activity or fragment can pass its own callbacks straight through to this
 * object.
 */
public class XlLinkImp {
	static final String TAG = "XlLinkImp";
	/**
	 * Static so that finish() and SocialLinkProcess can reach it; each onCreate call replaces it.
	 * Until onCreate has run, SocialLinkProcess returns without doing anything.
	 */
	static Activity m_MainAC;
	/**
	 * Root of the inflated layout, set in onCreate; every findViewById in this class goes through
	 * it.
	 */
	View m_View;
	/**
	 * Set from the username box on every Link tap, even one that fails validation; only the
	 * success callback of LinkAccount reads it, passing it to XlUtil.SavePassword.
	 */
	String mLinkAccount = "";
	String mLinkPassword = "";
	/**
	 * Written by onViewCreated. It decides whether finish() closes the fragment or the activity,
	 * whether onBackPressed opens the logined view, and whether onPause and onResume send
	 * lifecycle notifications.
	 */
	static boolean m_bIsFragment = false;
	
	FacebookHandler m_FacebookHandler;
	GooglePlusHandler m_GooglePlusHandler;
	TwitterSDK m_Twitter;
	LineSDK m_Line;
	
	String[] RequirePermissionList = new String[]{};
	/**
	 * Holds the username and password form. In every path in this class, showing this layout hides
	 * m_Sociallayout and the other way round.
	 */
	LinearLayout m_Fastlayout;
	LinearLayout m_Sociallayout;
	/**
	 * True while the form was opened with the create button. onBackPressed reads it to return to
	 * the social layout instead of leaving the screen.
	 */
	boolean m_bIsCreateView;
    /**
     * Resets the create-view flag, keeps the screen on, turns off font scaling, and inflates the
     * x_link_account layout, which is looked up by name. It returns the view for the host to
     * attach; widgets get no listeners until onViewCreated is called.
     */
    public View onCreate(Activity _AC, Bundle savedInstanceState) {
		//设置为不休眠
		Log.i(TAG, "onCreate");
		m_bIsCreateView = false;
		m_MainAC =_AC;
		_AC.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//添加flag到当前的页面
		
		XlUtil.DisableFontScale(m_MainAC);

        //取得此layout必須擁有的component id 
		int layoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_link_account");

        // A null root with attachToRoot false gives a detached view, and the layout_ attributes on
        // the root are not turned into layout params; the host applies its own when it attaches
        // the view.
        m_View = m_MainAC.getLayoutInflater().inflate( layoutID, null, false);
          
        return m_View;
	}


    /**
     * Must run after onCreate, because it uses m_View and m_MainAC. The argument is stored in the
     * static m_bIsFragment, so the latest call decides how finish() behaves.
     */
    public void onViewCreated(boolean _bIsFragment){
    	m_bIsFragment = _bIsFragment;

        // As a fragment the screen sits over the host, so the root loses its background and
        // consumes every touch. Returning true stops touches reaching the views underneath, and
        // any tap on empty space closes the soft keyboard.
        if( m_bIsFragment ){
        	LinearLayout layout = (LinearLayout)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_la_rootview"));
            layout.setBackground(null);
            layout.setClickable(true);
            layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                	XlUtil.hideSoftKeyboard(m_MainAC, m_View);
                    return true;
                }
            });
        }

        TextView txtid = (TextView)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_link_id"));
        // The x_hello_msg string resource is used as a format string, with the current user id as
        // its argument.
        txtid.setText(m_MainAC.getString(XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "x_hello_msg"), XlAccountAPI.GetUserID()));

		// An empty resource keeps the colour from the layout. A value Color.parseColor rejects
		// throws inside the try and is dropped, so the layout colour stays as well.
		String color = XlUtil.GetStringResourceByName(m_MainAC, "xl_link_id_color");
		if( !color.isEmpty() ){
			try {
				txtid.setTextColor(Color.parseColor(color));
			}catch (Exception e){}
		}

    	EditText edtacc = (EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"));
		// These filters limit what can be typed; LinkAccount still checks lengths again when the
		// form is submitted.
		edtacc.setFilters(XlUtil.GetAccountInputFilter());
    	EditText edtpw   =  (EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password"));
		edtpw.setFilters(XlUtil.GetPasswordInputFilter());
		EditText edtpwc =  (EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm"));
		edtpwc.setFilters(XlUtil.GetPasswordInputFilter());

		// One parse failure skips the remaining setHintTextColor calls, because all three share a
		// single try.
		color = XlUtil.GetStringResourceByName(m_MainAC, "xl_input_hint_color");
		if( !color.isEmpty() ){
			try {
				edtacc.setHintTextColor(Color.parseColor(color));
				edtpw.setHintTextColor(Color.parseColor(color));
				edtpwc.setHintTextColor(Color.parseColor(color));
			}catch (Exception e){}
		}

        // Wires the Link button of the form; the other buttons are wired further down in this
        // method.
        ClickListener();

		int resId;

		m_Fastlayout = (LinearLayout)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfastinlinklayout"));
		m_Sociallayout =(LinearLayout)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlsociallinklayout"));
		// Default state: form shown, social buttons hidden.
		m_Fastlayout.setVisibility(View.VISIBLE);
		m_Sociallayout.setVisibility(View.GONE);

        // The resource must hold an integer string. Example: "1" swaps to the social layout; "0",
        // or no such resource (resId 0), keeps the form.
        resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_binding");
		if( resId != 0 ) {
			int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
			Log.i(TAG, "xlhide_fast_binding " + hide);
			if (hide == 1) {
				m_Fastlayout.setVisibility(View.GONE);
				m_Sociallayout.setVisibility(View.VISIBLE);
			}
		}

		// Every button below follows the same rule. A value of 2 in the matching XlAccountAPI
		// field hides the button outright; 0 defers to an xlhide_* string resource, where "1"
		// hides it; any other value leaves it visible. Example: m_facebook == 1 shows the Facebook
		// button even if xlhide_fb_login is "1".
		if( XlAccountAPI.m_xplus == 2 ){
			Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlcreate"));
			b.setVisibility(View.GONE);
			Log.i(TAG, "xlhide_register_login v2url disable");
		}else if( XlAccountAPI.m_xplus == 0 ) {
			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_register_login");
			if (resId != 0) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.i(TAG, "xlhide_register_login " + hide);
				if (hide == 1) {
					Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlcreate"));
					b.setVisibility(View.GONE);
				}
			}
		}

		// Facebook button, following the rule described for the create button above.
		if( XlAccountAPI.m_facebook == 2 ){
			Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink"));
			b.setVisibility(View.GONE);
		}else if( XlAccountAPI.m_facebook == 0 ) {
			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fb_login");
			if (resId != 0) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.i(TAG, "xlhide_fb_login " + hide);
				if (hide == 1) {
					Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink"));
					b.setVisibility(View.GONE);
				}
			}
		}

		// Google button, same rule.
		if( XlAccountAPI.m_google == 2 ){
			Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink"));
			b.setVisibility(View.GONE);
		}else if( XlAccountAPI.m_google == 0 ) {
			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_gp_login");
			if (resId != 0) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.i(TAG, "xlhide_gp_login " + hide);
				if (hide == 1) {
					Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink"));
					b.setVisibility(View.GONE);
				}
			}
		}

		// Twitter button, same rule.
		if( XlAccountAPI.m_twitter == 2 ){
			Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink"));
			b.setVisibility(View.GONE);
		}else if( XlAccountAPI.m_twitter == 0 ) {
			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_twitter_login");
			if (resId != 0) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.i(TAG, "xlhide_twitter_login " + hide);
				if (hide == 1) {
					Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink"));
					b.setVisibility(View.GONE);
				}
			}
		}

		// Line button, same rule; this branch logs at debug level rather than info.
		if( XlAccountAPI.m_line == 2 ){
			Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink"));
			b.setVisibility(View.GONE);
		}else if( XlAccountAPI.m_line == 0 ) {
			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_line_login");
			if (resId != 0) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.d(TAG, "xlhide_line_login " + hide);
				if (hide == 1) {
					Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink"));
					b.setVisibility(View.GONE);
				}
			}
		}

		// Apple button, same rule.
		if( XlAccountAPI.m_apple == 2 ){
			Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink"));
			b.setVisibility(View.GONE);
		}else if( XlAccountAPI.m_apple == 0 ) {
			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_apple_login");
			if (resId != 0) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.i(TAG, "xlhide_apple_login " + hide);
				if (hide == 1) {
					Button b = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink"));
					b.setVisibility(View.GONE);
				}
			}
		}

        { // Facebook
            // getInstance hands back the handler for this activity, and the Facebook button is
            // stored on it. A tap logs one attempt event to each of four trackers, then starts the
            // SDK login. The result comes back later through the "FBLogin" event below.
            m_FacebookHandler = FacebookHandler.getInstance(m_MainAC);
            int resID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlfblink");
            m_FacebookHandler.m_FBLoginBtn = (Button) m_View.findViewById(resID);
            m_FacebookHandler.m_FBLoginBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    JFBAppEvent.FBEventAccountMakeTry("facebook"); // FB Event
                    AppsFlyer.AppsFlyerEventAccountMakeTry("facebook"); // AppsFlyer Event
					XlHttpLog.XlEvent_AccountMakeTry("facebook");
					Firebase.EventAccountMakeTry("facebook"); // Firbase Event

                    m_FacebookHandler.Login();
                }
            });

			XlUtil.setBtnTouchEffect(m_FacebookHandler.m_FBLoginBtn);

            // facebookLoginLink reads m_FBID and m_FBToken from the handler itself, so it depends
            // on the handler having filled them before it fires "FBLogin". Any other action name
            // is ignored.
            m_FacebookHandler.setOnEventListener(new FacebookHandler.OnEventListener() {
                @Override
                public void onEventCall(String action, Object... args) {
                    if (action.contentEquals("FBLogin")) {
                        facebookLoginLink();
                    }
                }
            });
        }

		{ //Google

			// Same structure as the Facebook block. The token listener is the hand-off point from
			// the Google sign-in flow to the server link request.
			m_GooglePlusHandler = GooglePlusHandler.getInstance(m_MainAC);
			int resID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xlgplink");
			m_GooglePlusHandler.mSignInButton = (Button) m_View.findViewById(resID);
			m_GooglePlusHandler.mSignInButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					JFBAppEvent.FBEventAccountMakeTry("google"); // FB Event
					AppsFlyer.AppsFlyerEventAccountMakeTry("google"); // AppsFlyer Event
					XlHttpLog.XlEvent_AccountMakeTry("google");
					Firebase.EventAccountMakeTry("google"); // Firbase Event

					m_GooglePlusHandler.googleSignInApi();
				}
			});

			XlUtil.setBtnTouchEffect(m_GooglePlusHandler.mSignInButton);

			m_GooglePlusHandler.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
				@Override
				public void onCompleted(final String idToken) {
					m_GooglePlusHandler.googleSignOut(); //先登出google 避免被登入过,下次仍会连续登入同一个帐号
					// GoogleLoginLink reads m_GoogleID and m_GoogleToken from the handler fields,
					// not from the idToken argument.
					GoogleLoginLink();
				}
			});
		}

		{  //Twitter
			m_Twitter = TwitterSDK.getInstance(m_MainAC);
			int resID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xltwitterlink");
			m_Twitter.m_TwitterButton = (Button) m_View.findViewById(resID);
			m_Twitter.m_TwitterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					JFBAppEvent.FBEventAccountMakeTry("twitter"); // FB Event
					AppsFlyer.AppsFlyerEventAccountMakeTry("twitter"); // AppsFlyer Event
					XlHttpLog.XlEvent_AccountMakeTry("twitter");
					Firebase.EventAccountMakeTry("twitter"); // Firbase Event

					// The login type picks the flow: 0 calls LoginV2, 1 calls Login, and 2 opens
					// the redirect web page in LINK mode. Any other value only logs the four
					// attempt events. TwitterLoginLinkAPI later sends "2" for type 0 and "1" for
					// all others.
					if( XlAccountAPI.m_nTwitterLoginType == 0 ){
						m_Twitter.LoginV2();
					}else if( XlAccountAPI.m_nTwitterLoginType == 1 ) {
                        m_Twitter.Login();
					}else if( XlAccountAPI.m_nTwitterLoginType == 2 ){
						XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_twitter"),XlWebViewImp.EUITYPE.LINK);
					}
				}
			});

			XlUtil.setBtnTouchEffect(m_Twitter.m_TwitterButton);

			m_Twitter.setOnEventListener(new TwitterSDK.OnEventListener() {
				@Override
				public void onEventCall(String action, Object... args) {
					// The success event carries the token at args[0] and the secret at args[1],
					// both cast to String. The fail event is caught here and nothing is done with
					// it.
					if (action.contentEquals("TwitterLoginSuccess")) {
						String token = (String) args[0];
						String secret = (String) args[1];
						TwitterLoginLinkAPI(token,secret);
					}else if( action.contentEquals("TwitterLoginFail") ){
						
					}
				}
			});
		}
		{  //Line
			// Line works like Facebook. The success event has no payload, and LineLoginLinkAPI
			// pulls the user id and access token from the SDK object.
			m_Line = LineSDK.getInstance(m_MainAC);
			int resID = XlUtil.GetResourseIdByName(m_MainAC, "id", "xllinelink");
			m_Line.m_LineButton = (Button) m_View.findViewById(resID);
			m_Line.m_LineButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					JFBAppEvent.FBEventAccountMakeTry("line"); // FB Event
					AppsFlyer.AppsFlyerEventAccountMakeTry("line"); // AppsFlyer Event
					XlHttpLog.XlEvent_AccountMakeTry("line");
					Firebase.EventAccountMakeTry("line"); // Firbase Event

					m_Line.Login();
				}
			});

			XlUtil.setBtnTouchEffect(m_Line.m_LineButton);

			m_Line.setOnEventListener(new LineSDK.OnEventListener() {
				@Override
				public void onEventCall(String action, Object... args) {
					if (action.contentEquals("LineLoginSuccess")) {
						LineLoginLinkAPI();
					}
				}
			});
		}

		{
			// Apple has no handler object. A tap logs the same four attempt events, in a different
			// order, and opens a web page through AppleLoginLink; this class does not handle the
			// result of that page.
			Button button = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlapplelink"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					XlHttpLog.XlEvent_AccountMakeTry("apple"); // xlink http log
					AppsFlyer.AppsFlyerEventAccountMakeTry("apple"); // AppsFlyer Event
					JFBAppEvent.FBEventAccountMakeTry("apple"); // FB Event
					Firebase.EventAccountMakeTry("apple"); // Firbase Event

					AppleLoginLink();
				}
			});

			XlUtil.setBtnTouchEffect(button);
		}

		{ // click btn create
			// Switches from the social buttons to the form and records this in m_bIsCreateView, so
			// the back button can undo the switch.
			Button button = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlcreate"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					m_Fastlayout.setVisibility(View.VISIBLE);
					m_Sociallayout.setVisibility(View.GONE);
					m_bIsCreateView = true;
				}
			});

			XlUtil.setBtnTouchEffect(button);
		}

		{ // click btn Xlink
			// The xLink button can be hidden by setting the xlhide_fast_xlink resource to "1", in
			// the same way as the other buttons.
			Button button = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xlink"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					xLink();
				}
			});

			XlUtil.setBtnTouchEffect(button);

			resId = XlUtil.GetResourseIdByName(m_MainAC, "string", "xlhide_fast_xlink");
			if( resId != 0 ) {
				int hide = Integer.parseInt(m_MainAC.getResources().getString(resId));
				Log.i(TAG, "xlhide_fast_xlink " + hide);
				if (hide == 1) {
					button.setVisibility(View.GONE);
				}
			}
		}

		{ // back button
			// The layout may have no back button, so the listener is only attached when the view
			// exists.
			ImageButton backimbtn = (ImageButton)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
			if(backimbtn != null) {
				backimbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
			}

			XlUtil.setBtnTouchEffect(backimbtn);
		}

		// Orientation is applied last, once every view is configured.
		XlUtil.configRequestedOrientation(m_MainAC);

        Log.i(TAG, "create done");

    }
    
    /**
     * Static, so the success dialogs and SocialLinkProcess can close the screen. It always sets
     * auto-login mode to 0 first. In fragment mode it hides the keyboard and finishes the
     * fragment, but only if a fragment instance exists; otherwise it finishes the stored activity.
     */
    static public void finish(){
    	
		XlAccountAPI.SetAutoLoginMode(0);
    	
    	if( m_bIsFragment ){
    		if( XlLinkFragment.getInstance() != null ){
    			XlUtil.hideSoftKeyboard(m_MainAC, XlLinkFragment.getInstance().getView());
            	XlLinkFragment.getInstance().finish();
            }
    	}else{
    		m_MainAC.finish();
    	}
    }
	/**
	 * Attaches the submit handler for the form's Link button and adds the touch effect; it reads
	 * no input.
	 */
	void ClickListener() {

		//LinkView
       Button Linkbtn = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn"));
       Linkbtn.setOnClickListener(new View.OnClickListener() {
           
		@Override
            public void onClick(View v) {
        	   LinkAccount();
		}
	});
       
       XlUtil.setBtnTouchEffect(Linkbtn);
       
		
	}

	/**
	 * Reads the three fields and checks them in order, showing one error dialog and stopping at
	 * the first failure. It then posts the current credentials together with the new ones.
	 * Example: a username "abc12" (5 characters) shows x_err_ac and nothing is sent; the
	 * confirmation box is read only once username and password both pass.
	 */
	void LinkAccount()
	{
        String user_name = "";

		EditText edtacc = (EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"));
        user_name = edtacc.getText().toString();
        mLinkAccount = user_name;

        String password = "";
        EditText edtpw  =  (EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password"));
        password = edtpw.getText().toString();
        mLinkPassword = password;
        
        String cpassword = "";
        EditText edtpwc =  (EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm"));

        
        String err_msg = "";
        
       
        //檢查帳號長度.
        if( (user_name.length() < 6) || (user_name.length() > 15) )
        {
            err_msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_ac"));
            XlUtil.GetDialog(m_MainAC, "", err_msg ).
            setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        }
        //檢查密碼長度.
        if( (password.length() < 6) || (password.length() > 15) )
        {
            err_msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_pw"));
            XlUtil.GetDialog(m_MainAC, "", err_msg ).
            setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            
            return;
        }

        cpassword = edtpwc.getText().toString();

        // equals is an exact, case-sensitive comparison; "Secret1" and "secret1" do not match.
        if( !cpassword.equals(password)  )
        {
            Log.i(TAG, "LinkAccount deny");
            err_msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_cpw"));
            XlUtil.GetDialog(m_MainAC, "", err_msg ).
            setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        }
                
        //允許連線了.
        Log.i(TAG, "LinkAccount allow ");
        
		// Current user id and password go in slots 0 and 2, the new name and password in slots 1
		// and 3. MakeURLContent and the Firebase trace both use method index 2, so the trace start
		// and stop keys match.
		final HashMap<String, String> Param = new HashMap<String, String>();
		XlAccountAPI.MakeArg(Param, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(Param, 2, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(Param, 1, user_name);
		XlAccountAPI.MakeArg(Param, 3, password);
		String connectURL = XlAccountAPI.GetAPIUrl();
		String connectURLContent = XlAccountAPI.MakeURLContent(2, Param);

		
		if( XlUtil.DEBUG_LOG )
			Log.i(TAG,connectURL);

		
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[2], null); // firbase监控
		
		// Each tap creates and runs a new task; a single AsyncTask instance cannot be executed
		// twice.
		XlWebDataAsynTask Authantask = new XlWebDataAsynTask(m_MainAC,XlWebDataAsynTask.eMethodType.Java_Post,true);
		Authantask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

        @Override
        public void onCompleted(String result) {

			Firebase.performanceTraceStop(XlAccountAPI.kMethod[2]); // firbase监控

        	if( XlUtil.DEBUG_LOG )
				Log.i(TAG,result);

      	      // These defaults reach the error dialog when the response is empty or fails to
      	      // parse: status "-1" and a null JSON object.
      	      JSONObject jsonData = null;
      	      String retStatus = "-1";

        	boolean bSuccess = false;

      		if( (result != null) && (result.length() != 0) )
      		{
      			try {
      				jsonData = new JSONObject(result);
      		        retStatus = jsonData.getString("status");

      		        // Success needs status "1" and every listed key in data. A missing key throws
      		        // into the catch after the earlier Save and Set calls have already run, so
      		        // bSuccess stays false and the error dialog shows over partly updated account
      		        // state.
      		        if ( retStatus.equals("1") )
      		        {	
      		        	// Stores the username and password the user typed, not the values in the
      		        	// response; this runs before data is parsed.
      		        	XlUtil.SavePassword(m_MainAC, mLinkAccount, mLinkPassword);
      		        	
      		        	JSONObject dataObj= new JSONObject(jsonData.getString("data"));

      		        	XlAccountAPI.SaveUserID(dataObj.getString("id"));
      		        	XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
      		        	XlAccountAPI.SaveUserPassword(dataObj.getString("password"));
      		        	XlAccountAPI.SetToken(dataObj.getString("token"));
      		        	XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
        	      		XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
						XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
						XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));

      		        	XlAccountAPI.SetLoginStatus(2);
						// isfirst == 1 fires the register listener with "link" before the success
						// dialog appears.
						int isfirst = dataObj.getInt("isfirst");
      	      			bSuccess = true;
						if( (isfirst == 1) && (XlAccountAPI.m_Inst != null) ){
							XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("link");
						}
      		        }
      			}  catch (Exception e) {
      			      e.printStackTrace();
      			}
      		}

			// A finishing activity cannot show a dialog, so the listener call and finish happen at
			// once. Otherwise they wait until the user taps OK.
			if( bSuccess ){
				if( !m_MainAC.isFinishing() ) {
					String str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok" ));
					XlUtil.GetDialog(m_MainAC, "", str).
							setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// With no XlAccountAPI instance, tapping OK only closes the
									// dialog and the screen stays open.
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
										m_MainAC.setResult(Activity.RESULT_OK);
										finish();
									}

								}
							}).show();
				}else{
					if (XlAccountAPI.m_Inst != null) {
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
						m_MainAC.setResult(Activity.RESULT_OK);
						finish();
					}

				}
			}else{
        		// Shown for a non-"1" status, an empty response, or a parse failure.
        		XlAccountAPI.showAPIConnectionErrDialog(m_MainAC,retStatus,jsonData);
        	}
      	      
    	
        }
    }); 
		
		// The URL and the request body are passed as the task's two parameters.
		Authantask.execute(connectURL, connectURLContent);
	}
	
	
	
	
	/**
	 * getApplicationInfo throws NameNotFoundException when the named package is not installed;
	 * that case returns false and any other return value means true.
	 */
	boolean checkFBAppInstall()
	{
		boolean app_installed = false;
		try
		{
		    m_MainAC.getPackageManager().getApplicationInfo("com.facebook.katana", 0 );
		    app_installed = true;
		}
		catch (PackageManager.NameNotFoundException e )
		{
		    app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Builds a tip dialog from the x_dialog layout with the TipDialog style; touching outside does
	 * not dismiss it. OK closes the dialog and starts the Facebook SDK login anyway, so the tip
	 * informs the user and does not block.
	 */
	void showFBAppInstallMsgDialog()
	{
		int themeID = XlUtil.GetResourseIdByName(m_MainAC, "style" , "TipDialog");
        final Dialog d = new Dialog(m_MainAC, themeID );
        d.setCanceledOnTouchOutside(false);
        
		int layoutID = XlUtil.GetResourseIdByName(m_MainAC, "layout" , "x_dialog");
		d.setContentView(m_MainAC.getLayoutInflater().inflate( layoutID,null));

		TextView txtTitle = (TextView) d.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_dialog_title"));
		txtTitle.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_title")));
		
		TextView txtMsg = (TextView) d.findViewById(XlUtil.GetResourseIdByName(m_MainAC , "id" , "x_dialog_msg"));
		txtMsg.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_fblogin_tip_msg")));

		Button btnOK = (Button) d.findViewById(XlUtil.GetResourseIdByName(m_MainAC , "id" , "x_dialog_okbtn"));
		btnOK.setText(m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_ok")));
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				d.dismiss();
				m_FacebookHandler.Login();
			}
		});
		XlUtil.setBtnTouchEffect(btnOK);
		
		d.show();
	}


	/**
	 * Sends the current account, platform "google", the Google id in slot 12, the token in slot 6,
	 * and "2" in slot 20, where Facebook and Line send "1". Method index 8 is shared by all social
	 * links; the trace name gets a platform suffix, such as kMethod[8] + "_google".
	 */
	void GoogleLoginLink(){

		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Google ID=" + m_GooglePlusHandler.m_GoogleID);

		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "Google Token=" + m_GooglePlusHandler.m_GoogleToken);

		String connectURL = XlAccountAPI.GetAPIUrl();
		Log.d(TAG, "GoogleLoginLink url: " + connectURL);

		final HashMap<String, String> Param = new HashMap<String, String>();
		XlAccountAPI.MakeArg(Param, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(Param, 2, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(Param, 4, "google");
		XlAccountAPI.MakeArg(Param, 12, m_GooglePlusHandler.m_GoogleID);
		XlAccountAPI.MakeArg(Param, 6, m_GooglePlusHandler.m_GoogleToken);
		XlAccountAPI.MakeArg(Param, 20, "2");

		String connectURLContent = XlAccountAPI.MakeURLContent(8, Param);


		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, connectURLContent);

		Firebase.performanceTraceStart(XlAccountAPI.kMethod[8] + "_google", null); // firbase监控

//		执行http请求
		XlWebDataAsynTask PostTask = new XlWebDataAsynTask(m_MainAC,XlWebDataAsynTask.eMethodType.Java_Post,true);
		PostTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

			@Override
			public void onCompleted(String result) {

				Firebase.performanceTraceStop(XlAccountAPI.kMethod[8] + "_google"); // firbase监控


				if (XlUtil.DEBUG_LOG)
					Log.i(TAG, "Result:" + result);

				boolean success = false;
				JSONObject jsonData = null;
				String retStatus = "-1";

				if ((result != null) && (result.length() != 0)) {
					try {
						jsonData = new JSONObject(result);
						retStatus = jsonData.getString("status");

						if (retStatus.equals("1")) {
							JSONObject dataObj = new JSONObject(jsonData.getString("data"));

							XlAccountAPI.SaveUserID(dataObj.getString("id"));
							XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
							XlAccountAPI.SaveUserPassword(dataObj.getString("password"));
							XlAccountAPI.SetToken(dataObj.getString("token"));
                			XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
                			XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
							XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));
							// On success, logs one account-made event to each of the four trackers
							// once the account data is stored.
							XlAccountAPI.SetLoginStatus(2);

							// 紀錄google登入成功
							XlHttpLog.XlEvent_AccountMakeOk("google");
							// AppsFlyer Event
							AppsFlyer.AppsFlyerEventAccountMakeOk("google");
							// FB Event
							JFBAppEvent.FBEventAccountMakeOk("google");
							// Firbase Event
							Firebase.EventAccountMakeOk("google");

							int isfirst = dataObj.getInt("isfirst");
							if( (isfirst == 1) && (XlAccountAPI.m_Inst != null) ){
								XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("google");
							}

							success = true;
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// There is no isFinishing check here, unlike LinkAccount; the dialog is always
				// shown on success.
				if (success) {

					String str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", str).
							setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
										m_MainAC.setResult(Activity.RESULT_OK);
										finish();
									}

								}
							}).show();

				} else {
					// Signing out after a failure lets the next tap offer the account chooser
					// again rather than reusing the same account.
					if( m_GooglePlusHandler != null )
						m_GooglePlusHandler.googleSignOut(); // signout google
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC,retStatus,jsonData);
				}



			}
		});


		PostTask.execute(connectURL, connectURLContent);
	}

	/**
	 * Same request shape as GoogleLoginLink, with the platform "facebook", the handler's FB id and
	 * token, and "1" in slot 20.
	 */
	void facebookLoginLink(){

		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "FBID="+m_FacebookHandler.m_FBID);

		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, "FBToken="+m_FacebookHandler.m_FBToken);

		final HashMap<String, String> Param = new HashMap<String, String>();
		XlAccountAPI.MakeArg(Param, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(Param, 2, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(Param, 4, "facebook");
		XlAccountAPI.MakeArg(Param, 12, m_FacebookHandler.m_FBID);
		XlAccountAPI.MakeArg(Param, 6, m_FacebookHandler.m_FBToken);
		XlAccountAPI.MakeArg(Param, 20, "1");
		String connectURL = XlAccountAPI.GetAPIUrl();
		String connectURLContent = XlAccountAPI.MakeURLContent(8, Param);

        if( XlUtil.DEBUG_LOG )
        	Log.i(TAG,connectURL);

        Firebase.performanceTraceStart(XlAccountAPI.kMethod[8]+"_facebook", null); // firbase监控
		
		XlWebDataAsynTask Authantask = new XlWebDataAsynTask(m_MainAC,XlWebDataAsynTask.eMethodType.Java_Post,true);
		Authantask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
        @Override
        public void onCompleted(String result) {

			// The stop key must match the "_facebook" start key exactly, otherwise the trace is
			// never closed.
			Firebase.performanceTraceStop(XlAccountAPI.kMethod[8]+"_facebook"); // firbase监控
        	
        	if( XlUtil.DEBUG_LOG )
        		Log.i(TAG,result);

			JSONObject jsonData = null;
			String retStatus = "-1";

      	    boolean success = false;
      	    String str = "";

      		   if( (result != null) && (result.length() != 0) )
      		   {
      			   	try {
	       			   jsonData = new JSONObject(result);
	
	       		       retStatus = jsonData.getString("status");

	      		        if ( retStatus.equals("1") )
	      		        {	
	      		        	JSONObject dataObj = new JSONObject(jsonData.getString("data"));

	      		        	XlAccountAPI.SaveUserID(dataObj.getString("id"));
	      		        	XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
	      		        	XlAccountAPI.SaveUserPassword(dataObj.getString("password"));
	      		        	XlAccountAPI.SetToken(dataObj.getString("token"));
	      		        	XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
        	      		    XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
							XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));

	      		        	XlAccountAPI.SetLoginStatus(2);

							// 紀錄facebook登入成功
							XlHttpLog.XlEvent_AccountMakeOk("facebook");
							// AppsFlyer Event
							AppsFlyer.AppsFlyerEventAccountMakeOk("facebook");
							// FB Event
							JFBAppEvent.FBEventAccountMakeOk("facebook"); // FB Event
							// Firbase Event
							Firebase.EventAccountMakeOk("facebook");

							int isfirst = dataObj.getInt("isfirst");
							if( (isfirst == 1) && (XlAccountAPI.m_Inst != null) ){
								XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("facebook");
							}
	      		        	success = true;
	      		        }
      		       }catch(Exception e) {
	      		          e.printStackTrace();
	      		   }
      		   }

			if( success ) {

				str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
				XlUtil.GetDialog(m_MainAC, "", str).
						setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (XlAccountAPI.m_Inst != null) {
									XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
									m_MainAC.setResult(Activity.RESULT_OK);
									finish();
								}

							}
						}).show();

			} else{
				XlAccountAPI.showAPIConnectionErrDialog(m_MainAC,retStatus, jsonData);
			}
        }
    }); 
		
	Authantask.execute(connectURL, connectURLContent);

	}

	/**
	 * Twitter puts the token in slot 12 and the secret in slot 6, the slots other platforms use
	 * for the user id and the access token.
	 */
	void TwitterLoginLinkAPI(String _token , String _secret){
		
		if( XlUtil.DEBUG_LOG )
      	      Log.i( TAG , "Twitter Token = " + _token );
		
		if( XlUtil.DEBUG_LOG )
        	      Log.i( TAG , "Twitter Secret = " + _secret);

		//帳號
		final HashMap<String, String> Param = new HashMap<String, String>();
		XlAccountAPI.MakeArg(Param, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(Param, 2, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(Param, 4, "twitter");
		XlAccountAPI.MakeArg(Param, 12, _token);
		XlAccountAPI.MakeArg(Param, 6, _secret);
		// Slot 20 follows the login type picked in the button handler: type 0 (LoginV2) sends "2",
		// and types 1 and 2 send "1".
		if( XlAccountAPI.m_nTwitterLoginType == 0 ){
			XlAccountAPI.MakeArg(Param, 20, "2");
		}else {
			XlAccountAPI.MakeArg(Param, 20, "1");
		}


		String connectURL = XlAccountAPI.GetAPIUrl();
		String connectURLContent = XlAccountAPI.MakeURLContent(8, Param);

		if( XlUtil.DEBUG_LOG )
			Log.i(TAG,connectURL);       
			
			Firebase.performanceTraceStart(XlAccountAPI.kMethod[8]+"_twitter", null); // firbase监控
			
			XlWebDataAsynTask Authantask = new XlWebDataAsynTask(m_MainAC,XlWebDataAsynTask.eMethodType.Java_Post,true);
			Authantask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
	        @Override
	        public void onCompleted(String result) {

				Firebase.performanceTraceStop(XlAccountAPI.kMethod[8]+"_twitter"); // firbase监控
	        	
	        	if( XlUtil.DEBUG_LOG )
	        		Log.i(TAG,result);

				JSONObject jsonData = null;
				String retStatus = "-1";

	        	boolean success = false;
	      	    String str = "";

	      		   if( (result != null) && (result.length() != 0) )
	      		   {
		      			   	try {
		       			   jsonData = new JSONObject(result);
		
		       		       retStatus = jsonData.getString("status");

		      		        if ( retStatus.equals("1") )
		      		        {	
		      		        	JSONObject dataObj = new JSONObject(jsonData.getString("data"));

		      		        	XlAccountAPI.SaveUserID(dataObj.getString("id"));
		      		        	XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
		      		        	XlAccountAPI.SaveUserPassword(dataObj.getString("password"));
		      		        	XlAccountAPI.SetToken(dataObj.getString("token"));
		      		        	XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
	        	      		    XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
								XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
								XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));

		      		        	XlAccountAPI.SetLoginStatus(2);

	        	      		    // 紀錄twitter登入成功
								XlHttpLog.XlEvent_AccountMakeOk("twitter"); // twitter event
								// AppsFlyer Event
								AppsFlyer.AppsFlyerEventAccountMakeOk("twitter");
								// FB Event
								JFBAppEvent.FBEventAccountMakeOk("twitter");
								// Firbase Event
								Firebase.EventAccountMakeOk("twitter");

								int isfirst = dataObj.getInt("isfirst");
								if( (isfirst == 1) && (XlAccountAPI.m_Inst != null) ){
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("twitter");
								}
		      		        	success = true;
		      		        }
		      		       }catch(Exception e) {
		      		          e.printStackTrace();
		      		   	}
	      		   }
	

					// Success and failure follow the same paths as the other social links: a
					// success dialog that finishes on OK, or the shared error dialog.
					if( success ) {

						str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
						XlUtil.GetDialog(m_MainAC, "", str).
								setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (XlAccountAPI.m_Inst != null) {
											XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
											m_MainAC.setResult(Activity.RESULT_OK);
											finish();
										}

									}
								}).show();

					}else{
						XlAccountAPI.showAPIConnectionErrDialog(m_MainAC,retStatus,jsonData);
					}
        }
    }); 
			
		Authantask.execute(connectURL, connectURLContent);
	
	}
	
	/**
	 * The access token is taken already URL-encoded from the SDK, while the user id is passed as
	 * returned.
	 */
	void LineLoginLinkAPI(){
		
		if( XlUtil.DEBUG_LOG )
      	      Log.i(TAG , "Line UserId = " + m_Line.getUserId() );
		
		if( XlUtil.DEBUG_LOG )
        	      Log.i( TAG , "Line AccessToken = " + m_Line.getAccessTokenWithURLEncode() );
		
		final HashMap<String, String> Param = new HashMap<String, String>();
		XlAccountAPI.MakeArg(Param, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(Param, 2, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(Param, 4, "line");
		XlAccountAPI.MakeArg(Param, 12, m_Line.getUserId());
		XlAccountAPI.MakeArg(Param, 6, m_Line.getAccessTokenWithURLEncode());
		XlAccountAPI.MakeArg(Param, 20, "1");
		String connectURL = XlAccountAPI.GetAPIUrl();
		String connectURLContent = XlAccountAPI.MakeURLContent(8, Param);

		if( XlUtil.DEBUG_LOG )
			Log.i(TAG,connectURL);      
			
			Firebase.performanceTraceStart(XlAccountAPI.kMethod[8]+"_line", null);
			
			XlWebDataAsynTask Authantask = new XlWebDataAsynTask(m_MainAC,XlWebDataAsynTask.eMethodType.Java_Post,true);
			Authantask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
	        @Override
	        public void onCompleted(String result) {

				Firebase.performanceTraceStop(XlAccountAPI.kMethod[8]+"_line");
	        	
	        	if( XlUtil.DEBUG_LOG )
	        		Log.i(TAG,result);

				JSONObject jsonData = null;
				String retStatus = "-1";

	        	boolean success = false;
	      	    String str = "";

	      		   if( (result != null) && (result.length() != 0) )
	      		   {
		      			   	try {
		       			   jsonData = new JSONObject(result);
		
		       		       retStatus = jsonData.getString("status");

		      		        if ( retStatus.equals("1") )
		      		        {	
		      		        	JSONObject dataObj = new JSONObject(jsonData.getString("data"));

		      		        	// A response parsed as success overwrites the stored user id, name
		      		        	// and password with the values from the server.
		      		        	XlAccountAPI.SaveUserID(dataObj.getString("id"));
		      		        	XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
		      		        	XlAccountAPI.SaveUserPassword(dataObj.getString("password"));
		      		        	XlAccountAPI.SetToken(dataObj.getString("token"));
		      		        	XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
	        	      		    XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
								XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
								XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));

								XlAccountAPI.SetLoginStatus(2);

	        	      		    // 紀錄line登入成功
								XlHttpLog.XlEvent_AccountMakeOk("line");
								// AppsFlyer Event
								AppsFlyer.AppsFlyerEventAccountMakeOk("line");
								// FB Event
								JFBAppEvent.FBEventAccountMakeOk("line");
								// Firbase Event
								Firebase.EventAccountMakeOk("line");

								int isfirst = dataObj.getInt("isfirst");
								if( (isfirst == 1) && (XlAccountAPI.m_Inst != null) ){
									XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("line");
								}
		      		        	success = true;
		      		        }


		      		       }catch(Exception e) {
		      		          e.printStackTrace();
		      		   	}
	      		   }


					if( success ) {

						str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
						XlUtil.GetDialog(m_MainAC, "", str).
								setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										if (XlAccountAPI.m_Inst != null) {
											XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
											m_MainAC.setResult(Activity.RESULT_OK);
											finish();
										}

									}
								}).show();

					}else{
						XlAccountAPI.showAPIConnectionErrDialog(m_MainAC,retStatus,jsonData);
					}
        }
    }); 
			
		Authantask.execute(connectURL, connectURLContent);
	
	}
	
    public void onDestroy() {
	}

    public void onStart() {
		
	}

	public void onStop() {

	}
	
	static void xLink(){
    }

    /**
     * While the create form is open, back returns to the social buttons and keeps the screen open.
     * Otherwise, when auto-login mode is not 2, a fragment host first opens the logined view; mode
     * 2 instead sends "login_cancel". In both cases the screen then closes through finish(), which
     * also sets the mode to 0.
     */
    public void onBackPressed() {
        Log.i(TAG,"onBackPressed");
        if( m_bIsCreateView ){
			m_Fastlayout.setVisibility(View.GONE);
			m_Sociallayout.setVisibility(View.VISIBLE);
			m_bIsCreateView = false;
		}else {
			if (XlAccountAPI.GetAutoLoginMode() != 2) {
				if (m_bIsFragment) {
					toLoginedView();
				}
			}else{
				XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
			}

        	finish();
        }
    }
    
      /**
       * Hands permission results to XlUtil; this class keeps no permission state.
       */
      public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) 
      {
    	  XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
    
    /**
     * A fragment host replaces the view with XlLoginedFragment; an activity host starts
     * XlLoginedActivity for a result.
     */
    void toLoginedView(){

        if( m_bIsFragment ){
        	XlLoginedFragment.instanceView(m_MainAC, "");
        }else{
        	Intent intent = new Intent(m_MainAC.getApplicationContext(), XlLoginedActivity.class);
        	m_MainAC.startActivityForResult(intent,6005);
        }
    }

    /**
     * Lifecycle notifications are sent only when hosted by an activity; in fragment mode the host
     * is left to report them.
     */
    public void onPause() {

		if( !m_bIsFragment ){
			if( XlAccountAPI.m_Inst != null ){
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
			}
		}
	}

	public void onResume() {

		if( !m_bIsFragment ) {
			if (XlAccountAPI.m_Inst != null) {
				XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
			}
		}

	}

	/**
	 * Opens the redirect page for the "login_apple_1" key in LINK mode; nothing here waits for a
	 * result.
	 */
	void AppleLoginLink(){

		XlAccountAPI.OpenWebView(XlAccountAPI.getMobileRedirUrl("login_apple_1"), XlWebViewImp.EUITYPE.LINK);
	}

	/**
	 * Every result goes first to the Facebook, Twitter and Line handlers, whichever exist; Google
	 * is not forwarded here. The handlers ignore request codes that are not theirs, as far as this
	 * class relies on them.
	 */
	public void onActivityResult(final int RequestCode, int nResultCode, Intent data) {
    	Log.i(TAG, "onActivityResult RequestCode="+Integer.toString(RequestCode)+" nResultCode="+nResultCode);

		if( m_FacebookHandler != null ) {
			m_FacebookHandler.onActivityResult(RequestCode, nResultCode, data);
		}

		if( m_Twitter != null ){
			m_Twitter.onActivityResult(RequestCode,nResultCode, data);
		}

		if(  m_Line != null ){
			m_Line.onActivityResult(RequestCode,nResultCode, data);
		}

		switch(RequestCode){

			// A RESULT_OK from any of these child screens closes this screen too. RESULT_CANCELED,
			// or any other result code, leaves it open.
			case RequestCodes.LOGIN_REQUEST_CODE:
			case RequestCodes.CREATE_REQUEST_CODE:
			case RequestCodes.RESULT_REQUEST_CODE:
			case RequestCodes.FASTIN_REQUEST_CODE:
			case RequestCodes.LINK_REQUEST_CODE:// LoginedActivity
			case RequestCodes.LOGINED_REQUEST_CODE:
				switch( nResultCode ){
					case Activity.RESULT_OK:
						finish();
						break;
					case Activity.RESULT_CANCELED:

						break;
				}
				break;

		}
	}


	/**********************************************
	 社群帳號綁定
	 **********************************************/
	static void SocialLinkProcess(final String _kPlatform,final String userId, final String token,final String extra1,final String extra2 ){
		// Static entry for linking a platform whose id and token the caller already holds; extra1
		// goes in slot 21 and extra2 in slot 28. It uses the activity stored by the last onCreate
		// and returns silently if there is none.
		if( m_MainAC == null )
			return;
		//帳號
		final HashMap<String, String> Param = new HashMap<String, String>();
		XlAccountAPI.MakeArg(Param, 0, XlAccountAPI.GetUserID());
		XlAccountAPI.MakeArg(Param, 2, XlAccountAPI.GetUserPassword());
		XlAccountAPI.MakeArg(Param, 4, _kPlatform);
		XlAccountAPI.MakeArg(Param, 12, userId);
		XlAccountAPI.MakeArg(Param, 6, token);
		XlAccountAPI.MakeArg(Param, 20, "1");
		XlAccountAPI.MakeArg(Param, 21, extra1);
		XlAccountAPI.MakeArg(Param, 28, extra2);
		String connectURL = XlAccountAPI.GetAPIUrl();
		String connectURLContent = XlAccountAPI.MakeURLContent(8, Param);

		if( XlUtil.DEBUG_LOG )
			Log.i(TAG,connectURL);

		// The trace key is built from the platform name, for example kMethod[8] + "_apple", and
		// the stop call below must build the same string.
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[8]+"_"+_kPlatform, null); // firbase监控

		XlWebDataAsynTask Authantask = new XlWebDataAsynTask(m_MainAC,XlWebDataAsynTask.eMethodType.Java_Post,true);
		Authantask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String result) {

				Firebase.performanceTraceStop(XlAccountAPI.kMethod[8]+"_"+_kPlatform); // firbase监控

				if( XlUtil.DEBUG_LOG )
					Log.i(TAG,result);

				JSONObject jsonData = null;
				String retStatus = "-1";

				boolean success = false;
				String str = "";

				if( (result != null) && (result.length() != 0) )
				{
					try {
						jsonData = new JSONObject(result);

						retStatus = jsonData.getString("status");

						if ( retStatus.equals("1") )
						{
							JSONObject dataObj = new JSONObject(jsonData.getString("data"));

							XlAccountAPI.SaveUserID(dataObj.getString("id"));
							XlAccountAPI.SaveUserName(dataObj.getString("account_name"));
							XlAccountAPI.SaveUserPassword(dataObj.getString("password"));
							XlAccountAPI.SetToken(dataObj.getString("token"));
							XlAccountAPI.SetShowAgeList(dataObj.getString("age_list"));
							XlAccountAPI.SetDefaultServer(dataObj.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(dataObj.getString("retvar"));
							XlAccountAPI.setIAPStoreList(dataObj.getJSONArray("iap_list"));

							XlAccountAPI.SetLoginStatus(2);

							// 紀錄登入成功
							XlHttpLog.XlEvent_AccountMakeOk(_kPlatform);
							// AppsFlyer Event
							AppsFlyer.AppsFlyerEventAccountMakeOk(_kPlatform);
							// FB Event
							JFBAppEvent.FBEventAccountMakeOk(_kPlatform);
							// Firbase Event
							Firebase.EventAccountMakeOk(_kPlatform);

							// The register listener gets the caller's platform string, so any
							// value passed in _kPlatform reaches the listeners unchanged.
							int isfirst = dataObj.getInt("isfirst");
							if( (isfirst == 1) && (XlAccountAPI.m_Inst != null) ){
								XlAccountAPI.m_Inst.notifyOnRegiserProcessListener(_kPlatform);
							}

							success = true;
						}
					}catch(Exception e) {
						e.printStackTrace();
					}
				}

				// On success this shows the same dialog and finish step as the instance link
				// methods, using the static m_MainAC.
				if( success ) {

					str = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_link_account_ok"));
					XlUtil.GetDialog(m_MainAC, "", str).
							setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (XlAccountAPI.m_Inst != null) {
										XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
										m_MainAC.setResult(Activity.RESULT_OK);
										finish();
									}

								}
							}).show();

				}else{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC,retStatus,jsonData);
				}
			}
		});

		Authantask.execute(connectURL, connectURLContent);



	}

}
