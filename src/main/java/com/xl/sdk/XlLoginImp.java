/*
 * Builds and runs the login form for either XlLoginFragment or XlLoginActivity. onCreate stores
 * the activity and inflates the layout, and it must come before onViewCreated, which needs both.
 * The flag passed to onViewCreated decides how the screen closes: in fragment mode it hides the
 * keyboard and removes the shared XlLoginFragment, and in activity mode it finishes the activity.
 * Tapping the login button reads both fields, builds a request with XlAccountAPI.MakeArg and
 * MakeURL, and runs XlWebDataAsynTask. A response whose status is "1" saves the credentials and
 * session values in XlAccountAPI, notifies its listener and closes the screen; any other response
 * opens XlAccountAPI's connection-error dialog.
 */
package com.xl.sdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.xl.sdk.ibridge.Firebase;

import java.util.HashMap;

import org.json.JSONObject;

public class XlLoginImp {
	
	final String TAG = "XlLoginImp";
    boolean 		m_bIsFragment;
    Activity 		m_MainAC;
    View 			m_View;

    public XlLoginImp () {};

    public View onCreate(Activity activity, Bundle bundle) {
        
        Log.i(TAG,  "onCreate");
        
        m_MainAC = activity;
        m_MainAC.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
	    XlUtil.DisableFontScale(m_MainAC);
	    
       int iLayoutID = XlUtil.GetResourseIdByName(m_MainAC,"layout","x_login_account");
       
	   // The view is inflated without a parent and not attached. The caller attaches it, through
	   // the fragment's onCreateView return value or through setContentView.
	   m_View =  m_MainAC.getLayoutInflater().inflate(iLayoutID,null, false); 
	   
	   return m_View;
    }

    public void onViewCreated(boolean isFregment) {
    	
        // Read later by finish, onBackPressed, toStartUpView, onPause and onResume to choose
        // between the fragment and the activity behaviour.
        m_bIsFragment = isFregment;
        
        // 若為Fragment型態, 將RootLayout 背景色調為透明
        // 點選非輸入區域時, 將收合鍵盤
        if( m_bIsFragment ) {
        	
        	// The root of the layout is expected to be a LinearLayout, found by name through
        	// getIdentifier.
        	LinearLayout rootlayout = (LinearLayout)m_View.findViewById(m_MainAC.getResources().getIdentifier("xl_login_rootlayout","id", m_MainAC.getPackageName()));
        	rootlayout.setBackground(null);
        	rootlayout.setClickable(true);
            rootlayout.setOnTouchListener(new View.OnTouchListener() {
                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    XlUtil.hideSoftKeyboard( m_MainAC, m_View );
                    // Returning true consumes every touch on the root area, after the keyboard has
                    // been hidden.
                    return true;
                }
            });
            
        }      	

        // 設置輸入TextBox的限制
		int iUsrID = XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username");
		int iPasswdID = XlUtil.GetResourseIdByName(m_MainAC,"id","x_password");
	    
        EditText username = (EditText)m_View.findViewById(iUsrID);
        // The input filters come from XlUtil and are applied before any text is entered.
        username.setFilters(XlUtil.GetAccountInputFilter());
        EditText password = (EditText)m_View.findViewById(iPasswdID);
        password.setFilters(XlUtil.GetPasswordInputFilter());
        
		String color = XlUtil.GetStringResourceByName(m_MainAC,"xl_input_hint_color");
		if(!color.isEmpty()) {
			
			// Color.parseColor throws on a string it cannot parse. The catch then leaves the
			// default hint colours, or only the username colour set if the second call fails.
			try {
			
	        	username.setHintTextColor(Color.parseColor(color));
	        	password.setHintTextColor(Color.parseColor(color));
	        	
			} catch (Exception e) { }
		}
        
        // Click Listener
        ClickListener();

        ImageButton btn_exit = (ImageButton)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id","x_back"));
        // The back button is optional in the layout; when it is missing, no click handler is set.
        if(btn_exit!=null){
            btn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        XlUtil.setBtnTouchEffect(btn_exit);
        
        XlUtil.configRequestedOrientation(m_MainAC);
        
        Log.d(TAG, "create done");
    }
    
    public void finish() {
    	
        if( m_bIsFragment ) {
        	
        	// Does nothing if the fragment has already been released.
        	if( XlLoginFragment.getInstance() != null ) {
        		
        		// 關閉鍵盤
        		XlUtil.hideSoftKeyboard( m_MainAC, XlLoginFragment.getInstance().getView() );
        		
        		// 關閉FGT
        		XlLoginFragment.getInstance().finish();
        	}
        }
        else
            m_MainAC.finish();
		
    }
    
    public void onBackPressed() {
        
        Log.i(TAG,  "onBackPressed");
        // In fragment mode the startup fragment is requested first and this fragment is then
        // removed. In activity mode only finish runs, and the activity closes.
        if(m_bIsFragment)
        {
            toStartUpView();
        }
        
        finish();
        
    }
    
    void toStartUpView()
    {
        if(m_bIsFragment)
        {
            // XlStartupFragment.instanceView is given the same host activity and an empty type.
            XlStartupFragment.instanceView(m_MainAC, "");
        }
        else
        {
            Intent intent = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);
            // The startup activity is opened for a result with request code 6005.
            m_MainAC.startActivityForResult(intent, 6005);
        }
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    // 此Activity執行後的動作
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Any of these six request codes with RESULT_OK closes the login screen. A cancelled
        // result or any other code leaves it open.
        switch (requestCode) {
            case RequestCodes.LOGIN_REQUEST_CODE:
            case RequestCodes.CREATE_REQUEST_CODE:
            case RequestCodes.RESULT_REQUEST_CODE:
            case RequestCodes.FASTIN_REQUEST_CODE:
            case RequestCodes.LINK_REQUEST_CODE:
            case RequestCodes.LOGINED_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            default:
                break;
        }
    }
    
    public void onStart()
    {
    }
    
    public void onPause() {
        
        // Lifecycle events are reported only in activity mode, and only once XlAccountAPI.m_Inst
        // exists: 5 on pause, 4 on resume.
        if(!m_bIsFragment)
        {
            if(XlAccountAPI.m_Inst!=null)
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
        }
        
    }
    
    public void onResume() {
        if(!m_bIsFragment)
        {
            if(XlAccountAPI.m_Inst!=null)
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
        }
    }
    
    public void onStop() {}
    
    public void onDestroy()
    {
    }


    /**
     * Filled in at tap time and read by the asynchronous callback, so the saved account and
     * password are exactly the ones sent, even if the fields change in the meantime.
     */
    String 			mLoginAccount = "";
    String 			mLoginPassword = "";
    
    void ClickListener()
    {    	

        // The login button has to exist in the layout, because no null check is made before
        // setting its listener.
        Button LoginBtn = (Button)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id","x_LoginBtn"));
        LoginBtn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
		    	LoginAccount();
			}
		});
        
        XlUtil.setBtnTouchEffect(LoginBtn);
    }

    String[] RequirePermissionList =
            new String[] {
            };

    void LoginAccount(){
    	
        // Account
        mLoginAccount = ((EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_username"))).getText().toString();

        // Password
        mLoginPassword = ((EditText)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC,"id","x_password"))).getText().toString();

        HashMap<String,String> actionParam = new HashMap<String,String>();
        // Keys 1 and 2 carry the account and the password, and 3 selects the request whose name
        // kMethod[3] also tags the performance trace.
        XlAccountAPI.MakeArg(actionParam, 1, mLoginAccount);
        XlAccountAPI.MakeArg(actionParam, 2, mLoginPassword);
        String actionURL = XlAccountAPI.MakeURL(3, actionParam);
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[3], null);
        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
            	
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[3]);
                
                if(XlUtil.DEBUG_LOG) Log.i(TAG, "Result: " + result);

                // Defaults for a null or empty result: no JSON and status "-1", which go to the
                // error dialog as they are.
                boolean isSuccess = false;
                String strError = "-1";
                JSONObject json = null;
                if(result == null || result.length() == 0) {}
                else{
                    try {
                        JSONObject tmpJSON = new JSONObject(result);
                        json = tmpJSON;
                        // Each getString or getInt throws if its key is missing and goes to the
                        // catch with isSuccess still false. The dialog then shows whatever status
                        // has been read, for example "1" if the data part fails to parse.
                        strError = json.getString("status");
                        if(strError.equals("1")) {
                        	
                        	// 登入成功, 儲存帳密
                            XlUtil.SavePassword(m_MainAC,mLoginAccount, mLoginPassword);
                            
                            // The data field is itself a JSON string and is parsed again to read
                            // id, token, age_list, default_server, retvar, iap_list and isfirst.
                            tmpJSON = new JSONObject(json.getString("data"));
                            XlAccountAPI.SaveUserID(tmpJSON.getString("id"));
                            XlAccountAPI.SaveUserName(mLoginAccount);
                            XlAccountAPI.SaveUserPassword(mLoginPassword);
                            XlAccountAPI.SetToken(tmpJSON.getString("token"));
                            XlAccountAPI.SetShowAgeList(tmpJSON.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(tmpJSON.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(tmpJSON.getString("retvar"));
                            XlAccountAPI.setIAPStoreList( tmpJSON.getJSONArray("iap_list") );
                            XlAccountAPI.SetLoginStatus(2);

                        	// When isfirst is 1, the registration listener is also told about the
                        	// login, before the login listener is notified.
                        	if( tmpJSON.getInt("isfirst") == 1 ) {
                        		if( XlAccountAPI.m_Inst != null )
                        			XlAccountAPI.m_Inst.notifyOnRegiserProcessListener("login");

                        	}

                            isSuccess = true;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(isSuccess)
                {
					// Both the login notification and the closing of the screen need
					// XlAccountAPI.m_Inst.
					if(XlAccountAPI.m_Inst!=null){
						XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);

                        // 關閉Login箝窗
                        m_MainAC.setResult(Activity.RESULT_OK);
                        finish();
					}
                }
                else
                {
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, strError, json);
                }


            }
        });
        // The request runs asynchronously, and onCompleted handles the response.
        task.execute(actionURL);
    }

}
