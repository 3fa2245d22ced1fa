/*
 * Central static hub of the login SDK: the constructor takes the host activity, reads resource
 * settings and the stored credentials, then sends an init request whose reply can override the API
 * URL, login type and login-button flags. Login and AutoLogin use the login status derived from
 * SharedPreferences to open a startup, link or logged-in view (as a fragment or an activity), or
 * to send a stored-credential login request. Request URLs are built by MakeURL and MakeURLContent
 * from the kMethod and kArgKeys tables, indexed by the METHOD_ constants, and signed with a hash
 * key. They are sent through XlWebDataAsynTask, whose callbacks update static fields and notify
 * the listeners. Nearly all state is static, so the last constructed instance (m_Inst) and its
 * activity are what every later call and callback uses.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.xl.sdk.ibridge.AIHelp;
import com.xl.sdk.ibridge.AppsFlyer;
import com.xl.sdk.ibridge.FacebookHandler;
import com.xl.sdk.ibridge.Firebase;
import com.xl.sdk.ibridge.GooglePlusHandler;
import com.xl.sdk.ibridge.IAPHandler;
import com.xl.sdk.ibridge.JFBAppEvent;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.TwitterSDK;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listener references are instance fields, but almost everything else is static. Constructing a
 * second instance replaces m_Activity, m_Inst and m_ParentView for every static caller. Callbacks
 * from requests that are still in flight then notify the newer instance's listeners through
 * m_Inst.
 */
public class XlAccountAPI {

    /**
     * notifyOnLoginProcessListener is called with bAccountLogin - 1, so a successful login
     * (bAccountLogin 1) reports 0, the same as LOGIN_SUCCEEDED. The failure paths in this class
     * show an error dialog instead of passing LOGIN_FAIL.
     */
    public static final int LOGIN_FAIL = -1;
    public static final int LOGIN_SUCCEEDED = 0;
    //----------
    public static final int LOGINUI_DEFAULT = 0;
    public static final int LOGINUI_OPEN = 1;
    public static final int LOGINUI_CLOSE = 2;
    //----------
    public static final int AUTOLOGIN_MODE_DEFAULT = 0; //登入畫面 可登入可註冊
    public static final int AUTOLOGIN_MODE_FASTCREATE = 1; //登入畫面 只能註冊
    public static final int AUTOLOGIN_MODE_LINK = 2; //登入畫面 只能綁定
    //--------------
    public static final int LOGIN_STATUS_UNLOGIN = 0;
    public static final int LOGIN_STATUS_FASTLOGIN = 1;
    public static final int LOGIN_STATUS_ACCOUNTLOGIN = 2;
    //--------------
    public static final int LC_CREATE = 1;
    public static final int LC_START = 2;
    public static final int LC_RESTART = 3;
    public static final int LC_RESUME = 4;
    public static final int LC_PAUSE = 5;
    public static final int LC_STOP = 6;
    public static final int LC_DESTROY = 7;

    /**
     * These are indices into kMethod, and each must equal the position of its name there. For
     * example, METHOD_PAY_CHECK is 12, kMethod[12] is pay_check, and MakeURLContent sends it as
     * method=mobile.pay_check. A new method has to be appended to both lists in the same position.
     */
    public static final int METHOD_CREATE_ACCOUNT = 0;
    public static final int METHOD_CREATE_ACCOUNT_QUICKLY = 1;
    public static final int METHOD_MAPPING = 2;
    public static final int METHOD_LOGIN= 3;
    public static final int METHOD_SOCIAL_LOGIN= 4;
    public static final int METHOD_FOLD= 5;
    public static final int METHOD_REDIR= 6;
    public static final int METHOD_PUSHTOKEN= 7;
    public static final int METHOD_SOCIAL_MAPPING= 8;
    public static final int METHOD_PAY_PREPARE= 9;
    public static final int METHOD_PAY_SUCCESS= 10;
    public static final int METHOD_PAY_UNFINISH= 11;
    public static final int METHOD_PAY_CHECK= 12;
    /**
     * METHOD_REBUY is index 13, so it resolves to the order_void_list name in kMethod, not to a
     * name that matches the constant.
     */
    public static final int METHOD_REBUY= 13;
    public static final int METHOD_PAY_CHECK_RETURN= 14;
    public static final int METHOD_AIHELP= 15;
    public static final int METHOD_PROMOTION= 16;

    /**
     * Holds 17 names, one for each METHOD_ constant from 0 to 16. Passing a number outside that
     * range to MakeURLContent throws ArrayIndexOutOfBoundsException when the method field is
     * built.
     */
    public static final String[] kMethod = {
            "create_account",
            "create_account_quickly",
            "create_account_mapping",
            "account_login",
            "social_login",
            "fold",
            "redir",
            "push_token",
            "social_mapping",
            "pay_prepare",
            "pay_success",
            "pay_unfinish",
            "pay_check",
            "order_void_list",
            "pay_check_return",
            "aihelp",
            "promotion",
    };

    /**
     * MakeArg uses these as indices into kArgKeys to get the query parameter name. For example,
     * METHOD_ARGMENT_KEY_ACCOUNT (1) becomes mid, METHOD_ARGMENT_SERVERID (10) becomes sid and
     * METHOD_ARGMENT_KEY_REFERRER (27) becomes refer. The two lists must stay aligned position by
     * position.
     */
    public static final int METHOD_ARGMENT_KEY_ID = 0;
    public static final int METHOD_ARGMENT_KEY_ACCOUNT = 1;
    public static final int METHOD_ARGMENT_KEY_PASSWORD = 2;
    public static final int METHOD_ARGMENT_KEY_NEW_PASSWORD = 3;
    public static final int METHOD_ARGMENT_KEY_SOCIAL_PLATFORM = 4;
    public static final int METHOD_ARGMENT_KEY_FB_ID = 5;
    public static final int METHOD_ARGMENT_KEY_SOCIAL_TOKEN = 6;
    public static final int METHOD_ARGMENT_TARGET = 7;
    public static final int METHOD_ARGMENT_TOKEN = 8;
    public static final int METHOD_ARGMENT_ACCOUNTID = 9;
    public static final int METHOD_ARGMENT_SERVERID = 10;
    public static final int METHOD_ARGMENT_CHARACTERID = 11;
    public static final int METHOD_ARGMENT_KEY_SOCIAL_ID = 12;
    public static final int METHOD_ARGMENT_KEY_PAYMENT = 13;
    public static final int METHOD_ARGMENT_KEY_LEVEL = 14;
    public static final int METHOD_ARGMENT_KEY_AUTHTIME = 15;
    public static final int METHOD_ARGMENT_KEY_PRODUCTID = 16;
    public static final int METHOD_ARGMENT_KEY_PACKNAME = 17;
    public static final int METHOD_ARGMENT_KEY_PPV1 = 18;
    public static final int METHOD_ARGMENT_KEY_ORDERKEY = 19;
    public static final int METHOD_ARGMENT_KEY_APIVERSION = 20;
    public static final int METHOD_ARGMENT_KEY_BUNDLEID = 21;
    public static final int METHOD_ARGMENT_KEY_CHARNAME = 22;
    public static final int METHOD_ARGMENT_KEY_USERID = 23;
    public static final int METHOD_ARGMENT_KEY_CHARLEVEL = 24;
    public static final int METHOD_ARGMENT_KEY_PAYLOAD = 25;
    public static final int METHOD_ARGMENT_KEY_EVENTID = 26;
    public static final int METHOD_ARGMENT_KEY_REFERRER = 27;
    public static final int METHOD_ARGMENT_KEY_RETURNURL = 28;

    /**
     * Holds 29 parameter names for indices 0 to 28. The blank lines only group them visually and
     * do not shift any position.
     */
    static final String[] kArgKeys = {
            "id",

            "mid",
            "pwd",
            "new_pwd",
            "provider",
            "fbid",
            "accesstoken",

            "target",
            "token",

            "aid",
            "sid",
            "cid",
            "socialid",

            "payment",
            "level",
            "authtime",
            "productId",
            "packageName",
            "ppv1",
            "orderkey",

            "apiversion",
            "bundleid",
            "char_name",
            "xluserid",

            "charlevel",
            "payload",
            "eventid",
            "refer",
            "returnurl",
    };

    /**
     * These are path segments for MakeURL_V2 on the SDK URL. The kMethod names, by contrast,
     * travel as a method query parameter to the API URL.
     */
    public static final String METHOD_V2_INIT = "init";
    public static final String METHOD_V2_LOGIN = "login";

    /**
     * A single preferences file holds the user ID, account name, password, open-app flag, ADID and
     * EU consent mode. ClearAccountData clears the whole file, so a logout drops every one of
     * these keys, not only the credentials.
     */
    public static final String STORE_NAME = "xl_LoginSDK_Prefs";

    static final String EU_CONSENT_MODE = "xlEUConsentMode";

    static final String TAG = "XlAccountAPI";

    /**
     * MakeURLContent joins this prefix to the kMethod name with a dot, giving values such as
     * mobile.account_login.
     */
    static final String m_kMethodid = "mobile";

    /**
     * Set only by the constructor. While it is null, most static methods return early with nothing
     * or with an empty string, so no request can be built before an instance exists.
     */
    static Activity m_Activity;
    static String m_kAppid = "";
    static String m_kSecretkey = "";
    static String m_kChannel = "";

    static String m_kCharid = "";
    static String m_kCharName = "";
    static String m_kCharLevel = "";

    static String m_kWorldid = "";
    static String m_kWorldName = "";

    /**
     * Filled from the token field of login replies. getMobileRedirUrl and PromotionAPI send it as
     * the token parameter.
     */
    static String m_Token = "";
    static String m_DefaultServer = "";
    static String m_ShowAgeList = "";
    static String m_RetvarJSON = "";
    static int m_nLoginState;
    static int m_nAutoLoginMode;
    static int m_nLoginType;
    /**
     * Sent unchanged as the submittal parameter of every MakeURLContent request.
     */
    static int m_nSubmittal;
    static String m_kGameStartJson = "";
    static String m_eventId = "";
    static String m_referrer = "";
    /**
     * Starts at 1. The constructor changes it only when the xlpaycheck_mode resource is exactly
     * "1" or "0", so any other text keeps the current value.
     */
    static int m_nPayCheckMode = 1;
    public static int m_nTwitterLoginType;

    /**
     * setIAPStoreList replaces the contents wholesale on each login reply that carries an
     * iap_list.
     */
    public static List<String> m_kIAPSkuList = new ArrayList<>();
    /**
     * Holds the full text of the last VIEW-intent URI seen by ParsingDeepLink, recorded before the
     * mode is checked.
     */
    public static String m_kURLSchemeTemp = "";
    static String m_kPlatform = "Android";
    /**
     * The SDK URL serves the V2 init and login paths, while kBaseURL serves every kMethod request.
     * Both setters ignore empty strings, so a missing resource keeps the earlier value.
     */
    static String m_kSDKURL = "";
    static String kBaseURL = "";

    public static XlAccountAPI m_Inst = null;
    public static ViewGroup m_ParentView = null;
    /**
     * The constructor always sets this to true, so the fragment branches run unless a caller
     * changes this public field afterwards.
     */
    public static boolean m_bIsFragment = true;
    public static boolean m_bIsAppCompatActivity = false;
    static JSONObject m_kRemotoConfigData;
    /**
     * When true, ShowAIHelp fetches the config from the server before showing. When false, it
     * reuses m_AIHelpConfig from the last successful fetch.
     */
    static boolean m_bAIHelpConfigUpdate = true;
    static JSONObject m_AIHelpConfig = null;

    /**
     * initSDKUrl sets each flag only when its key appears in login_button, so an absent key leaves
     * the flag at its previous value. No reply can move a flag back to 0.
     */
    public static int m_quickly = 0; //0未使用 1開啟 2關閉
    public static int m_xplus = 0;
    public static int m_google = 0;
    public static int m_apple = 0;
    public static int m_facebook = 0;
    public static int m_twitter = 0;
    public static int m_line = 0;

    /**
     * These are instance fields, but static code and static callbacks reach them only through
     * m_Inst.
     */
    OnLoginProcessListener m_OnLoginProcessListener = null;
    OnLifeCycleListener m_OnLifeCycleListener = null;
    OnRegiserProcessListener m_OnRegiserProcessListener = null;

    OnEventListener m_OnEventListener = null;

    /**
     * The order of steps matters. The activity and m_Inst are stored first, because every resource
     * read, InitLoginStatus (which reads preferences) and initSDKUrl depend on m_Activity. The URL
     * resources are applied before initSDKUrl, so its request goes to xlsdk_url. ParsingDeepLink
     * runs last with isOnCreate true, so a launch link in apitest mode cannot replace the API URL.
     */
    public XlAccountAPI(Activity ac, ViewGroup v) {
        m_Activity = ac;
        m_Inst = this;
        // With no view given, the activity's content root hosts the SDK views.
        if (v == null) {
            m_ParentView = (ViewGroup) m_Activity.findViewById(android.R.id.content);
        } else {
            m_ParentView = v; //如果指定view,則由指定的view承載
        }

        XlUtil.readLanguage(m_Activity);

        Log.i(TAG, "TimeZone: " + XlUtil.getTimeZone());
        Log.i(TAG, String.format("DeviceLanguage: %s langCode: %s country: %s", XlUtil.getDeviceLanguage(1), XlUtil.getDeviceLanguage(0), XlUtil.getDeviceLanguage(2)));
        Log.i(TAG, "Store Channel: " + XlUtil.getStringMetaData(m_Activity, "CHANNEL"));
        kDeviceModel = XlUtil.getDeviceModel();
        kPlatform_ver = XlUtil.getDeviceOS();
        Log.i(TAG, "DeviceModel: " + kDeviceModel);
        Log.i(TAG, "DeviceOS: " + kPlatform_ver);

        // This resource value is only the starting point: an init reply carrying twitterlogintype
        // overwrites it later.
        m_nTwitterLoginType = XlUtil.GetIntResourceByName(m_Activity, "xlweb_twitter_login");
        Log.i(TAG, "TwitterLoginType: " + m_nTwitterLoginType);
        m_bIsFragment = true;
            Log.i(TAG, "LoginSubView: " + m_bIsFragment);

        m_bIsAppCompatActivity = m_Activity instanceof AppCompatActivity;
        Log.i(TAG, "IsAppCompatActivity: " + m_bIsAppCompatActivity);

        // SetAppid stores even an empty string, and Login then refuses to run. SetAPIUrl and
        // SetSDKUrl skip empty values, so whatever value they held before remains.
        SetAppid(XlUtil.GetStringResourceByName(m_Activity, "xlogin_appid"));
        SetAPIUrl(XlUtil.GetStringResourceByName(m_Activity, "xlogin_url"));
        SetSDKUrl(XlUtil.GetStringResourceByName(m_Activity, "xlsdk_url"));

        SetChannel(XlUtil.GetStringResourceByName(m_Activity, "xlogin_channel"));
        // The secret is used only inside getHashKey and is never sent as a parameter of its own.
        m_kSecretkey = XlUtil.GetStringResourceByName(m_Activity, "xlogin_secretkey");

        //----------------
        Log.i(TAG, "DEBUG_LOG : " + XlUtil.DEBUG_LOG);

        String paycheckmode = XlUtil.GetStringResourceByName(m_Activity, "xlpaycheck_mode");
        if (paycheckmode.contentEquals("1")) {
            m_nPayCheckMode = 1;
        } else if (paycheckmode.contentEquals("0")) {
            m_nPayCheckMode = 0;
        }
        Log.i(TAG, "IAP PayCheckMode : " + m_nPayCheckMode);

        // Without Play Services no ID is fetched, and GetADID returns whatever is stored, or "0".
        if (XlUtil.hasGooglePlayServices(m_Activity)) {
            retrieveAdvertisingID(m_Activity);
        }

        // Any value other than 1 leaves m_nLoginType unchanged. initSDKUrl can still switch it
        // later from the logintype field of its reply.
        if (XlUtil.GetIntResourceByName(m_Activity, "xllogintype") == 1) { //0:sdk 1:web
            SetLoginType(1);
        }

        //----------------
        XlFileHandler.setAssetManager(m_Activity, "");

        // Must follow the m_Activity assignment, because the status comes from the stored account
        // name, user ID and password.
        InitLoginStatus();

        // The init request is asynchronous. Calls made right after construction can still see the
        // resource API URL and login type until its reply arrives.
        initSDKUrl();

        //----------------
        ParsingDeepLink(m_Activity.getIntent(), true);
    }

    /**
     * Clearing the flag also clears m_bIsShowLoginView, which is what lets Login() open a view
     * again. Setting the flag to true leaves m_bIsShowLoginView as it is.
     */
    public static void setIsLogging(boolean m_bIsLogging) {
        XlAccountAPI.m_bIsLogging = m_bIsLogging;
        Log.i(TAG, "setIsLogging: " + m_bIsLogging);
        if (!m_bIsLogging) {
            m_bIsShowLoginView = false;
        }
    }

    /**
     * AutoLogin and the fast-create path check this flag, so a second login request is dropped
     * while the first one is running.
     */
    public static boolean isLogging() {
        return m_bIsLogging;
    }

    /**
     * Login() sets this flag, and it is cleared only through setIsLogging(false). That happens via
     * error dialogs, ClearAccountData, BrowserLogin, the re-login path and login activity results.
     */
    static boolean m_bIsShowLoginView = false;
    static boolean m_bIsLogging = false;

    public void setOnEventListener(OnEventListener _On) {
        m_OnEventListener = _On;
    }

    /**
     * With no listener the event is dropped. Keys raised in this class include webpay_success,
     * webpay_check_receipt, iap_pay_check_result, firstview_finish, social_share, logout_finish,
     * lang_translate and ageview_getquota, with their extra arguments passed through as given.
     */
    public void notifyOnEventListener(String eventKey, Object... args) {
        if (m_OnEventListener != null)
            m_OnEventListener.onEventCall(eventKey, args);
    }

    /**
     * Replaces the list rather than merging into it. A null array throws at the log call before
     * the list is cleared.
     */
    public static void setIAPStoreList(JSONArray ary) {
        Log.i(TAG, "setIAPStoreList: " + ary.toString());
        m_kIAPSkuList.clear();
        try {
            for (int i = 0; i < ary.length(); i++) {
                m_kIAPSkuList.add(ary.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored password is required in both logged-in branches, and the account name takes
     * priority over the ID. For example, ID 123 with an empty name and a password gives FASTLOGIN,
     * while a name with no password gives UNLOGIN.
     */
    private void InitLoginStatus() {
        if (GetUserName().length() > 0 && GetUserPassword().length() > 0)
            SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);
        else if (GetUserID().length() > 0 && GetUserPassword().length() > 0)
            SetLoginStatus(LOGIN_STATUS_FASTLOGIN);
        else
            SetLoginStatus(LOGIN_STATUS_UNLOGIN);
    }


    public static int GetPayCheckMode() {
        return m_nPayCheckMode;
    }

    /**
     * No empty check here, unlike the URL setters, so an empty app ID makes Login() log and
     * return.
     */
    public void SetAppid(String appid) {
        m_kAppid = appid;
        Log.i(TAG, "SetAppid " + m_kAppid);

    }

    public static String GetAppid() {
        return m_kAppid;
    }

    public void SetSDKUrl(String url) {
        if (!url.isEmpty()) {
            m_kSDKURL = url;
            Log.i(TAG, "SetSDKUrl " + m_kSDKURL);
        }
    }

    public static String GetSDKUrl() {
        return m_kSDKURL;
    }

    /**
     * Besides the constructor, the loginurl field of the init reply and an apitest deep link also
     * call this, and empty values are ignored on every path.
     */
    public void SetAPIUrl(String url) {
        if (!url.isEmpty()) {
            kBaseURL = url;
            Log.i(TAG, "SetAPIUrl " + kBaseURL);
        }
    }

    public static String GetAPIUrl() {
        return kBaseURL;
    }

    public void SetSubmittal(int subm) {
        m_nSubmittal = subm;
        Log.i(TAG, "SetSubmittal " + m_nSubmittal);
    }

    /**
     * Every MakeURLContent request sends this value URL-encoded as the extra parameter.
     * ParsingGameStartJSON stores only text that parses as a JSON object.
     */
    public void SetGameStartJson(String json) {
        m_kGameStartJson = json;
    }

    public static String GetGameStartJson() {
        return m_kGameStartJson;
    }

    public static void SetRemotoConfigData(JSONObject obj) {
        m_kRemotoConfigData = obj;
    }

    /**
     * Returns an empty string until SetRemotoConfigData has been given a non-null object.
     */
    public static String GetRemotoConfigData() {
        if (m_kRemotoConfigData != null) {
            return m_kRemotoConfigData.toString();
        }
        return "";
    }

    public void SetChannel(String channel) {
        m_kChannel = channel;
    }

    public static String GetChannel() {
        return m_kChannel;
    }

    /**
     * These character and world values are sent as cid, char_name, charlevel and sid by the redir,
     * pay and promotion requests. They keep their last value until the game sets them again.
     */
    public void SetCharid(String charID) {
        m_kCharid = charID;
    }

    public static String GetCharid() {
        return m_kCharid;
    }

    public void SetCharName(String str) {
        m_kCharName = str;
    }

    public static String GetCharName() {
        return m_kCharName;
    }

    public void SetCharLevel(String str) {
        m_kCharLevel = str;
    }

    public static String GetCharLevel() {
        return m_kCharLevel;
    }

    public void SetWorldid(String worldID) {
        m_kWorldid = worldID;
    }

    public static String GetWorldid() {
        return m_kWorldid;
    }

    public void SetWorldName(String str) {
        m_kWorldName = str;
    }

    public static String GetWorldName() {
        return m_kWorldName;
    }

    public static String GetToken() {
        return m_Token;
    }

    public static void SetToken(String token) {
        m_Token = token;
    }

    // ---
    public static void SetLoginStatus(int loginStatus) {
        m_nLoginState = loginStatus;
    }

    public static int GetLoginStatus() {
        return m_nLoginState;
    }

    /**
     * AutoLogin(int) stores the mode before branching, so the value is recorded even when no
     * action follows.
     */
    public static void SetAutoLoginMode(int mode) {
        Log.i(TAG, "SetAutoLoginMode: " + mode);
        m_nAutoLoginMode = mode;
    }
    public static int GetAutoLoginMode() {
        return m_nAutoLoginMode;
    }

    public static void SetLoginType(int m_nLoginType) { //1是網頁登入
        Log.i(TAG, "SetLoginType: " + m_nLoginType);
        XlAccountAPI.m_nLoginType = m_nLoginType;
    }

    public static int GetLoginType() { //1是網頁登入
        return m_nLoginType;
    }

    /**
     * Overwritten by the age_list field of each successful login reply and of every pay_prepare
     * reply that reaches that field.
     */
    public static void SetShowAgeList(String str) {
        m_ShowAgeList = str;
        Log.i(TAG, "SetShowAgeList " + m_ShowAgeList);
    }

    public static String getShowAgeList() {
        return m_ShowAgeList;
    }

    public static void SetDefaultServer(String server) {
        m_DefaultServer = server;
    }

    public static String GetDefaultServer() {
        return m_DefaultServer;
    }

    public static void SetRetvarJSON(String json) {
        m_RetvarJSON = json;
    }

    public static String GetRetvarJSON() {
        return m_RetvarJSON;
    }

    /**
     * ParsingDeepLink sets this from a promotion link. PromotionAPI sends it and then resets both
     * this value and the referrer to empty strings.
     */
    public static void SetPromotionEventID(String id) {
        m_eventId = id;
    }

    public static String GetPromotionEventID() {
        return m_eventId;
    }

    public static void SetPromotionReferrer(String refer) {
        m_referrer = refer;
    }

    public static String GetPromotionReferrer() {
        return m_referrer;
    }

    /**
     * Reads only the stored account name, while isBinded reads the in-memory login status. The two
     * can disagree, for example while a stored name exists but the status was never set to
     * ACCOUNTLOGIN.
     */
    public boolean IsBindingAccount() {
        return GetUserName().length() > 0;
    }

    /**
     * Returns 1 only for ACCOUNTLOGIN. Fast-login and logged-out both give 0.
     */
    public static int isBinded() {
        return GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN ? 1 : 0;
    }

    //--------
    public interface OnLoginProcessListener {
        public abstract void onCompleted(int _retCode);
    }

    public void setOnLoginProcessListener(OnLoginProcessListener _On) {
        m_OnLoginProcessListener = _On;
    }

    /**
     * The account ID is recorded with XlFileHandler and the push token is sent only when a
     * listener is registered. With no listener, none of the three steps happen.
     */
    void notifyOnLoginProcessListener(int _retCode) {
        if (m_OnLoginProcessListener != null) {
            XlFileHandler.setLoginAccountID(GetUserID());
            Firebase.sendPushTokenToXLSDKUrl(GetUserID());
            m_OnLoginProcessListener.onCompleted(_retCode);
        }
    }

    //--------
    public interface OnLifeCycleListener {
        public abstract void onCompleted(int cycleState);
    }

    public void setOnLifeCycleListener(OnLifeCycleListener _On) {
        m_OnLifeCycleListener = _On;
    }

    void notifyOnLifeCycleListener(int cycleState) {
        if (m_OnLifeCycleListener != null) {
            m_OnLifeCycleListener.onCompleted(cycleState);
        }
    }
    //--------
    public interface OnRegiserProcessListener {
        public abstract void onCompleted(String _retCode);
    }

    public void setOnRegiserProcessListener(OnRegiserProcessListener _On) {
        m_OnRegiserProcessListener = _On;
    }

    /**
     * WebLoginCB calls this with web_login only when the reply marks a first-time account.
     */
    void notifyOnRegiserProcessListener(String _retCode) {
        if (m_OnRegiserProcessListener != null) {
            m_OnRegiserProcessListener.onCompleted(_retCode);
        }
    }

    public interface OnEventListener {
        public abstract void onEventCall(String eventKey, Object... args);
    }

    //--------
    public static void MakeArg(Map<String, String> map, int argKey, String argStr) {
        // The map is keyed by parameter name, so a second call with the same argKey overwrites the
        // earlier value. An argKey outside 0 to 28 throws.
        map.put(kArgKeys[argKey], argStr);
    }

    // Builds <xlsdk_url>/<method>/<argStr>?<extParam>
    public static Uri MakeURL_V2(String method, String argStr, Map<String, String> extParam) {
        // Returns null with no activity or no SDK URL, and both callers check for that. appendPath
        // and appendQueryParameter encode their input, so argStr stays a single path segment. For
        // example, init with app ID A and platform=Android gives <sdk>/init/A?platform=Android
        // plus the other entries.
        if (m_Activity == null) return null;

        if (GetSDKUrl().isEmpty()) {
            Log.i(TAG, "xlsdk_url null, MakeURL_V2 disable.");
            return null;
        }

        Uri.Builder uri = Uri.parse(GetSDKUrl()).buildUpon();
        uri.appendPath(method);
        uri.appendPath(argStr);

        if (extParam != null) {
            for (String key : extParam.keySet()) {
                uri.appendQueryParameter(key, extParam.get(key));
            }
        }
        return uri.build();
    }

    //kBaseURL kMethod[kMethodID]
    public static String MakeURL(int kMethodID, Map<String, String> map) {
        // Returns an empty string with no activity. With an empty API URL the result starts with a
        // bare ?.
        if (m_Activity == null) return "";

        String tempStr = GetAPIUrl() + "?";
        tempStr += MakeURLContent(kMethodID, map);
        return tempStr;
    }

    public static String MakeURLContent(int kMethodID, Map<String, String> map) {
        if (m_Activity == null) return "";

        // The hash key is computed over exactly the appid, method and rp_data_type text built so
        // far, so these three must stay first and in this order. Every field appended afterwards,
        // including the caller's map, is outside the hash. For example,
        // appid=A&method=mobile.fold&rp_data_type=json is hashed with &secret= and the key
        // appended.
        String tempStr = "appid=" + GetAppid();
        tempStr += "&method=" + m_kMethodid + "." + kMethod[kMethodID];
        tempStr += "&rp_data_type=json";
        tempStr += "&hashkey=" + getHashKey(tempStr);
        try {
            // If encoding throws, the whole deviceid parameter is left out, not sent empty.
            tempStr += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "MakeURLContent deviceid exception: " + e.getLocalizedMessage());
        }

        tempStr += "&appchannel=" + GetChannel();
        tempStr += "&submittal=" + m_nSubmittal;
        tempStr += "&platform=" + m_kPlatform;
        tempStr += "&hardware=" + kDeviceModel;
        tempStr += "&platform_ver=" + kPlatform_ver;
        try {
            // Uses getLongVersionCode on API 28 and later, and the older int versionCode before
            // that. If the package lookup fails, appver is left out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tempStr += "&appver=" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).getLongVersionCode();
            } else {
                tempStr += "&appver=" + m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
            }
        } catch (Exception e) {
            Log.e(TAG, "MakeURLContent appver exception: " + e.getLocalizedMessage());
        }
        tempStr += "&lang=" + XlUtil.loadLanguage(m_Activity);
        // The session ID is generated once per process, so every request in a run shares it.
        tempStr += "&sessionid=" + GetSessionID();
        tempStr += "&currency=" + IAPHandler.getStoreCurrency();
        tempStr += "&cy=" + XlUtil.getDeviceLanguage(2);
        try {
            tempStr += "&extra=" + URLEncoder.encode(GetGameStartJson(), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "MakeURLContent extra exception: " + e.getLocalizedMessage());
        }
        tempStr += "&os=" + "android";
        tempStr += "&deeplink=" + m_Activity.getPackageName();

        // Map values are appended as given, without encoding, so callers encode any value that
        // needs it, as getMobileRedirUrl does for char_name and PromotionAPI does for refer.
        // Parameter order follows HashMap iteration, which is not specified.
        if (map != null) {
            for (String key : map.keySet()) {
                tempStr += "&" + key + "=";
                tempStr += map.get(key);
            }
        }

        return tempStr;
    }

    /**
     * Builds a redir request URL carrying target, aid, sid, cid, token, charlevel and the encoded
     * char_name. Logout(2) uses it with req_removal. If encoding the name fails, char_name is left
     * out.
     */
    public static String getMobileRedirUrl(String urlTarget) {
        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_TARGET, urlTarget);
        MakeArg(map, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(map, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(map, METHOD_ARGMENT_TOKEN, GetToken());
        MakeArg(map, METHOD_ARGMENT_KEY_CHARLEVEL, GetCharLevel());

        try {
            MakeArg(map, METHOD_ARGMENT_KEY_CHARNAME, URLEncoder.encode(GetCharName(), "utf-8"));
        } catch (Exception e) {
            Log.e(TAG, "getMobileRedirUrl GetCharName exception: " + e.getLocalizedMessage());
        }

        return MakeURL(METHOD_REDIR, map);
    }

    /**
     * subTarget is appended verbatim after the query string, so it needs a leading & to become
     * another parameter, as in &page=2.
     */
    public static String getMobileRedirUrl(String urlTarget, String subTarget) {
        String targetURL = getMobileRedirUrl(urlTarget);

        targetURL += subTarget;

        return targetURL;
    }

    /**
     * Works on a copy of the content, so the secret is appended only to the text passed to
     * XlUtil.getMD5 and never to the outgoing query.
     */
    static String getHashKey(String urlContent) {
        String tempStr = urlContent;
        tempStr += "&secret=" + m_kSecretkey;
        return XlUtil.getMD5(tempStr);
    }
    //---------------------------------------------------------

    static String kDeviceModel = "";
    /**
     * Filled by the constructor and sent as hardware and platform_ver. Both are empty strings for
     * any URL built before that.
     */
    static String kPlatform_ver = "";

    //--------
    public static void initSDKUrl() {
        // Sends <sdk>/init/<appid> with the channel, platform and device ID. Reply keys that are
        // present override settings, and absent keys keep the resource values. Without an SDK URL
        // no request is sent and the resource settings stay in force.
        if (m_Activity == null) return;

        Map<String, String> map = new HashMap<>();
        map.put("appchannel", GetChannel());
        map.put("platform", m_kPlatform);
        try {
            map.put("deviceid", URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Uri uri = MakeURL_V2(METHOD_V2_INIT, GetAppid(), map);
        if (uri != null) {
            Log.i(TAG, "initSDKUrl: " + uri);
            XlWebDataAsynTask asynLogin = new XlWebDataAsynTask(m_Activity, false);

            asynLogin.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "initSDKUrl Result: " + result);

                    // All keys share one try block, so a parse error on one key abandons the keys
                    // after it, while the keys already applied stay applied.
                    if (result != null && result.length() != 0) {
                        try {
                            JSONObject json = new JSONObject(result);

                            // Goes through SetAPIUrl, so an empty loginurl keeps the current API
                            // URL.
                            if (json.has("loginurl")) {
                                m_Inst.SetAPIUrl(json.getString("loginurl"));
                            }
                            if (json.has("xlogurl")) {
                                XlHttpLog.SetLogUrl(json.getString("xlogurl"));
                            }
                            if (json.has("logintype")) {
                                SetLoginType(json.getInt("logintype"));
                            }
                            if (json.has("gwb")) {
                                XlBlockChain.getInstance(m_Activity).SetWalletUrl(json.getString("gwb"));
                            }
                            if (json.has("twitterlogintype")) {
                                m_nTwitterLoginType = json.getInt("twitterlogintype");
                                Log.i(TAG, "set TwitterLoginType: " + m_nTwitterLoginType);
                            }
                            // Each present key maps true to 1 and false to 2. A non-boolean value
                            // throws and skips the remaining buttons.
                            if (json.has("login_button")) {
                                JSONObject json2 = json.getJSONObject("login_button");
                                if (json2.has("quickly")) m_quickly = json2.getBoolean("quickly") ? 1 : 2;
                                if (json2.has("xplus")) m_xplus = json2.getBoolean("xplus") ? 1 : 2;
                                if (json2.has("google")) m_google = json2.getBoolean("google") ? 1 : 2;
                                if (json2.has("apple")) m_apple = json2.getBoolean("apple") ? 1 : 2;
                                if (json2.has("facebook")) m_facebook = json2.getBoolean("facebook") ? 1 : 2;
                                if (json2.has("twitter")) m_twitter = json2.getBoolean("twitter") ? 1 : 2;
                                if (json2.has("line")) m_line = json2.getBoolean("line") ? 1 : 2;

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            asynLogin.execute(uri.toString());
        }
    }

    /**
     * Clears the logging flag, and with it the view-shown flag, before handing login to the
     * browser. The scheme parameter carries the package name. A web login result is taken in by
     * the logincallback deep link in ParsingDeepLink.
     */
    public static void BrowserLogin() {
        if (m_Activity == null) return;

        setIsLogging(false);

        Map<String, String> map = new HashMap<>();
        map.put("appchannel", GetChannel());
        map.put("platform", m_kPlatform);
        try {
            map.put("deviceid", URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        map.put("scheme", m_Activity.getPackageName());
        Uri uri = MakeURL_V2(METHOD_V2_LOGIN, GetAppid(), map);
        if (uri != null) {
            XlUtil.OpenBrowser(m_Activity, uri);
        }else {
            Log.i(TAG, "BrowserLogin makeURL null");
        }
    }



    /**
     * Web login type 1 skips the native views entirely and goes to the browser.
     */
    static void toStartupView() {
        if (GetLoginType() == 1) { //網頁登入
            BrowserLogin();
            return;
        }

        if (m_bIsFragment) {
            XlStartupFragment.instanceView(m_Activity, "");
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlStartupActivity.class);
            m_Activity.startActivityForResult(intent, 6001);
        }
    }

    /**
     * Unlike toStartupView there is no web-login check, so the native link view opens even when
     * web login type is 1.
     */
    static void toLinkView() {
        if (m_bIsFragment) {
            XlLinkFragment.instanceView(m_Activity, "");
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlLinkActivity.class);
            m_Activity.startActivityForResult(intent, 6001);
        }
    }

    /**
     * Uses LOGINED_REQUEST_CODE, which onActivityResult answers by clearing the logging flag.
     */
    static void toLoginedView() {
        if (m_bIsFragment) {
            XlLoginedFragment.instanceView(m_Activity, "");
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlLoginedActivity.class);
            m_Activity.startActivityForResult(intent, RequestCodes.LOGINED_REQUEST_CODE);
        }
    }

    /**
     * Returns silently without an activity or an app ID. A second call while a view is up is
     * ignored, because m_bIsShowLoginView stays true until setIsLogging(false) is called.
     */
    public static void Login() {
        if (m_Activity == null) {
            Log.i(TAG, "m_Activity is null");
            return;
        }

        if (GetAppid().isEmpty()) {
            Log.i(TAG, "AppID is empty");
            return;
        }

        if (m_bIsShowLoginView) {
            Log.i(TAG, "login view is show!");
            return;
        }
        m_bIsShowLoginView = true;

        // Both account and fast login go to the logged-in view. Only a logged-out user reaches the
        // startup view, which may open the browser instead.
        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
			toLoginedView();
		} else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {
            toLoginedView();
		} else {
            toStartupView();
		}

        // Event code 4 goes to three trackers on every call that passes the guards, whichever view
        // or browser path was taken.
        XlHttpLog.OnEventLog(4, null);
        Firebase.logEvent(4, null);
        JFBAppEvent.logEvent(4, null);
    }

    /**
     * Example: FASTCREATE with UNLOGIN status and no login in flight sets the flag, logs
     * account-make-try events and calls XlStartupImp.FastinAccount. The same call with FASTLOGIN
     * status goes to AutoLogin() and logs in with the stored ID.
     */
    public void AutoLogin(int mode) {
        SetAutoLoginMode(mode);

        // LINK always returns here, acting only for fast-login users and otherwise just logging.
        if (mode == AUTOLOGIN_MODE_LINK) {
            if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) { //授權綁定
                toLinkView();
            } else {
                Log.i(TAG, "AutoLogin mode = " + AUTOLOGIN_MODE_LINK + ", but no fastlogin account.");
            }
            return;
        }

        if (GetLoginStatus() != LOGIN_STATUS_UNLOGIN) {
            AutoLogin();
            return;
        }

        if (mode == AUTOLOGIN_MODE_DEFAULT) {
            Login();
        } else if (mode == AUTOLOGIN_MODE_FASTCREATE) {
            // Only the fast-create path checks and sets the flag here. The DEFAULT path relies on
            // Login's own view-shown guard.
            if (isLogging()) return;
            setIsLogging(true);

            XlHttpLog.XlEvent_AccountMakeTry("fast");
            AppsFlyer.AppsFlyerEventAccountMakeTry("fast");
            JFBAppEvent.FBEventAccountMakeTry("fast");
            Firebase.EventAccountMakeTry("fast");

            XlStartupImp ai = new XlStartupImp();
            ai.FastinAccount(m_Activity);
        }
    }

    /**
     * Account login sends mid=<name> and fast login sends id=<id>, both with pwd=<stored
     * password>, to mobile.account_login. UNLOGIN falls through to Login() without setting the
     * logging flag, which is why setIsLogging(true) comes after the branch.
     */
    public void AutoLogin() {
        if (isLogging()) return;

        Map<String, String> map;

        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
            map = new HashMap<>();
            MakeArg(map, METHOD_ARGMENT_KEY_ACCOUNT, GetUserName());
        } else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {
            map = new HashMap<>();
            MakeArg(map, METHOD_ARGMENT_KEY_ID, GetUserID());
        } else {
            Login();
            return;
        }

        setIsLogging(true);
        MakeArg(map, METHOD_ARGMENT_KEY_PASSWORD, GetUserPassword());

        String[] kURLStr = {
                MakeURL(METHOD_LOGIN, map)
        };

        // The trace is keyed by the method name, so start and stop must use the same kMethod
        // entry.
        Firebase.performanceTraceStart(kMethod[METHOD_LOGIN], null);
        XlWebDataAsynTask asynLogin = new XlWebDataAsynTask(m_Activity);

        asynLogin.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(kMethod[METHOD_LOGIN]);
                int bAccountLogin = 0;
                String retStatus = "-1";
                JSONObject mData = null;

                Log.i(TAG, "Result: " + result);

                if (result != null && result.length() != 0) {
                    try {
                        mData = new JSONObject(result);
                        String status = mData.getString("status");
                        retStatus = status;
                        // Only status "1" counts as success. A missing field throws and counts as
                        // failure even when the status was 1, while values saved before that
                        // field, such as the user ID, stay saved.
                        if (status.equals("1")) {
                            JSONObject json = new JSONObject(mData.getString("data"));
                            SaveUserID(json.getString("id"));
                            SaveUserName(json.getString("account_name"));
                            SetToken(json.getString("token"));
                            SetShowAgeList(json.getString("age_list"));
                            SetDefaultServer(json.getString("default_server"));
                            SetRetvarJSON(json.getString("retvar"));
                            setIAPStoreList(json.getJSONArray("iap_list"));
                            bAccountLogin = 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bAccountLogin = 0;
                    }
                }

                if (bAccountLogin != 0) {
                    if (m_Inst != null)
                        m_Inst.notifyOnLoginProcessListener(bAccountLogin - 1);
                } else {
                    // Status -11031 during account login clears the logging flag, which also
                    // clears the view-shown flag, and reopens Login. Any other failure shows the
                    // error dialog, which clears the flag itself.
                    if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN &&
                            retStatus.equals("-11031")
                    ) { //重新登入
                        Log.i(TAG, "Auto Login Change Password Exception! re-login.");
                        setIsLogging(false);
                        Login();
                    } else {
                        showAPIConnectionErrDialog(m_Activity, retStatus, mData);
                    }
                }
            }
        });

        asynLogin.execute(kURLStr);
    }

    /**
     * Returns at once when nobody is logged in. Type 1 clears the data without asking. Type 2
     * opens the req_removal redirect page. Any other type asks for confirmation first.
     */
    public static void Logout(int logoutType) {
        if (m_Activity == null) return;

        if (GetLoginStatus() == LOGIN_STATUS_UNLOGIN) {
            Log.i(TAG, "Call Logout, but NOT login yet.");
            return;
        }

        if (logoutType == 1) {
            ClearAccountData();
            return;
        }

        if (logoutType == 2) {
            OpenWebView(getMobileRedirUrl("req_removal"));
            return;
        }

        // The English labels stay when the string resource is absent and its ID comes back as 0.
        String okStr = "OK";
        int okId = XlUtil.GetResourseIdByName(m_Activity, "string", "x_ok");
        if (okId != 0) {
            okStr = m_Activity.getResources().getString(okId);
        }

        String cancelStr = "Cancel";
        int cancelId = XlUtil.GetResourseIdByName(m_Activity, "string", "x_cancel");
        if (cancelId != 0) {
            cancelStr = m_Activity.getResources().getString(cancelId);
        }

        // The two dialogs differ only in their message resource. OK clears all stored account
        // data, and Cancel does nothing.
        if (GetLoginStatus() == LOGIN_STATUS_ACCOUNTLOGIN) {
            String msgStr = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "x_logout_confirm"));
            XlUtil.GetDialog(
                    m_Activity,
                    "",
                    msgStr).setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ClearAccountData();
                }
            }).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else if (GetLoginStatus() == LOGIN_STATUS_FASTLOGIN) {
            String msgStr = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "x_logout_id_note"));
            XlUtil.GetDialog(
                    m_Activity,
                    "",
                    msgStr).setPositiveButton(okStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ClearAccountData();
                }
            }).setNegativeButton(cancelStr, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        } else {
            Log.i(TAG, "Call Logout, but NOT login yet.");
        }
    }


    /**
     * Both short overloads pass false for _bFinishView, so a -11035 reply reached through them
     * logs out and reopens Login without closing the current view.
     */
    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID) {
        showAPIConnectionErrDialog(_kParentAc, _kErrMsgID, null, false);
    }

    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID, JSONObject json) {
        showAPIConnectionErrDialog(_kParentAc, _kErrMsgID, json, false);
    }

    // Shows the localized message for an API status code; -10902, -11035 and -11036 run a follow-up action on OK
    public static void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID, JSONObject json, boolean _bFinishView) {
        // Clears the logging flag before any other check, even with a null activity, so every
        // failure path allows Login() to open a view again.
        setIsLogging(false);

        if (_kParentAc == null) return;

        final String _kSpecialID_10902 = "-10902";
        final String _kSpecialID_11035 = "-11035";
        final String _kSpecialID_11036 = "-11036";

        String kOpenUrl = "";
        String kErrMsgHead = "";

        // -10902 reads errmsg and openurl, -10901 reads only errmsg, and -11036 saves the returned
        // ID and SKU list. A null json throws inside these blocks and is caught, leaving the
        // message and URL empty.
        if (_kErrMsgID.equals(_kSpecialID_10902)) {
            try {
                kErrMsgHead = json.getString("errmsg");
                kOpenUrl = json.getString("openurl");

            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (_kErrMsgID.equals("-10901")) {
            try {
                kErrMsgHead = json.getString("errmsg");
            }catch (Exception e){
                e.printStackTrace();
            }

        } else if (_kErrMsgID.equals(_kSpecialID_11036)) {
            try {
                JSONObject data = new JSONObject(json.getString("data"));
                SaveUserID(data.getString("id"));
                setIAPStoreList(data.getJSONArray("iap_list"));

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Codes not listed use x_rescode_err_1. A listed code drops its minus sign, so -11031
        // looks up x_rescode_err_11031.
        String kBtnTitle = "OK";
        String kResName = "x_rescode_err_1";

        switch (_kErrMsgID) {
            case "-10001":
            case "-10901":
            case "-10902":
            case "-10999":
            case "-11001":
            case "-11002":
            case "-11011":
            case "-11012":
            case "-11013":
            case "-11021":
            case "-11022":
            case "-11023":
            case "-11024":
            case "-11031":
            case "-11032":
            case "-11033":
            case "-11034":
            case "-11035":
            case "-11036":
            case "-11061":
            case "-11062":
            case "-11071":
            case "-11072":
            case "-11073":
            case "-11074":
            case "-11075":
            case "-11076":
            case "-11077":
            case "-11078":
            case "-11079":
                kResName = "x_rescode_err_" + _kErrMsgID.replace("-", "");
                break;
        }

        final String _kFinishErrMsgID = _kErrMsgID;

        String kErrMsg = _kParentAc.getResources().getString(XlUtil.GetResourseIdByName(_kParentAc, "string", kResName));

        // For these two codes the server's errmsg text replaces the resource text, and it is empty
        // when the reply lacked that field.
        if (_kErrMsgID.equals(_kSpecialID_10902)
                || _kErrMsgID.equals("-10901")
                ) {
            kErrMsg = kErrMsgHead;
        }

        final String _kSpecialErrUrl_10902 = kOpenUrl;
        final Activity _kFinishParentAc = _kParentAc;

        // No dialog is shown for a finishing activity. The message reads (code) text, for example
        // (-11031) followed by the localized string.
        if (!_kFinishParentAc.isFinishing()) {
            XlUtil.GetDialog(_kParentAc, "", "(" + _kErrMsgID + ") " + kErrMsg)
                    .setPositiveButton(kBtnTitle, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (_kFinishErrMsgID) {
                                // The link opens only when the OK button is pressed, and only when
                                // openurl was present and non-empty.
                                case _kSpecialID_10902:
                                    if (!_kSpecialErrUrl_10902.isEmpty())
                                        XlUtil.openURL(_kFinishParentAc, Uri.parse(_kSpecialErrUrl_10902));
                                    break;

                                // Logout(0) only opens the logout confirmation, so Login() runs
                                // straight away while that dialog is up. Login chooses its view
                                // from the login status as it stands before any confirmation.
                                case _kSpecialID_11035:
                                    Logout(0);

                                    if (_bFinishView) {
                                        if (m_bIsFragment) {
                                            // The fragment to remove is found by the tag JXLSDKMgr
                                            // reports as current.
                                            FragmentManager fragmentManager = _kFinishParentAc.getFragmentManager();
                                            Fragment fragment = fragmentManager.findFragmentByTag(JXLSDKMgr.getNowFragmentTAG());
                                            if (fragment != null) {
                                                Log.i(TAG, "remove fragment: " + fragment.getTag());
                                                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                                                // removed here, not by its finish(): free its instance so Login() below shows it anew
                                                if (fragment == XlLoginedFragment.getInstance()) XlLoginedFragment.m_XlLoginedFragment = null;
                                            }
                                        } else
                                            _kFinishParentAc.finish();
                                    }

                                    Login();
                                    break;

                                // Starts XlReBuy from m_Activity, not from the dialog's parent
                                // activity.
                                case _kSpecialID_11036:
                                    Intent intent = new Intent(m_Activity.getApplicationContext(), XlReBuy.class);
                                    m_Activity.startActivity(intent);
                                    break;

                                default:
                                    break;
                            }
                        }
                    })
                    .show();
        }

    }

    public void OnWebPayStart(String url) {
        OpenWebView(url);
    }

    /**
     * Sends pay_success with the user ID and the order key saved by OnPayPrepare. The reply is
     * only logged.
     */
    public void OnWebPayFinish() {
        if (m_Activity == null) return;

        String[] kURLStr = new String[1];

        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_KEY_ORDERKEY, XlWebPayData.getInst().m_xlOrderKey);

        kURLStr[0] = MakeURL(METHOD_PAY_SUCCESS, map);
        Log.i(TAG, kURLStr[0]);

        XlWebDataAsynTask asynDataFromUrl = new XlWebDataAsynTask(m_Activity);
        asynDataFromUrl.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnWebPayFinish Result: " + result);
            }
        });
        asynDataFromUrl.execute(kURLStr);
    }

    /**
     * Sends pay_unfinish with the account and server IDs. The reply goes to
     * XlWebPayData.getReceiptData and then to the webpay_success event, whatever its content.
     */
    public void OnWebPayRetry() {
        if (m_Activity == null) return;

        String[] kURLStr = new String[1];
        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_SERVERID, GetWorldid());

        kURLStr[0] = MakeURL(METHOD_PAY_UNFINISH, map);
        Log.i(TAG, kURLStr[0]);

        XlWebDataAsynTask asynDataFromUrl = new XlWebDataAsynTask(m_Activity);
        asynDataFromUrl.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnWebPayRetry Result: " + result);
                XlWebPayData.getInst().getReceiptData(result);
                notifyOnEventListener("webpay_success", result);
            }
        });
        asynDataFromUrl.execute(kURLStr);
    }

    /**
     * Posts to the bare API URL: element 0 is the endpoint and element 1 the body. The body is
     * built by MakeURLContent, so it carries the same hash and device fields as the GET calls. The
     * order and receipt fields from XlWebPayData are appended without encoding.
     */
    public void OnWebPayVerify()
    {
        if (m_Activity == null) return;

        String[] kURLStr = new String[2];
        String url = GetAPIUrl();
        Log.i(TAG, "OnWebPayVerify url: " + url);
        kURLStr[0] = url;

        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_KEY_PAYMENT, XlWebPayData.getInst().m_xlPayment);
        MakeArg(map, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(map, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(map, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(map, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(map, METHOD_ARGMENT_KEY_PRODUCTID, XlWebPayData.getInst().m_xlProductId);
        MakeArg(map, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());

        String postContent = MakeURLContent(METHOD_PAY_CHECK, map);
        postContent += "&orderId=" + XlWebPayData.getInst().m_xlOrderId;
        postContent += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        postContent += "&payload=" + XlWebPayData.getInst().m_xlPayload;

        postContent += "&receipt-data=" + XlWebPayData.getInst().m_xlReceipt;

        Log.i(TAG, "OnWebPayVerify postContent: " + postContent);
        kURLStr[1] = postContent;

        XlWebDataAsynTask asynVerify = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        asynVerify.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnWebPayVerify Result: " + result);
                notifyOnEventListener("webpay_check_receipt", result);
            }
        });

        asynVerify.execute(kURLStr);
    }

    /**
     * productId is read first, then purchaseToken and orderId. If a field is missing, that field
     * and the ones after it stay empty, and the request is still sent.
     */
    public void OnIAPPayCheck(String receipt, String _kPayload)
    {
        if (m_Activity == null) return;

        String url = GetAPIUrl();
        Log.i(TAG, "OnIAPPayCheck url: " + url);

        String productId = "";
        String purchaseToken = "";
        String orderId = "";
        if (receipt.length() != 0) {
            //if receipt 內容有加 {data:{jsondata}} 則截掉非json部分
            {
                // Text before the first brace is dropped, so a receipt wrapped as data:{...} is
                // parsed from its inner object.
                int index = receipt.indexOf('{');
                receipt = receipt.substring(index);
            }

            JSONObject json = null;
            try {
                json = new JSONObject(receipt);
                productId = json.getString("productId");

                purchaseToken = json.getString("purchaseToken");
                orderId = json.getString("orderId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String[] kURLStr = new String[2];
        kURLStr[0] = url;

        Map<String, String> map = new HashMap<String, String>();
        // Payment is fixed to google and mode to 1 for this path. The product ID comes from the
        // receipt, not from XlWebPayData.
        MakeArg(map, METHOD_ARGMENT_KEY_PAYMENT, "google");
        MakeArg(map, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(map, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(map, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(map, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(map, METHOD_ARGMENT_KEY_PRODUCTID, productId);
        MakeArg(map, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());

        String postContent = MakeURLContent(METHOD_PAY_CHECK, map);
        postContent += "&purchaseToken=" + purchaseToken;
        postContent += "&orderId=" + orderId;
        postContent += "&order_key=" + XlWebPayData.getInst().m_xlOrderKey;
        postContent += "&payload=" + _kPayload;
        postContent += "&mode=1";

        postContent += "&receipt=" + receipt;

        Log.i(TAG, "OnIAPPayCheck postContent: " + postContent);
        kURLStr[1] = postContent;
        // The event's first argument is the caller's payload, captured here so the listener can
        // match the result to the purchase.
        final String _kOrderID = _kPayload;

        XlWebDataAsynTask asynVerify = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, true);
        asynVerify.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "OnIAPPayCheck Result: " + result);
                notifyOnEventListener("iap_pay_check_result", _kOrderID, result);
            }
        });

        asynVerify.execute(kURLStr);
    }

    public static void OpenWebView(String url) {
        OpenWebView(url, XlWebViewImp.EUITYPE.NONE);
    }

    /**
     * m_bIsFragment chooses between the fragment and XlWebViewActivity. The activity path passes
     * the URL and UI type as the weburl and ui_type extras.
     */
    public static void OpenWebView(String url, XlWebViewImp.EUITYPE uiType) {
        if (m_Activity == null) return;

        if (m_bIsFragment) {
            XlWebViewFragment.instanceView(m_Activity, url, uiType);
        } else {
            Intent intent = new Intent(m_Activity.getApplicationContext(), XlWebViewActivity.class);
            intent.putExtra("weburl", url);
            intent.putExtra("ui_type", uiType);
            m_Activity.startActivityForResult(intent, RequestCodes.WEBVIEW_REQUEST_CODE);
        }
    }

    /**
     * This overload always uses the fragment, whatever m_bIsFragment says.
     */
    public static void OpenWebView(String url, XlWebViewImp.EUITYPE uiType, boolean iapBack) {
        if (m_Activity == null) return;

        XlWebViewFragment.instanceView(m_Activity, url, uiType, iapBack);
    }

    /**
     * Fetches the fold data and keeps the entries of groupName. Leading entries marked as skipped
     * are removed. Any entries left are shown as first views; otherwise firstview_finish is raised
     * with close command 0.
     */
    public void OpenFirstView(String groupName) {
        if (m_Activity == null) return;
        Log.i(TAG, "OpenFirstView called! " + groupName);

        String[] kURLStr = new String[1];
        kURLStr[0] = MakeURL(METHOD_FOLD, null);
        Log.i(TAG, "OpenFirstView api: " + kURLStr[0]);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("group", groupName);
        Firebase.performanceTraceStart(kMethod[METHOD_FOLD], parameters);

        final String _kGroup = groupName;
        XlWebDataAsynTask asynData = new XlWebDataAsynTask(m_Activity, false);
        asynData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(kMethod[METHOD_FOLD]);
                Log.i(TAG, "method fold result: " + result);

                int resFirstView = 0;
                ArrayList<XlFirstViewAPI.SJsonArgs> jsonArgsList = new ArrayList<XlFirstViewAPI.SJsonArgs>();

                // A reply of two characters or fewer, such as {} or [], or the literal text null,
                // is treated as empty.
                if (result != null && result.length() > 2 && !result.contentEquals("null")) {
                    //data = {"default":[{"idx":"12","nav_pos":"0","nav_style":"0","url":"","close":"0","skip":"1","reopen":"0"}]}
                    try {
                        JSONObject jdata = new JSONObject(result);

                        JSONArray ja = jdata.getJSONArray(_kGroup);

                        for(int i=0; i<ja.length(); i++) {
                            JSONObject obj = ja.getJSONObject(i);
                            // Empty objects are skipped so that they do not turn into entries
                            // without fields.
                            if(obj.length() == 0) continue;

                            XlFirstViewAPI.SJsonArgs info = new XlFirstViewAPI.SJsonArgs();
                            info.kGroup = _kGroup;
                            info.nId = Integer.parseInt(obj.getString("idx"));
                            info.kUrl = obj.getString("url");

                            // The extra parameters are joined with &, so the server URL is
                            // expected to carry a query string already.
                            info.kUrl += "&platform=" + m_kPlatform;
                            info.kUrl += "&channel=" + XlAccountAPI.GetChannel();
                            info.kUrl += "&account_id=" + XlAccountAPI.GetUserID();
                            try {
                                info.kUrl += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_Activity), "utf-8");
                            } catch (Exception e) {
                                Log.e(TAG, "getDeviceID urlencoder exception: " + e.getLocalizedMessage());
                                e.printStackTrace();
                            }

                            // These fields must be numeric strings. A non-numeric value throws,
                            // ends the loop, and keeps only the entries added before it.
                            info.nClose = Integer.parseInt(obj.getString("close"));
                            info.nSkip = Integer.parseInt(obj.getString("skip"));
                            info.nNav_pos = Integer.parseInt(obj.getString("nav_pos"));
                            info.nNav_style = Integer.parseInt(obj.getString("nav_style"));
                            info.nReOpen = Integer.parseInt(obj.getString("reopen"));

                            jsonArgsList.add(info);
                        }
                    } catch (Exception e) { //沒資料
                        Log.i(TAG, "No Fold data: " + _kGroup);
                    }

                    // Only a skipped prefix is dropped. For example, [A skipped, B shown, C
                    // skipped] becomes [B, C], because the loop stops at the first entry that is
                    // not skipped.
                    while (jsonArgsList.size() > 0) {
                        XlFirstViewAPI.SJsonArgs info = jsonArgsList.get(0);
                        boolean ret = XlFirstViewAPI.OnCheckSkiped(m_Activity,
                                info.kGroup,
                                info.nId
                        );
                        if (!ret) break;
                        Log.i(TAG, "skiped: " + info.kGroup + " " + info.nId);
                        jsonArgsList.remove(info);
                    }
                    Log.i(TAG, "JsonArgsList size: " + jsonArgsList.size());

                    if (jsonArgsList.size() > 0) {
                        // Group names other than these three leave the request code at 0.
                        if (_kGroup.contentEquals("default")) resFirstView = RequestCodes.FIRSTVIEW_REQUEST_CODE;
                        else if (_kGroup.contentEquals("patched")) resFirstView = RequestCodes.FIRSTVIEW_PATCHED_REQUEST_CODE;
                        else if (_kGroup.contentEquals("logined")) resFirstView = RequestCodes.FIRSTVIEW_LOGINED_REQUEST_CODE;

                        if (m_bIsFragment) {
                            // Entries are appended to the shared static list, and this method
                            // never clears it.
                            XlFirstViewAPI.m_JsonArgsList.addAll(jsonArgsList);

                            XlFirstViewAPI.Init(m_Activity);
                            XlFirstViewAPI.showFirstView(m_ParentView);

                        } else {
                            XlFirstViewAPI.m_JsonArgsList.addAll(jsonArgsList);
                            Intent intent = new Intent(m_Activity.getApplicationContext(), XlFirstViewActivity.class);
                            m_Activity.startActivityForResult(intent, resFirstView);
                        }

                        Log.i(TAG, "Start XlFirstView! JsonArgsList size: " + jsonArgsList.size());

                    } else { //empty
                        if (m_Inst != null) {
                            int closecmd = 0;
                            m_Inst.notifyOnEventListener("firstview_finish", _kGroup, closecmd);
                        }
                    }
                } else { //empty
                    // An empty or missing reply still reports firstview_finish with close command
                    // 0, so the game is not left waiting.
                    if (m_Inst != null) {
                        Log.i(TAG, "JsonArgsList size: " + jsonArgsList.size());
                        int closecmd = 0;
                        m_Inst.notifyOnEventListener("firstview_finish", _kGroup, closecmd);
                    }
                }
            }
        });

        asynData.execute(kURLStr);
    }

    /**
     * The host must forward its results here. Fragments that still exist see every result first,
     * and then the switch handles sign-in, login, first-view, share and photo codes.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult! requestCode:" + requestCode + " resultCode:" + resultCode);

        if (m_bIsFragment) {
            if (XlStartupFragment.getInstance() != null)
                XlStartupFragment.getInstance().onActivityResult(requestCode, resultCode, data);
            if (XlLinkFragment.getInstance() != null)
                XlLinkFragment.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case RequestCodes.REQUEST_CODE_SIGN_IN:
            case RequestCodes.REQUEST_CODE_ONETAP_LOGIN:
                GooglePlusHandler.getInstance(m_Activity).onActivityResult(requestCode, resultCode, data);
                break;

            case RequestCodes.LOGIN_REQUEST_CODE:
            case RequestCodes.LOGINED_REQUEST_CODE:
                setIsLogging(false);
                break;

            case RequestCodes.FIRSTVIEW_REQUEST_CODE:      //first view: default
            case RequestCodes.FIRSTVIEW_PATCHED_REQUEST_CODE:      //first view: patched
            case RequestCodes.FIRSTVIEW_LOGINED_REQUEST_CODE: {     //first view: logined
            // A null result Intent raises no firstview_finish event. A missing group becomes an
            // empty string and a missing closecmd becomes 0.
            if (data != null) {
                String group = data.getStringExtra("group");
                if (group == null) group = "";

                int closecmd = data.getIntExtra("closecmd", 0);
                if (m_Inst != null) m_Inst.notifyOnEventListener("firstview_finish", group, closecmd);
            }
            } break;

            case RequestCodes.SOCIALSHARE_REQUEST_CODE:
                if (m_Inst != null) m_Inst.notifyOnEventListener("social_share", "");
            break;

            case RequestCodes.PHOTO_GET_PATH_REQUEST_CODE:
                if (XlPhoto.getInstance(m_Activity) != null)
                    XlPhoto.getInstance(m_Activity).onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Clears the whole preferences file, including ADID, EU consent and the open-app flag, then
     * sets UNLOGIN and signs out of the social handlers and AIHelp. m_Inst is used without a null
     * check.
     */
    static void ClearAccountData() {
        if (m_Activity == null) return;

        setIsLogging(false);

        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        //----- 登出
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.clear();
        // commit writes synchronously, unlike the apply calls used by the Save methods.
        accountDataEditor.commit();

        SetLoginStatus(LOGIN_STATUS_UNLOGIN);

        GooglePlusHandler.getInstance(m_Activity).googleSignOut();
        FacebookHandler.getInstance(m_Activity).LogOut();
        TwitterSDK.getInstance(m_Activity).Logout();
        AIHelp.LogOut();

        m_Inst.notifyOnEventListener("logout_finish");
    }

    static final String USER_ID_KEY = "xlUserID";
    static final String USER_ACCOUNT_KEY = "xlUserAccount";
    static final String USER_PASSWORD_KEY = "xlUserPassword";
    static final String USER_OPEN_APP = "xlUserOpenApp";

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * Get methods see the new value immediately.
     */
    public static void SaveUserID(String id) {
        if (m_Activity == null) return;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.putString(USER_ID_KEY, id);
        accountDataEditor.apply();
    }

    public static void SaveUserName(String account_name) {
        if (m_Activity == null) return;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.putString(USER_ACCOUNT_KEY, account_name);
        accountDataEditor.apply();
    }

    public static void SaveUserPassword(String password) {
        if (m_Activity == null) return;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.putString(USER_PASSWORD_KEY, password);
        accountDataEditor.apply();
    }

    /**
     * Stores 1, and GetUserOpenApp returns 0 until this has been called or after a logout clears
     * the file.
     */
    public static void SaveUserOpenApp() {
        if (m_Activity == null) return;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.putInt(USER_OPEN_APP, 1);
        accountDataEditor.apply();
    }

    public static int GetUserOpenApp() {
        if (m_Activity == null) return 0;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(USER_OPEN_APP, 0);
    }

    /**
     * Returns an empty string with no activity or no stored value. InitLoginStatus and every
     * request builder rely on that empty default.
     */
    public static String GetUserID() {
        if (m_Activity == null) return "";
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ID_KEY, "");
    }

    public static String GetUserName() {
        if (m_Activity == null) return "";
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ACCOUNT_KEY, "");
    }

    public static String GetUserPassword() {
        if (m_Activity == null) return "";
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_PASSWORD_KEY, "");
    }

    static final String USER_ADID_KEY = "xlADID";

    public static void SaveADID(String id) {
        if (m_Activity == null) return;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.putString(USER_ADID_KEY, id);
        accountDataEditor.apply();
    }

    /**
     * Defaults to the string 0 when there is no activity or no stored ID, which matches the value
     * retrieveAdvertisingID saves on failure.
     */
    public static String GetADID() {
        if (m_Activity == null) return "0";
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(USER_ADID_KEY, "0");
    }

    /**
     * Stored as text in the same preferences file, so a logout through ClearAccountData erases it
     * too.
     */
    public static void SaveEUConsentMode(String id) {
        if (m_Activity == null) return;
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountDataEditor = sharedPreferences.edit();
        accountDataEditor.putString(EU_CONSENT_MODE, id);
        accountDataEditor.apply();
        Log.i(TAG, "SaveEUConsentMode :" + id);
    }

    public static String GetEUConsentMode() {
        if (m_Activity == null) return "";
        SharedPreferences sharedPreferences = m_Activity.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        String mode = sharedPreferences.getString(EU_CONSENT_MODE, "");
        Log.i(TAG, "GetEUConsentMode :" + mode);
        return mode;
    }

    /**
     * getAdvertisingIdInfo must not run on the main thread, so it runs on a one-off executor.
     * Every failure saves 0, and shutdown lets the queued task finish before the thread ends.
     */
    public static void retrieveAdvertisingID(Activity ac) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ac);
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String adid = "0";
                try {
                    if (adInfo != null) adid = adInfo.getId();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SaveADID(adid);
            }
        });
        executor.shutdown();
    }

    static String m_kSessionID = "";

    /**
     * Created lazily as a seven-character random string and kept for the life of the process.
     */
    public static String GetSessionID() {
        if (!m_kSessionID.equals("")) {
            return m_kSessionID;
        }

        m_kSessionID = XlUtil.GetRandomString(7);
        Log.i(TAG, "sessionID :" + m_kSessionID);
        return m_kSessionID;
    }

    /**
     * Posts the app, user, world, character, target language and encoded text to xltrans_url.
     * lang_translate is always raised, with the content when status is 1 and an empty string
     * otherwise.
     */
    public void TranslateAPI(final String context, final String targetlang) {
        if (m_Activity == null) {
            return;
        }

        String transURL = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_url"));
        if (transURL.isEmpty()) {
            Log.i(TAG, "TranslateAPI xltrans_url is empty");
            return;
        }

        String text = context;
        try {
            text = URLEncoder.encode(context, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "TranslateAPI urlencoder exception: " + e.getLocalizedMessage());
        }

        String kPostContent = String.format("appid=%s&xluserid=%s&sid=%s&cid=%s&lang=%s&content=%s", GetAppid(), GetUserID(), GetWorldid(), GetCharid(), targetlang, text);

        String[] kURLStr = new String[2];
        kURLStr[0] = transURL;
        kURLStr[1] = kPostContent;

        // The cast makes the two array elements fill both %s slots instead of the array being
        // passed as one argument.
        Log.i(TAG, String.format("TranslateAPI: %s Content: %s", (Object[]) kURLStr));

        XlWebDataAsynTask AsynTrans = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
        AsynTrans.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "result: " + result);
                String translatedText = "";

                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 1) {
                        translatedText = json.getString("content");
                    }

                    Log.i(TAG, "translatedText: " + translatedText);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (m_Inst != null) m_Inst.notifyOnEventListener("lang_translate", translatedText);
            }
        });

        AsynTrans.execute(kURLStr);
    }

    // Posts key/q/target to the xltrans_url service using the xltrans_key resource
    public void GoogleTranslateAPI(final String context, final String targetlang) {
        if (m_Activity == null) return;

        String transURL = m_Activity.getResources().getString(XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_url"));
        if (transURL.isEmpty()) {
            Log.i(TAG, "GoogleTranslateAPI xltrans_url is empty");
            return;
        }

        // Returns silently when the key resource is absent, without raising lang_translate.
        int resId = XlUtil.GetResourseIdByName(m_Activity, "string", "xltrans_key");
        if (resId == 0) return;

        String transKey = m_Activity.getResources().getString(resId);


        String text = context;
        try {
            text = URLEncoder.encode(context, "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "GoogleTranslateAPI urlencoder exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }

        String kPostContent = String.format("key=%s&q=%s&target=%s", transKey, text, targetlang);

        String[] kURLStr = new String[2];
        kURLStr[0] = transURL;
        kURLStr[1] = kPostContent;

        XlWebDataAsynTask AsynTrans = new XlWebDataAsynTask(m_Activity, XlWebDataAsynTask.eMethodType.Java_Post, false);
        AsynTrans.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "result: " + result);
                String retStr = "";

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject json = jsonObject.getJSONObject("data");

                    JSONArray jsonArray = json.getJSONArray("translations");
                    // The text is taken before the detected source language, so a reply missing
                    // only detectedSourceLanguage still delivers the translation.
                    retStr = jsonArray.getJSONObject(0).getString("translatedText");

                    String detectedSourceLanguage = jsonArray.getJSONObject(0).getString("detectedSourceLanguage");

                    Log.i(TAG, "translatedText: " + retStr);
                    Log.i(TAG, "detectedSourceLanguage: " + detectedSourceLanguage);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (m_Inst != null) m_Inst.notifyOnEventListener("lang_translate", retStr);
            }
        });

        AsynTrans.execute(kURLStr);
    }

    /**
     * A cached config is shown at once. Otherwise the aihelp method is called with xluserid.
     * Status 1 caches and shows the config, any other status shows nothing, and an exception
     * resets the cache and shows with a null config.
     */
    public void ShowAIHelp() {
        if (m_Activity == null) return;

        if (!m_bAIHelpConfigUpdate) {
            try {
                AIHelp.getInstance(m_Activity).ShowRPA(XlUtil.JObjectToMap(m_AIHelpConfig),
                        GetUserID(),
                        GetWorldid(),
                        GetCharName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // fetch the AIHelp config first, then show
        String[] kURLStr = new String[1];

        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_KEY_USERID, GetUserID());

        kURLStr[0] = MakeURL(METHOD_AIHELP, map);
        Log.i(TAG, kURLStr[0]);

        XlWebDataAsynTask asynTask = new XlWebDataAsynTask(m_Activity);
        asynTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "aihelp api result: " + result);

                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 1) {
                        m_AIHelpConfig = json.getJSONObject("aihelp-config");
                        setAIHelpConfigUpdate(false);

                        AIHelp.getInstance(m_Activity).ShowRPA(XlUtil.JObjectToMap(m_AIHelpConfig),
                                GetUserID(),
                                GetWorldid(),
                                GetCharName());
                    }
                } catch (Exception e) { //沒資料
                    setAIHelpConfigUpdate(true);

                    AIHelp.getInstance(m_Activity).ShowRPA(null,
                            GetUserID(),
                            GetWorldid(),
                            GetCharName());

                    e.printStackTrace();
                }
            }
        });

        asynTask.execute(kURLStr);
    }

    /**
     * Needs a stored event ID from a promotion deep link. The referrer is encoded because
     * MakeURLContent appends values as given. Both values are cleared right after sending, so one
     * link triggers one request.
     */
    public void PromotionAPI() {
        if (m_Activity == null) return;

        if (GetPromotionEventID().isEmpty()) {
            Log.i(TAG, "PromotionAPI: No promotion event");
            return;
        }

        String referrer = "";
        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_KEY_EVENTID, GetPromotionEventID());

        try {
            referrer = URLEncoder.encode(GetPromotionReferrer(), "utf-8");
        } catch (Exception e) {
            Log.e(TAG, "GetPromotionReferrer urlencoder exception: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
        MakeArg(map, METHOD_ARGMENT_KEY_REFERRER, referrer); //要encode
        MakeArg(map, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(map, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(map, METHOD_ARGMENT_TOKEN, GetToken());

        String[] kURLStr = {
                MakeURL(METHOD_PROMOTION, map)
        };
        Log.i(TAG, kURLStr[0]);

        XlWebDataAsynTask PromotionDataFromUrl = new XlWebDataAsynTask(m_Activity);
        PromotionDataFromUrl.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {

                Log.i(TAG, "PromotionAPI result: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int status = json.getInt("status");
                    if (status == 1) {
                        Log.i(TAG, "DeeplinkPromotionResult success.");
                    } else {
                        Log.i(TAG, "DeeplinkPromotionResult failed.");
                        // The numeric status is turned into a string so that
                        // showAPIConnectionErrDialog can look up its message resource.
                        showAPIConnectionErrDialog(m_Activity, Integer.toString(status), json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        PromotionDataFromUrl.execute(kURLStr);
        SetPromotionEventID("");
        SetPromotionReferrer("");
    }

    /**
     * Setting true drops the cached config, so the next ShowAIHelp fetches it again.
     */
    public void setAIHelpConfigUpdate(boolean update) {
        Log.i(TAG, "setAIHelpConfigUpdate: " + update);
        m_bAIHelpConfigUpdate = update;
        if (m_bAIHelpConfigUpdate) m_AIHelpConfig = null;
    }

    // Stores a JSON value as the game-start JSON; anything else is taken as the character level
    public void ParsingGameStartJSON(String otherjson) {
        if (otherjson.isEmpty()) {
            Log.i(TAG, "GameStart OtherJson is empty");
            return;
        }
        Log.i(TAG, "GameStart JSON: " + otherjson);

        // For example, {"a":1} is stored as the game-start JSON, while 35 fails to parse as an
        // object and becomes the character level "35".
        try {
            JSONObject json = new JSONObject(otherjson);

            Log.i(TAG, "setGameStartJson: " + json.toString());
            SetGameStartJson(json.toString());

        } catch (Exception e) {
            Log.i(TAG, "setCharLevel: " + otherjson);
            SetCharLevel(otherjson);
        }
    }

    /**
     * Acts only on VIEW intents that carry data, and dispatches on the mode query value. Apart
     * from wemix-scheme links, which are not handled, the branches cover apitest, promotion,
     * logincallback, walletconnect, walletransfer and recaptcha.
     */
    public void ParsingDeepLink(Intent intent, boolean isOnCreate) {
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri uri = intent.getData();
            if (uri == null) return;
            m_kURLSchemeTemp = uri.toString();
            Log.i(TAG, "DeepLink uri: " + m_kURLSchemeTemp);

            Map<String, String> query = XlUtil.SplitQuery(m_Activity, uri);

            if (uri != null) {
                String mode = query.get("mode");
                Log.i(TAG, "DeepLink mode: " + mode);
                String scheme = uri.getScheme();
                if (scheme.startsWith("wemix")) {
                    // wemix links are not handled here
                } else if ("apitest".equals(mode)) {
                    //replace url
                    if (!isOnCreate) {
                        String tempStr = query.get("url");
                        if (tempStr != null && !tempStr.isEmpty()) {
                            Log.i(TAG, "replace url: " + tempStr);
                            SetAPIUrl(tempStr);
                        }
                    }
                } else if ("promotion".equals(mode)) {
                    String eventid = query.get("eventid");
                    if (eventid != null && !eventid.isEmpty()) {
                        Log.i(TAG, "promotion eventid: " + eventid);

                        // The activity's referrer is recorded when present. The event ID is stored
                        // for a later PromotionAPI call and nothing is sent yet.
                        Uri refer = m_Activity.getReferrer();
                        Log.i(TAG, "referrer: " + refer);
                        if (refer != null) SetPromotionReferrer(refer.toString());
                        SetPromotionEventID(eventid);
                        return;
                    }
                } else if ("logincallback".equals(mode)) {
                    Log.i(TAG, "logincallback: " + uri.toString());
                    String dataurl = Uri.decode(query.get("data"));
                    Log.i(TAG, "dataurl: " + dataurl);
                    // The decoded data URL is fetched only if it points at the SDK or API host.
                    // WebLoginCB then requests it directly.
                    if (!isServiceUrl(dataurl)) {
                        Log.i(TAG, "logincallback url is not on the sdk or api host: " + dataurl);
                        return;
                    }
                    WebLoginCB(dataurl);
                    return;
                } else if ("walletconnect".equals(mode)) {
                    Log.i(TAG, "walletconnect: " + uri.toString());
                    String dataurl = Uri.decode(query.get("data"));
                    Log.i(TAG, "dataurl: " + dataurl);
                    // The wallet modes forward the decoded data unchanged to JXLSDKMgr under fixed
                    // event names.
                    JXLSDKMgr.OtherEventsCB("XLSDK_WALLET_CONNECT", dataurl);
                    return;
                } else if ("walletransfer".equals(mode)) {
                    Log.i(TAG, "walletransfer: " + uri.toString());
                    String dataurl = Uri.decode(query.get("data"));
                    Log.i(TAG, "dataurl: " + dataurl);
                    JXLSDKMgr.OtherEventsCB("XLSDK_WALLET_TRANSFER", dataurl);
                    return;
                } else if ("recaptcha".equals(mode)) {
                    String token = Uri.decode(query.get("data"));
                    Log.i(TAG, "token: " + token);
                    JXLSDKMgr.OtherEventsCB("XLSDK_RECAPTCHA", token);
                }
            }
        }
    }

    /**
     * Compares host and scheme case-insensitively against the SDK and API URLs, ignoring path,
     * port and query. An empty base is skipped, and a URL with no host or scheme fails.
     */
    private static boolean isServiceUrl(String url) {
        if (url == null || url.isEmpty()) return false;
        Uri target = Uri.parse(url);
        String host = target.getHost();
        String scheme = target.getScheme();
        if (host == null || scheme == null) return false;
        for (String base : new String[]{GetSDKUrl(), GetAPIUrl()}) {
            if (base == null || base.isEmpty()) continue;
            Uri baseUri = Uri.parse(base);
            if (host.equalsIgnoreCase(baseUri.getHost()) && scheme.equalsIgnoreCase(baseUri.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches the callback URL. Status 1 saves the ID, name and password, sets the token and other
     * values, marks ACCOUNTLOGIN, logs account-make events and notifies the listeners. Any failure
     * shows the error dialog for the returned status.
     */
    public void WebLoginCB(String dataurl) {
        if (m_Activity == null) return;

        XlWebDataAsynTask asynLogin = new XlWebDataAsynTask(m_Activity);

        asynLogin.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop("web_login");

                if (XlUtil.DEBUG_LOG) Log.i(TAG, "Result:" + result);
                int bAccountLogin = 0;
                String retStatus = "-1";
                JSONObject mData = null;

                if (result != null && result.length() != 0) {
                    try {
                        mData = new JSONObject(result);
                        String status = mData.getString("status");
                        retStatus = status;
                        if (status.equals("1")) {

                            JSONObject json = new JSONObject(mData.getString("data"));

                            SaveUserID(json.getString("id"));
                            SaveUserName(json.getString("account_name"));
                            SaveUserPassword(json.getString("password"));
                            SetToken(json.getString("token"));
                            SetShowAgeList(json.getString("age_list"));
                            SetDefaultServer(json.getString("default_server"));
                            SetRetvarJSON(json.getString("retvar"));

                            // Here iap_list is optional, unlike in AutoLogin, where a missing list
                            // turns a successful reply into a failure.
                            if (json.has("iap_list"))
                                setIAPStoreList(json.getJSONArray("iap_list"));

                            SetLoginStatus(LOGIN_STATUS_ACCOUNTLOGIN);

                            //---------------------------------------

                            XlHttpLog.XlEvent_AccountMakeOk("web_login");
                            AppsFlyer.AppsFlyerEventAccountMakeOk("web_login");
                            JFBAppEvent.FBEventAccountMakeOk("web_login");
                            Firebase.EventAccountMakeOk("web_login");

                            // isfirst is read after the credentials and status are saved, so a
                            // reply without it fails with ACCOUNTLOGIN already set.
                            int isFirst = json.getInt("isfirst");
                            bAccountLogin = 1;
                            if (isFirst == 1) {
                                if (m_Inst != null)
                                    m_Inst.notifyOnRegiserProcessListener("web_login");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bAccountLogin = 0;
                    }
                }

                if (bAccountLogin != 0) {
                    if (m_Inst != null)
                        m_Inst.notifyOnLoginProcessListener(bAccountLogin - 1);
                } else {
                    showAPIConnectionErrDialog(m_Activity, retStatus, mData);
                }
            }
        });

        asynLogin.execute(dataurl);
    }

    //---------------------------------------------------------

    public void OnPayPrepare(String payCode, String productId, String pp, String userlevel, String payload) {
        // The product ID and payment are stored in XlWebPayData before the request, so later
        // verify and finish calls use them whatever the reply.
        if (m_Activity == null) return;

        XlWebPayData.getInst().m_xlProductId = productId;
        XlWebPayData.getInst().m_xlPayment = payCode;

        if (m_Inst != null) {
            m_Inst.SetCharLevel(userlevel);
        }

        String[] kURLStr = new String[1];
        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_KEY_PAYMENT, payCode);
        MakeArg(map, METHOD_ARGMENT_KEY_ID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_CHARACTERID, GetCharid());
        MakeArg(map, METHOD_ARGMENT_SERVERID, GetWorldid());
        MakeArg(map, METHOD_ARGMENT_KEY_LEVEL, GetCharLevel());
        MakeArg(map, METHOD_ARGMENT_KEY_AUTHTIME, XlUtil.getTimeStamp());
        MakeArg(map, METHOD_ARGMENT_KEY_PRODUCTID, productId);
        MakeArg(map, METHOD_ARGMENT_KEY_PACKNAME, m_Activity.getPackageName());
        MakeArg(map, METHOD_ARGMENT_KEY_PPV1, pp);
        MakeArg(map, METHOD_ARGMENT_KEY_PAYLOAD, payload);

        kURLStr[0] = MakeURL(METHOD_PAY_PREPARE, map);
        Log.i(TAG, kURLStr[0]);

        XlWebDataAsynTask asynPay = new XlWebDataAsynTask(m_Activity);
        asynPay.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "Result: " + result);
                boolean bPayPrepare = false;
                String retStatus = "-1";
                String quota = "";
                String orderKey = "";

                JSONObject mData = null;
                if (result != null && result.length() != 0) {
                    try {
                        mData = new JSONObject(result);
                        String status = mData.getString("status");
                        retStatus = status;

                        // order_key and quota are read before the status is checked, so a failing
                        // reply that lacks them still ends up as a failure with the status already
                        // captured.
                        orderKey = mData.getString("order_key");
                        quota = mData.getString("quota");

                        XlWebPayData.getInst().m_xlOrderKey = orderKey;

                        SetShowAgeList(mData.getString("age_list"));
                        bPayPrepare = status.equals("1");
                    } catch (Exception e) {
                        bPayPrepare = false;
                        e.printStackTrace();
                    }
                }

                if (!bPayPrepare) {
                    showAPIConnectionErrDialog(m_Activity, retStatus, mData);
                }

                // Raised on every reply, after any error dialog, with empty quota and order key
                // when they could not be read.
                notifyOnEventListener("ageview_getquota", quota, orderKey);
            }
        });

        asynPay.execute(kURLStr);
    }

    /**
     * A null token is ignored. Otherwise push_token is sent with the account ID and token, and the
     * reply is only logged.
     */
    public static void sendPushTokenToXLSDKUrl(String token) {
        if (m_Activity == null) return;
        if (token == null) return;

        String[] kURLStr = new String[1];

        Map<String, String> map = new HashMap<String, String>();
        MakeArg(map, METHOD_ARGMENT_ACCOUNTID, GetUserID());
        MakeArg(map, METHOD_ARGMENT_TOKEN, token);

        kURLStr[0] = MakeURL(METHOD_PUSHTOKEN, map);
        Log.i(TAG, kURLStr[0]);
        XlWebDataAsynTask asynData = new XlWebDataAsynTask(m_Activity, false);
        asynData.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "sendPushTokenToXLSDKUrl: " + result);
                try {
                    JSONObject rjson = new JSONObject(result);
                    String status = rjson.getString("status");
                    if (status.equals("1")) {
                        Log.i(TAG, "Send fcm to xlsdk url success!");
                    } else {
                        Log.i(TAG, "Send fcm to xlsdk url fail!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        asynData.execute(kURLStr);
    }
}
