/*
 * Runs the account-creation screen, which can be shown either in its own activity or inside a
 * fragment. The host calls onCreate to inflate the layout and then onViewCreated to bind the
 * inputs and buttons. The m_bIsFragment flag set there later decides how finish, back, pause and
 * resume behave. The create button logs an attempt and calls CreateAccount, which validates the
 * fields and sends them through XlWebDataAsynTask. A status of "1" stores the returned session
 * values in XlAccountAPI and shows a success dialog whose OK closes the screen.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.xl.sdk.ibridge.AppsFlyer;
import com.xl.sdk.ibridge.Firebase;
import com.xl.sdk.ibridge.JFBAppEvent;

import java.util.HashMap;

import org.json.JSONObject;

public class XlCreateImp{
	final String TAG = "XlCreateImp";
	Activity m_MainAC;
	View m_View;
	boolean m_bIsFragment;

	EditText accountEdit;
	EditText passwordEdit;
	EditText password_ConfirmEdit;
	
	/**
	 * Copied from the inputs on each create attempt and read again by the response callback when
	 * it saves the password.
	 */
	String mCreateAccount = "";
	String mCreatePassword = "";

	String [] RequirePermissionList = new String[0];

	/**
	 * Must run before onViewCreated, which finds every widget inside m_View. The window stays
	 * awake while shown, and the layout id is resolved by name at run time.
	 */
	public View onCreate(Activity c,Bundle savedInstanceState){
		Log.i(TAG,"onCreate");
		
		m_MainAC = c;
		m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		XlUtil.DisableFontScale(m_MainAC);
		
		int resId = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_create_account");
		// Inflated with no parent, so the host that attaches the returned view decides the root's
		// layout params.
		m_View = m_MainAC.getLayoutInflater().inflate(resId, null);
		
		return m_View;
	}

	public void onViewCreated(boolean bIsFragment){
		m_bIsFragment = bIsFragment;
		// In fragment mode the root drops its background and consumes every touch, so taps do not
		// reach views underneath it. Any touch also hides the keyboard.
		if(m_bIsFragment){
			LinearLayout vl = (LinearLayout) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "xl_ca_rootlayout"));
			vl.setBackground(null);
			vl.setClickable(true);
			vl.setOnTouchListener(new View.OnTouchListener() {	
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					XlUtil.hideSoftKeyboard(m_MainAC,m_View);
					// Returning true marks the touch as handled, which is what stops it falling
					// through.
					return true;
				}
			});
		}

		accountEdit = (EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_create_username"));
		accountEdit.setFilters(XlUtil.GetAccountInputFilter());
		
		passwordEdit = (EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_create_password"));
		passwordEdit.setFilters(XlUtil.GetPasswordInputFilter());
		
		password_ConfirmEdit = (EditText) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_password_confirm"));
		password_ConfirmEdit.setFilters(XlUtil.GetPasswordInputFilter());
		
		String hintColor = XlUtil.GetStringResourceByName( m_MainAC, "xl_input_hint_color");
		// The hint colour is optional, and an empty string skips it. All three calls parse the
		// same string, so a value parseColor rejects throws on the first call and leaves every
		// hint at its default.
		if (!hintColor.isEmpty()) {
			try {
				accountEdit.setHintTextColor(Color.parseColor(hintColor));
				passwordEdit.setHintTextColor(Color.parseColor(hintColor));
				password_ConfirmEdit.setHintTextColor(Color.parseColor(hintColor));
			} catch (Exception e) {
			}
		}
		ClickListener();
		
		ImageButton backBtn = (ImageButton) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
		// The back button is optional in the layout; without it the screen relies on onBackPressed
		// being called by the host.
		if(backBtn != null) {
		    XlUtil.setBtnTouchEffect(backBtn);
		    backBtn.setOnClickListener(new View.OnClickListener() {
			
		        @Override
		        public void onClick(View v) {
		    	    onBackPressed();
	            }
		    });
		}
		
		XlUtil.configRequestedOrientation(m_MainAC);
		
		Log.i(TAG,"create done");
	}

	public void onStart(){
		
	}

	public void onDestroy(){
		
	}

	public void onStop(){
		
	}

	/**
	 * Fragment mode closes whichever fragment singleton matches the activity type flag and returns
	 * without touching the activity. If that singleton is null, nothing closes. Activity mode
	 * finishes the host activity.
	 */
	public void finish(){
		if(m_bIsFragment){
			if(XlAccountAPI.m_bIsAppCompatActivity) {
				if (XlCreateAndroidxFragment.getInstance() != null) {
					XlUtil.hideSoftKeyboard(m_MainAC,XlCreateAndroidxFragment.getInstance().getView());
					XlCreateAndroidxFragment.getInstance().finish();
				}
			}else {
				if (XlCreateFragment.getInstance() != null) {
					XlUtil.hideSoftKeyboard(m_MainAC,XlCreateFragment.getInstance().getView());
					XlCreateFragment.getInstance().finish();
				}
			}
			return;
		}
		m_MainAC.finish();
	}

	/**
	 * Fragment mode shows the startup view before closing this fragment. Activity mode only
	 * finishes, so the activity branch of toStartUpView is not reached from here.
	 */
	public void onBackPressed(){
		Log.i(TAG,"onBackPressed");
		if(m_bIsFragment){
			toStartUpView();
		}
		finish();
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void onPause(){
		// Fragment mode returns early, so only activity mode forwards pause and resume to the
		// account API's lifecycle listener.
		if(m_bIsFragment)return;
		if (XlAccountAPI.m_Inst != null) {
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
		}
	}

	public void onResume(){
		if(m_bIsFragment)return;
		if (XlAccountAPI.m_Inst != null) {
			XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK. A child activity that returns it closes this screen as well,
		// while any other result code leaves it open.
		if (resultCode == -1) {// 登入成功
			finish();
		}
		return ;
	}
	
	void ClickListener() {
		Button CreateNewBtn = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_CreateNewBtn"));
		XlUtil.setBtnTouchEffect(CreateNewBtn);
		CreateNewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The attempt is reported to four event trackers before validation, so attempts
				// that fail the input checks are counted too.
				XlHttpLog.XlEvent_AccountMakeTry("create");
				AppsFlyer.AppsFlyerEventAccountMakeTry("create");
				Firebase.EventAccountMakeTry("create");
				JFBAppEvent.FBEventAccountMakeTry("create");
				CreateAccount();
			}
		});
	}
	/**
	 * The checks run in this order: account length 6 to 15 inclusive, password at least 6,
	 * password at most 15, then the confirmation must match exactly. For example, "abcde" (5
	 * characters) stops at the first check. Each failure shows a dialog whose OK does nothing and
	 * returns before any network call.
	 */
	void CreateAccount(){
		mCreateAccount = accountEdit.getText().toString();
		mCreatePassword = passwordEdit.getText().toString();
		if(mCreateAccount.length() < 6 || mCreateAccount.length() > 15){
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_ac"));
			XlUtil.GetDialog(m_MainAC, "", msg)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {	
					}
				}).show();
			return;
		}
		if(mCreatePassword.length() < 6 ){
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_pw"));
			XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			return;
		}
		// A password that is too long shows the same x_err_pw message as one that is too short.
		if(mCreatePassword.length() > 15) {
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_pw"));
			XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			return;
		}
		// The comparison is exact and case-sensitive. It runs last, so a length error is reported
		// before a mismatch.
		if(! password_ConfirmEdit.getText().toString().equals(mCreatePassword)) {
			Log.i(TAG,"CreateAccount deny");
			String msg = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_err_cpw"));
			XlUtil.GetDialog(m_MainAC, "", msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			return;
		}
		Log.i(TAG,"CreateAccount allow ");
		HashMap<String, String> data = new HashMap<String, String>();
		// Account and password go under argument indices 1 and 2 and are encoded for method 0.
		// kMethod[0] also names the performance trace, which starts here and stops first thing in
		// the callback.
		XlAccountAPI.MakeArg(data, 1,mCreateAccount);
		XlAccountAPI.MakeArg(data, 2,mCreatePassword);
		
		final String sEncode = XlAccountAPI.MakeURL(0, data);
		if (XlUtil.DEBUG_LOG)
			Log.i(TAG, sEncode);
		Firebase.performanceTraceStart(XlAccountAPI.kMethod[0], null);
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			@Override
			public void onCompleted(String response) {
				Firebase.performanceTraceStop(XlAccountAPI.kMethod[0]);
				boolean bLoginOK = false;
				if (XlUtil.DEBUG_LOG) {
					Log.i(TAG, response);
				}
				JSONObject jObj = null;
				// Starts as "-1" so that a null or empty response, or one whose JSON fails before
				// status is read, reaches the error dialog with that code.
				String result = "-1";
				if (response != null && response.length() != 0) {
					try {
						jObj = new JSONObject(response);
						result = jObj.getString("status");
						// Only status "1" counts as success; any other status goes to the error
						// dialog together with the parsed object.
						if (result.equals("1") ) {
							XlUtil.SavePassword(m_MainAC,mCreateAccount, mCreatePassword);
							// getString and getJSONArray throw on a missing key. In that case the
							// password and any earlier fields are already saved, but bLoginOK
							// stays false and the error dialog shows.
							JSONObject jData = new JSONObject(jObj.getString("data"));
							XlAccountAPI.SaveUserID(jData.getString("id"));
							XlAccountAPI.SaveUserName(jData.getString("account_name"));
							XlAccountAPI.SaveUserPassword(jData.getString("password"));
							XlAccountAPI.SetToken(jData.getString("token"));
							XlAccountAPI.SetShowAgeList(jData.getString("age_list"));
							XlAccountAPI.SetDefaultServer(jData.getString("default_server"));
							XlAccountAPI.SetRetvarJSON(jData.getString("retvar"));
							
							XlAccountAPI.setIAPStoreList(jData.getJSONArray("iap_list"));
							XlAccountAPI.SetLoginStatus(2);
							bLoginOK = true;
							
							XlHttpLog.XlEvent_AccountMakeOk("create");
							AppsFlyer.AppsFlyerEventAccountMakeOk("create");
							JFBAppEvent.FBEventAccountMakeOk("create");
							Firebase.EventAccountMakeOk("create");
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("create");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The OK handler notifies the listener, sets RESULT_OK and finishes only when
				// m_Inst is non-null; otherwise OK just dismisses the dialog.
				if(bLoginOK){
					String msg =  m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_create_ok"));
					XlUtil.GetDialog(m_MainAC,"",msg).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (XlAccountAPI.m_Inst != null) {
								XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
								m_MainAC.setResult(-1);
								finish();
							}
						}
					}).show();
				}else{
					XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, result, jObj);
				}
			}
		});
		task.execute(sEncode);
	}

	// connect to other view
	void toStartUpView() {
		// Fragment mode swaps in the startup fragment. Activity mode launches the startup activity
		// with request code 6005, and its result comes back through onActivityResult.
		if(m_bIsFragment){
			XlStartupFragment.instanceView(m_MainAC,"");
			return;
		}
		Intent intent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
		m_MainAC.startActivityForResult(intent, 6005);
	}
	
}
