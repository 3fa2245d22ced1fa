/*
 * Wraps two Google sign-in paths for one Activity: the classic Google Sign-In client and the One
 * Tap identity client, both configured in the constructor from the default_web_client_id string
 * resource. Callers get the shared instance through getInstance and start a flow with
 * googleSignInApi or OneTapLogin. The Activity must forward its onActivityResult here so that the
 * result can be read. A successful classic sign-in stores the account id and ID token in the
 * public fields and passes the token to the registered OnGetTokenListener, while a One Tap result
 * is only logged. If the client id is missing, the clients stay null and the four public sign-in
 * and sign-out methods return without acting.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.identity.BeginSignInRequest;
import com.google.android.gms.auth.api.identity.BeginSignInResult;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInClient;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlUtil;

public class GooglePlusHandler {
	/**
	 * These start empty and are overwritten only by a successful classic sign-in in
	 * handleSignInResult; One Tap results never change them.
	 */
	public String m_GoogleID = "";
	public String m_GoogleToken = "";
	public Button mSignInButton;
	final static String TAG = "GooglePlusHandler";
	private Activity mThisAc;
	private GoogleSignInClient m_GoogleSignInClient;
	private SignInClient m_OneTapClient; 
	private BeginSignInRequest m_SignInRequest;
	
	/**
	 * Package-private, so outside code reaches it through getInstance. Both early returns leave
	 * m_GoogleSignInClient, m_OneTapClient and m_SignInRequest null, and the null checks in the
	 * public methods rely on that.
	 */
	GooglePlusHandler(Activity ac)
	{
		mThisAc = ac;
		
		// The code treats a result of 0 as no string resource of that name.
		int nResID = XlUtil.GetResourseIdByName(ac, "string", "default_web_client_id");
		if(nResID == 0)
			{ Log.e(TAG, "please check your <default_web_client_id> value!"); return; }
		
		String web_client_id = mThisAc.getResources().getString(nResID);
		if(web_client_id.isEmpty())
			{ Log.e(TAG, "please check your <default_web_client_id> value!"); return; }
		
		// Configure Google Sign In
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(web_client_id)
                .requestEmail()
                .build();

		// Because requestIdToken is given the web client id, a signed-in account carries an ID
		// token for that server client, which handleSignInResult later hands to the listener.
		m_GoogleSignInClient = GoogleSignIn.getClient(mThisAc, gso);

		// Configure Google One Tap Sign In
		m_OneTapClient = Identity.getSignInClient(mThisAc);
        // Both saved passwords and Google ID tokens are accepted. Filtering by authorized accounts
        // offers only accounts that already granted this app access, so a first-time user can get
        // a failure instead of a chooser.
        m_SignInRequest = BeginSignInRequest.builder()
                .setPasswordRequestOptions(BeginSignInRequest.PasswordRequestOptions.builder()
                        .setSupported(true)
                        .build())
                .setGoogleIdTokenRequestOptions(BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    // Server for ID Token
                    .setServerClientId(web_client_id)
                    .setFilterByAuthorizedAccounts(true)
                    .build())
                .build();
        
        Log.d(TAG, "GooglePlusHandler Create! "+web_client_id);
	}
	
	// -------------------------------------------------
	// Register Listener
	OnGetTokenListener m_OnGetTokenListener;
	
	/**
	 * Receives the ID token after a successful classic sign-in; the value passed on is whatever
	 * getIdToken returned.
	 */
	public interface OnGetTokenListener
	{
		void onCompleted(String Token);
	}
	
	public void setOnGetTokenListener(OnGetTokenListener onGetTokenListener)
	{
		// Holds one listener: a later call replaces the earlier one, and null turns notification
		// off.
		this.m_OnGetTokenListener = onGetTokenListener;
	}
	
	void notifyOnGetTokenListener(String Token)
	{
		if(m_OnGetTokenListener != null)
			m_OnGetTokenListener.onCompleted(Token);
	}
	// -------------------------------------------------
	
	static GooglePlusHandler m_Inst;
	/**
	 * The Activity from the first call is kept for the rest of the process; the argument of any
	 * later call is ignored.
	 */
	public static GooglePlusHandler getInstance(Activity ac) 
	{
		if(m_Inst == null)
			m_Inst = new GooglePlusHandler(ac);
		return m_Inst;
	}
	
	public void googleSignInApi() {
		Log.d(TAG, "GoogleSignInApi");
		if(m_GoogleSignInClient == null) return;
		
	    // The result comes back through the host Activity's onActivityResult, which must pass it
	    // to this class's onActivityResult with the same request code.
	    Intent signInIntent = m_GoogleSignInClient.getSignInIntent();
	    // request code 1: Google Sign-In
	    mThisAc.startActivityForResult(signInIntent, RequestCodes.REQUEST_CODE_SIGN_IN);
	}
	
	public void googleSignOut() {
		Log.d(TAG, "GoogleSignOut");
		if(m_GoogleSignInClient == null) return;

        // The listener is bound to the Activity, so it is dropped if the Activity stops before the
        // task completes; it only logs.
        m_GoogleSignInClient.signOut()
                .addOnCompleteListener(mThisAc, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Log.i(TAG, "GoogleSignOut success");
                    }
                });
	}
	
	/**
	 * Routes by request code; any other code is ignored apart from the log line.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", requestCode, resultCode));
		
        if (requestCode == RequestCodes.REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
            
            // Runs after handleSignInResult whatever its outcome, so JXLSDKMgr's IsLogging flag is
            // reset on success, failure and cancel alike.
            JXLSDKMgr.setIsLogging(false);
        }
        else if(requestCode == RequestCodes.REQUEST_CODE_ONETAP_LOGIN){
        	// request code 2: One Tap sign-in
        	try {
        		// Throws ApiException when the intent holds no credential, for example after the
        		// user closed the dialog. The token, id and password read here are only logged;
        		// they are not stored or passed to the listener.
        		SignInCredential credential = m_OneTapClient.getSignInCredentialFromIntent(data);
                String idToken = credential.getGoogleIdToken();
                String username = credential.getId();
                String password = credential.getPassword();
                if (idToken !=  null) {
                    Log.d(TAG, "Got ID token");
                }
                if (username !=  null) {
                    Log.d(TAG, "Got username :"+username);
                }
                if (password !=  null) {
                    Log.d(TAG, "Got password");
                }
	        } catch (ApiException e) {
	            // CANCELED and NETWORK_ERROR get their own messages and every other status logs
	            // the exception text; no branch retries.
	            switch (e.getStatusCode()) {
	                case CommonStatusCodes.CANCELED:
	                    Log.d(TAG, "One-tap dialog was closed.");
	                    // Don't re-prompt the user.
	                    break;
	                case CommonStatusCodes.NETWORK_ERROR:
	                    Log.d(TAG, "One-tap encountered a network error.");
	                    break;
	                default:
	                    Log.d(TAG, "Couldn't get credential from result."
	                            + e.getLocalizedMessage());
	                    break;
	            }
	        }
        }
    }
	
	/**
	 * On success both fields are updated before the listener is called, synchronously on the
	 * caller's thread; on failure the fields keep their previous values.
	 */
	private void handleSignInResult(GoogleSignInResult result) {
		if (result == null)
		{
			Log.d(TAG, "handleSignInResult == null");
			return;
		}
		
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // get the account info from the signed in account
            GoogleSignInAccount acct = result.getSignInAccount();
            
            if(acct == null) {
            	Log.e(TAG, "getSignInAccount == null!");
                return;
            }
            
            Log.d(TAG, "Name: " + acct.getDisplayName()
    			+ ", email: " + acct.getEmail());
            
            m_GoogleID = acct.getId();
        	m_GoogleToken = acct.getIdToken();
        	Log.d(TAG, String.format("Google id: %s", m_GoogleID));
            
            notifyOnGetTokenListener(m_GoogleToken);
        } else {
            // not success
        	Log.e(TAG, "user cancel or check GoogleAPIs website <keystore-SHA-1> & <default_web_client_id>");
        }
    }
	
	/**
	 * Two steps: beginSignIn looks for matching credentials asynchronously, then the returned
	 * pending intent shows the One Tap UI, whose result arrives in onActivityResult under
	 * REQUEST_CODE_ONETAP_LOGIN. A failure such as no authorized account is only logged.
	 */
	public void OneTapLogin() {
		if(m_OneTapClient == null)
			return;

	    m_OneTapClient.beginSignIn(m_SignInRequest)
	            .addOnSuccessListener(mThisAc, new OnSuccessListener<BeginSignInResult>() {
	                @Override
	                public void onSuccess(BeginSignInResult result) {
	                    try {
	                        // The null fill-in intent and zero flags launch the pending intent
	                        // unchanged.
	                        mThisAc.startIntentSenderForResult(
	                                result.getPendingIntent().getIntentSender(), RequestCodes.REQUEST_CODE_ONETAP_LOGIN, null, 0, 0, 0);
	                    } catch (IntentSender.SendIntentException e) {
	                        Log.e(TAG, "Couldn't start One Tap UI: " + e.getLocalizedMessage());
	                    }
	                }
	            })
	            .addOnFailureListener(mThisAc, new OnFailureListener() {
	                @Override
	                public void onFailure(Exception e) {
	                    Log.e(TAG, "OneTapLogin fail :"+e.getLocalizedMessage());
	                }
	            });
	}
	
	public void OneTapLogout() {
		if(m_OneTapClient == null) return;
		// The returned task is not observed, so neither completion nor errors are reported.
		m_OneTapClient.signOut();
	}
}
