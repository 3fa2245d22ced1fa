package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

public class LineSDK {
    /**
     * Sent to the listener with no extra parameters once a login result has been stored.
     */
    public static final String EVENT_LINE_LOGIN_SUCCESS = "LineLoginSuccess";

    /**
     * Only one listener is held at a time. The key names the event, and param carries any extra
     * values.
     */
    public interface OnEventListener {
        void onEventCall(String key, Object... param);
    }

    /**
     * Shown in a dialog when ShareImg is given a path that does not exist.
     */
    public static final String LINE_SHARE_ERR_NOTFOUND = "File not found.";
    static final String TAG = "LineSDK";
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    static LineSDK m_Inst;

    private final String LINE_STORE_LINK = "https://play.google.com/store/apps/details?id=jp.naver.line.android";
    private final String LINE_PACKAGE_NAME = "jp.naver.line.android";
    /**
     * Stays empty when the string resource is missing, and the empty value is then passed to the
     * client builder and the login intent.
     */
    private String m_ChannelID = "";

    Activity m_MainAC;
    private LineApiClient m_LineApiClient;
    private String m_UserId = "";

    /**
     * Empty until a successful login. Logout only calls the API client, so this value and m_UserId
     * remain set afterwards.
     */
    private String m_AccessToken = "";

    public Button m_LineButton;
    OnEventListener m_OnEventListener = null;

    /***
     * OnEventListener 설정
     */
    public void setOnEventListener(OnEventListener callback) {
        if(null != m_OnEventListener) {
            m_OnEventListener = null;
        }
        m_OnEventListener = callback;
    }

    void notifyOnEventListener(String key, Object... param) {
        if (null != m_OnEventListener) {
            m_OnEventListener.onEventCall(key, param);
        }
    }

    /**
     * getIdentifier returns 0 when no such resource exists, which leaves m_ChannelID empty. A
     * builder exception is logged and leaves m_LineApiClient null, which Logout checks for.
     */
    LineSDK(Activity ac) {
        m_MainAC=ac;
        int resID = this.m_MainAC.getResources().getIdentifier("line_channel_id", "string", this.m_MainAC.getPackageName());
        if (resID != 0) m_ChannelID = this.m_MainAC.getResources().getString(resID);
        Log.d(TAG, String.format("id: %s", m_ChannelID));
        try {
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(m_MainAC, m_ChannelID);
            m_LineApiClient = apiClientBuilder.build();
        }catch (Exception e) { Log.e(TAG,e.getLocalizedMessage());}
    }

    /**
     * The first Activity passed wins: later calls return the existing instance and ignore their
     * argument.
     */
    public static LineSDK getInstance(Activity ac) {
        if (m_Inst == null) {
            m_Inst = new LineSDK(ac);
        }

        return m_Inst;
    }

    /**
     * Requests only the PROFILE scope. The result comes back to the host Activity under
     * RequestCodes.LINE_REQUEST_CODE and reaches this class only if forwarded to onActivityResult.
     */
    public void Login() {
        if(m_MainAC == null){
            Log.d(TAG, "Login MainAC = null");
            return;
        }
        Log.d(TAG, "Login");
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    m_MainAC,
                    m_ChannelID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());

            m_MainAC.startActivityForResult(loginIntent, RequestCodes.LINE_REQUEST_CODE);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } catch (NoClassDefFoundError e) {
            Log.e(TAG, e.toString());
        }
    }

    public void Logout() {
        Log.d(TAG, String.format("Logout"));
        // The client call runs on a new thread so the caller does not wait for it. Nothing reports
        // when it finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (m_LineApiClient != null) m_LineApiClient.logout();
            }
        }).start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        if(m_MainAC == null){
            Log.d(TAG, "onActivityResult MainAC = null");
            return;
        }
        // Other request codes and any result other than RESULT_OK, such as a cancelled Activity,
        // are ignored without logging.
        if (requestCode == RequestCodes.LINE_REQUEST_CODE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                LineLoginResult loginResult =LineLoginApi.getLoginResultFromIntent(Data);
                switch (loginResult.getResponseCode()) {
                    // The token and user ID are stored before the listener is notified, so the
                    // listener can read them through the getters. The picture URL can be null and
                    // is logged only when present.
                    case SUCCESS:{
                        m_AccessToken =loginResult.getLineCredential().getAccessToken().getTokenString();
                        m_UserId =loginResult.getLineProfile().getUserId();
                        Log.i(TAG,"Line UserId = " + m_UserId);
                        Log.i(TAG,"Line DisplayName = " + loginResult.getLineProfile().getDisplayName());
                        if(!(loginResult.getLineProfile().getPictureUrl() ==null)){
                            Log.i(TAG,"Line PictureUrl = " + loginResult.getLineProfile().getPictureUrl().toString());}
                        notifyOnEventListener(EVENT_LINE_LOGIN_SUCCESS);
                    }
                    break;

                    case CANCEL:
                        Log.d(TAG, "LINE Login Canceled by user.");
                        break;

                    // Covers every response code other than SUCCESS and CANCEL, and logs the error
                    // data.
                    default:
                        Log.e(TAG, loginResult.getErrorData().toString());
                        break;
                }
            }
        }
    }

    public String getUserId() {
        return m_UserId;
    }

    public String getAccessToken() {
        return m_AccessToken;
    }

    /**
     * Encodes with UTF-8 so the token can go into a URL query. For example, "a+b/c" becomes
     * "a%2Bb%2Fc". It returns "" if encoding throws.
     */
    public String getAccessTokenWithURLEncode() {
        String strToken = "";
        try {
            strToken = URLEncoder.encode(m_AccessToken, "utf-8");
        } catch (Exception e) {
            strToken = "";
            e.printStackTrace();
        }
        return strToken;
    }

    /**
     * 0 shares url as text, 1 treats title as an image file path, and 2 opens the chat list. Any
     * other value does nothing, and url is used only in case 0.
     */
    public void Share(int i, String url, String title) {
        switch(i){
            case 0:
                ShareLink(url);
                break;
            case 1:
                ShareImg(title);
                break;
            case 2:
                SharePick();
                break;
        }
    }

    public void ShareLink(String url) {
        if(!XlUtil.IsAppInstalled(m_MainAC, LINE_PACKAGE_NAME)){
            Log.d(TAG, "Line App not install.");
            XlUtil.openURL(m_MainAC,Uri.parse(LINE_STORE_LINK));
            return;
        }
        try{
            Uri uri;
            String timeShare = "line://msg/text/" + URLEncoder.encode(url, "utf-8");
            uri = Uri.parse(timeShare);
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }catch (Exception e){ Log.d(TAG, "Line App required.");
            XlUtil.openURL(m_MainAC,Uri.parse(LINE_STORE_LINK));

        }
    }

    public void ShareImg(String strPath) {
        if(!XlUtil.IsAppInstalled(m_MainAC, LINE_PACKAGE_NAME)){
            Log.d(TAG, "Line App not install.");
            XlUtil.openURL(m_MainAC,Uri.parse(LINE_STORE_LINK));
            return;
        }

        Log.d(TAG, "ShareImg image path: " + strPath);

        // The existence check runs before the URI is built, so a missing file shows the error
        // dialog instead of opening LINE.
        File file = new File(strPath);
        if(!file.exists()) {
            Log.d(TAG, "ShareImg file not found. path: " + strPath);
            ShowShareDialogErr(LINE_SHARE_ERR_NOTFOUND);
            return;
        }

        try{
            String strShare = "line://msg/image/";
            strShare += file.getPath();
            Log.d(TAG,strShare);
            Uri uri = Uri.parse(strShare);
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }catch (NullPointerException e){
            e.printStackTrace();
        }catch (Exception e){
            Log.d(TAG, "Line App required.");
            XlUtil.openURL(m_MainAC,Uri.parse(LINE_STORE_LINK));
        }
    }

    public void SharePick() {
        if(!XlUtil.IsAppInstalled(m_MainAC, LINE_PACKAGE_NAME))
        {
            Log.d(TAG, "Line App not install.");
            XlUtil.openURL(m_MainAC,Uri.parse(LINE_STORE_LINK));
            return;
        }
        try{
            Uri uri;
            // Opens the LINE chat list with no content attached.
            String timeShare = "line://nv/chat";
            uri = Uri.parse(timeShare);
            m_MainAC.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }catch (Exception e){
            Log.d(TAG, "Line App required.");
            XlUtil.openURL(m_MainAC,Uri.parse(LINE_STORE_LINK));
        }
    }
    private void ShowShareDialogErr(String _Msg) {

        // The dialog is built on the UI thread, so ShowShareDialogErr can be called from any
        // thread.
        m_MainAC.runOnUiThread(new Runnable(){

            @Override
            public void run() {
                XlUtil.GetDialog(m_MainAC,"",_Msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface _View, int _nButton) {
                            // The handler adds nothing beyond the dialog button's own handling.
                            return;
                        }
                    })
                    .show();
            }
        });
    }
}
