package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlAgeView;
import com.xl.sdk.XlAgreeView;
import com.xl.sdk.XlFirstViewAPI;
import com.xl.sdk.XlHttpLog;
import com.xl.sdk.XlPhoto;
import com.xl.sdk.XlUtil;
import com.xl.sdk.XlWebView;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.XlWebViewImp;
import com.xl.sdk.push.XlPushMgr;

import games.coresdk.DeepLink;
import games.coresdk.DeepLinkCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several fields here are static, so every instance shares them, and the static methods getToken,
 * getUserID, IsInit and checkBindGameStatus can read them without an instance. Many entry points
 * return early until Inits has set m_kActivity.
 */
public class ZCoreSDK implements JXLSDKInterface {
    static final String   TAG                 = "ZCoreSDK";
    /**
     * Scheme and host of the callback URL handed to the portal, so that the portal can send its
     * result back into the app through DeepLink.
     */
    private final String  DEEP_LINK_SCHEME    = "coresdk";
    private final String  DEEP_LINK_HOST      = "coresdk.games";
    /**
     * Set to true by the first login domain that answers the probe, or by the first usable
     * response in checkLoginDomain. Once true, both config routines stop launching requests.
     * Nothing in this class resets it.
     */
    private       boolean m_ConfigsFinished   = false;

    /**
     * Null until Inits gets past the game id check. IsInit and the many null checks depend on it,
     * and every preference helper uses it as its context.
     */
    private static Activity           m_kActivity;
    /**
     * Built-in config URLs, tried in list order only when no config list has been cached in
     * preferences.
     */
    private        List<String>       m_Configs   = new ArrayList<>(Arrays.asList("https://config.service-one.example/conf/config", "https://config.service-two.example/conf/config"));
    /**
     * Portal base URLs. Every portal request uses get(0), so the list must stay non-empty. A
     * successful domain probe leaves exactly one entry here.
     */
    private static List<String>       m_APIUrls   = new ArrayList<>(Arrays.asList("https://portal.service-one.example"));
    /**
     * Base URL for getPurchaseUrl. A config response's "payment" key overwrites it in memory.
     */
    private        String             m_PaymentUrl = "https://pay.service-one.example";
    /**
     * The same literal store name is also passed to GameAccountAPI.Init.
     */
    private static final String       PREFS_STORAGE        = "ZCoreSDK_Prefs";
    private static final String       PREFS_KEY_USER_ID    = "USER_ID";
    private static final String       PREFS_KEY_USER_TOKEN = "USER_TOKEN";
    private        final String       PREFS_KEY_CONFIGS    = "CONFIGS";
    private        final String       PREFS_KEY_API_URLS   = "API_URLS";
    private        final String       PREFS_KEY_PAYMENT_URL = "PAYMENT_URL";
    private        final String       PREFS_KEY_USER_IS_BIND = "USER_IS_BIND";
    /**
     * In-memory copy of the portal user id. saveUserID writes both this field and preferences.
     */
    private               String       m_kUserID            = "";
    /**
     * Portal token. The token provider reads it at request time and the form posts send it. An
     * empty value means logged out for OnLogin, OnLogout and GetLoginStatus.
     */
    private static       String       m_kToken             = "";
    /**
     * Read from the string resource zcore_gameid. An empty value disables the whole SDK in Inits.
     */
    private static       String       m_kGameID            = "";
    /**
     * Together with m_kOldToken, holds the identity from before a bind, so that ero_bind can
     * receive both the old and the new user id and token.
     */
    private               String      m_kOldUserID         = "";
    private               String      m_kOldToken          = "";
    private               boolean     m_bIsBind            = false;
    /**
     * Start time recorded by EventLog_patch_start. Zero means no start was recorded, and
     * EventLog_patch_end then reports a duration of 0.
     */
    private               long        m_nPatchTimestamp = 0;
    WebAPIHandler.TokenProvider m_TokenProvider;

    final String SDK_VERSION = "7.1.10";
    /**
     * Builds a callback URL with no parameter segment.
     */
    private String getDeepLinkURL(String _kPath) {
        return getDeepLinkURL(_kPath, null);
    }
    private String getDeepLinkURL(String _kPath, String _kParams) {
        if (_kPath == null) _kPath = "";
        _kPath = _kPath.trim();
        if (_kParams == null) _kParams = "";
        _kParams = _kParams.trim();
        if (_kParams.isEmpty()) {
            return String.format("%s://%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, _kPath);
        } else {
            return String.format("%s://%s/%s/%s", DEEP_LINK_SCHEME, DEEP_LINK_HOST, _kPath, _kParams);
        }
    }

    /**
     * The config URL list is stored through XlUtil list preferences. CoUpdateConfig treats a null
     * or empty result from getConfigs as nothing stored.
     */
    void setConfigs(List<String> m_List) {
        XlUtil.saveListPrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_CONFIGS, m_List);
    }
    List<String> getConfigs() {
        return XlUtil.getListPrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_CONFIGS);
    }
    /**
     * Holds the single login domain saved by CoCheckLoginDomainSequential.
     * CoDownloadConfigSequential probes this cached list before the freshly downloaded one.
     */
    void setAPIUrls(List<String> m_List) {
        XlUtil.saveListPrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_API_URLS, m_List);
    }
    List<String> getAPIUrls() {
        return XlUtil.getListPrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_API_URLS);
    }
    void savePaymentUrl(String _kValue) {
        XlUtil.savePrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_PAYMENT_URL, _kValue);
    }
    String getPaymentUrl() {
        return XlUtil.getPrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_PAYMENT_URL);
    }
    /**
     * Writes the field and preferences together, so the token provider sees the new token at once
     * and the next launch restores it.
     */
    void saveToken(String _kToken) {
        m_kToken = _kToken;
        XlUtil.savePrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_TOKEN, _kToken);
    }
    /**
     * Reads preferences, not m_kToken. Inits uses it to restore the field, and IAP_OrderStart
     * passes this stored value on.
     */
    static String getToken() {
        return XlUtil.getPrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_TOKEN);
    }
    void saveUserID(String _kValue) {
        m_kUserID = _kValue;
        XlUtil.savePrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_ID, _kValue);
    }
    static String getUserID() {
        return XlUtil.getPrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_ID);
    }
    /**
     * Only the exact string "true" sets the flag, so "TRUE" leaves it false even though the string
     * is stored as given.
     */
    void saveBind(String _kValue) {
        m_bIsBind = _kValue.equals("true");
        XlUtil.savePrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_IS_BIND, _kValue);
    }
    /**
     * Mirrors saveBind: only a stored "true" counts as bound.
     */
    boolean getBind() {
        String _kValue = XlUtil.getPrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_IS_BIND);
        return _kValue.equals("true");
    }
    void clearPrefs(String key) {
        XlUtil.clearPrefs(ZCoreSDK.m_kActivity, PREFS_STORAGE, key);
    }
    /**
     * True once Inits has stored the activity, which happens only when the game id resource is
     * non-empty.
     */
    static boolean IsInit() {
        return m_kActivity != null;
    }


    // ############################################################################ 版本號
    @Override
    public String getSDKVersion() {
        return this.SDK_VERSION;
    }
    @Override
    public String getAgeList() {
        // The queries and setters from here down to SetRemotoConfigData are answered by the
        // GameAccountAPI singleton rather than by fields of this class.
        return GameAccountAPI.getInstance().getShowAgeList();
    }
    @Override
    public String getMobileRedirUrl(String _kUrl) {
        return GameAccountAPI.getInstance().getMobileRedirUrl(_kUrl);
    }
    @Override
    public void showAPIConnectionErrDialog(Activity _kActivity, String _kApiName,
                                           JSONObject _kErrInfo) {
        GameAccountAPI.getInstance().showAPIConnectionErrDialog(_kActivity, _kApiName, _kErrInfo);
    }
    @Override
    public void callAccountNotifyOnEventListener(String _kName, String _kArgs) {
        GameAccountAPI.getInstance().notifyOnEventListener(_kName, _kArgs);
    }
    @Override
    public int getUserOpenAppStatus() {
        return GameAccountAPI.getInstance().getUserOpenApp();
    }
    @Override
    public void saveUserOpenAppStatus() {
        GameAccountAPI.getInstance().saveUserOpenApp();
    }
    @Override
    public String GetAppid() {
        return GameAccountAPI.getInstance().getAppID();
    }
    @Override
    public void SaveUserID(String kUserID) {
        // Saves the game account through GameAccountAPI. This is separate from the lowercase
        // saveUserID, which stores the portal user id in ZCoreSDK_Prefs.
        GameAccountAPI.getInstance().saveGameAccount(kUserID);
    }
    @Override
    public String GetUserID() {
        // Returns the GameAccountAPI game account, not m_kUserID.
        return GameAccountAPI.getInstance().getGameAccount();
    }
    @Override
    public String GetCharid() {
        return GameAccountAPI.getInstance().getCharID();
    }
    @Override
    public String GetWorldid() {
        return GameAccountAPI.getInstance().getServerID();
    }
    @Override
    public String GetChannel() {
        return GameAccountAPI.getInstance().getChannel();
    }
    @Override
    public String GetSessionID() {
        return GameAccountAPI.getInstance().getSessionID();
    }
    @Override
    public String GetADID() {
        // Reads the field directly instead of calling a getter.
        return GameAccountAPI.getInstance().m_kADID;
    }
    @Override
    public void SaveEUConsentMode(String _kValue) {
        GameAccountAPI.getInstance().SaveEUConsentMode(_kValue);
    }
    @Override
    public String GetEUConsentMode() {
        return GameAccountAPI.getInstance().GetEUConsentMode();
    }
    @Override
    public void sendPushTokenToXLSDKUrl(String _Token) {
        GameAccountAPI.getInstance().sendPushTokenToXLSDKUrl(_Token);
    }
    @Override
    public void SetRemotoConfigData(JSONObject _kData) {
        GameAccountAPI.getInstance().SetRemotoConfigData(_kData);
    }
    // ############################################################################ 登入 登出


    @Override
    public void Inits(Activity activity, ViewGroup mRoot) {
        Log.i(TAG, "ZCoreSDK Init Start! Version: " + SDK_VERSION);
        // Looked up before anything else, because an empty id must stop initialisation before any
        // helper is touched.
        m_kGameID = XlUtil.GetStringResourceByName(activity, "zcore_gameid");
        if (m_kGameID.isEmpty()) {
            Log.i(TAG, "ZCoreSDK disable! (GameID is empty)");
            // Returning here leaves m_kActivity null, so IsInit stays false and every guarded
            // method becomes a no-op.
            return;
        }
        Log.i(TAG, "m_kGameID: " + m_kGameID);
        // The activity must be stored first: XlUtil, BuglySDK, the push manager and all preference
        // reads below use it.
        m_kActivity = activity;
        XlUtil.setActivity(m_kActivity);
        BuglySDK.Init(m_kActivity);
        XlPushMgr.init(m_kActivity);

        // Supplies the Authorization value to WebAPIHandler for each request.
        WebAPIHandler.TokenProvider provider = new WebAPIHandler.TokenProvider() {
            @Override
            public String getAccessToken() {
                // Reads the static field at call time, so a later saveToken takes effect without
                // rebuilding the handler. For example, token "abc" gives "Bearer abc", a token
                // already starting with "Bearer " is returned unchanged, and an empty or null
                // token gives "".
                String token = m_kToken;
                if (token == null || token.isEmpty()) return "";
                // Avoid double-prefix
                if (token.startsWith("Bearer ")) return token;
                return "Bearer " + token;
            }

            @Override
            public String refreshTokenSync() {
                // Hands back the current token as is, without contacting the portal.
                return m_kToken;
            }
        };

        // Starts from the default m_APIUrls. CoCheckLoginDomainSequential later replaces the base
        // URLs through setBaseUrls.
        WebAPIHandler.Builder builder = new WebAPIHandler.Builder()
                .setDebugLogging(false)
                .setTimeoutMs(30_000)
                .setInitialBaseUrls(m_APIUrls)
                .setTokenProvider(provider);

        // Must come before CoUpdateConfig, which calls WebAPIHandler.getInstance().
        WebAPIHandler.initWithBuilder(builder);

        // Only starts the asynchronous config chain, so the restore calls below run before any
        // config response arrives.
        CoUpdateConfig();
        // Restores the session saved by a previous run. The token provider picks up the restored
        // token on its next request.
        m_kToken = getToken();
        m_kUserID = getUserID();
        m_bIsBind = getBind();

        AnalyticsAPI.getInstance().Init(m_kActivity);
        GameAccountAPI.getInstance().Init(m_kActivity, mRoot, "ZCoreSDK_Prefs", new GameAccountAPI.OnEventListener() {
            @Override
            public void onEventCall(String _kStatus, Object... _kArgs) {
                // Unknown statuses are ignored. Each case casts its arguments to fixed types, so a
                // caller that passes other types gets a ClassCastException here.
                switch (_kStatus) {
                    case "lang_translate":
                        JXLSDKMgr.OtherEventsCB("XLSDK_LANG_TRANS", (String)_kArgs[0]);
                        break;
                    case "firstview_finish":
                        JXLSDKMgr.onFirstViewFinish((String)_kArgs[0], (int)_kArgs[1]);
                        break;
                    case "ageview_getquota":
                        // The age view is hidden before the quota result goes to the game.
                        XlAgeView.getInstance().hideAgeView();
                        JXLSDKMgr.onAgeViewQuotaCB((String)_kArgs[0], (String)_kArgs[1]);
                        break;
                }
            }
        } );

        XlWebView.getInstance().Init(m_kActivity, mRoot);
        XlAgeView.getInstance().Init(m_kActivity, mRoot, new XlAgeView.OnEventListener() {
            @Override
            public void onEventCall(int _Status, String... _Args) {
                // Status 1 needs at least five arguments, which are forwarded in order to
                // onPayPrepare. Other statuses are ignored.
                switch(_Status) {
                    case 1:{
                        GameAccountAPI.getInstance().onPayPrepare(_Args[0], _Args[1], _Args[2], _Args[3], _Args[4]);
                        break;
                    }
                }
            }
        } );
        XlAgreeView.getInstance().Init(m_kActivity, mRoot, new XlAgreeView.OnEventListener() {
            @Override
            public void onEventCall(int _Status, String... _Args) {
                switch(_Status) {
                    case 1:{
                        // Status 1 tells the game the agreement was accepted. Other statuses are
                        // ignored.
                        JXLSDKMgr.onAgreeViewOKCB();
                        break;
                    }
                }
            }
        } );
        // The log helper receives the SDK version and the zcore_xllog string resource.
        XlHttpLog.Init(m_kActivity, SDK_VERSION, XlUtil.GetStringResourceByName(m_kActivity, "zcore_xllog"));
        Log.i(TAG, "Init Success!");
    }
    /**
     * A config list cached by an earlier successful download takes priority. Otherwise the
     * built-in m_Configs list is used.
     */
    void CoUpdateConfig() {
        List<String> _list = getConfigs();
        if (_list == null || _list.isEmpty()) {
            _list = this.m_Configs;
        }
        this.CoDownloadConfigSequential(_list, 0);
    }
    /**
     * Fetches config URLs one at a time: each failure calls this method again with index + 1 from
     * inside the callback, so at most one request is in flight.
     */
    void CoDownloadConfigSequential(List<String> list, int index) {
        // The chain ends past the last URL or once a login domain has been confirmed. For example,
        // with two URLs that both fail, index reaches 2 and nothing is changed, so m_APIUrls keeps
        // its default.
        if (index >= list.size() || m_ConfigsFinished) {
            return;
        }

        String config = list.get(index);
        Log.i(TAG, String.format("CoDownloadConfigSequential config: %s", config));

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "application/json");

        WebAPIHandler.getInstance().executeGet(config, map, null, new WebAPIHandler.OnTaskListener() {
            @Override
            public void onCompleted(final String output) {
                try {
                    Log.i(TAG, String.format("CoDownloadConfigSequential onCompleted: %s", output));
                    // An empty body returns here without moving on to the next URL. Only an
                    // exception or a transport failure advances the chain.
                    if (output == null || output.isEmpty()) {
                        return;
                    }

                    JSONObject jObj = new JSONObject(output);
                    JSONArray config_arry = jObj.optJSONArray("config");
                    // A response without a non-empty "config" array is treated the same way and
                    // also ends the chain.
                    if (config_arry == null || config_arry.length() <= 0) {
                        return;
                    }

                    // The downloaded config list is saved, so the next launch starts from it
                    // instead of the built-in list.
                    List<String> configsList = jsonArrayToList(jObj.optJSONArray("config"), m_Configs);
                    setConfigs(configsList);

                    // When "login" is missing, jsonArrayToList returns the m_APIUrls list object
                    // itself, not a copy.
                    List<String> loginList = jsonArrayToList(jObj.optJSONArray("login"), m_APIUrls);
                    // Kept in memory only. This method never calls savePaymentUrl.
                    m_PaymentUrl = jObj.optString("payment", m_PaymentUrl);

                    // A domain confirmed on an earlier run is probed first. The downloaded login
                    // list is used only when nothing is cached.
                    List<String> cachedUrls = getAPIUrls();
                    if (cachedUrls != null && !cachedUrls.isEmpty()) {
                        CoCheckLoginDomainSequential(cachedUrls, 0);
                    } else {
                        CoCheckLoginDomainSequential(loginList, 0);
                    }
                } catch (Exception e) {
                    // A parse error moves on to the next config URL. The message falls back to
                    // toString() when there is no localized message.
                    String err = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
                    Log.d(TAG, "CoDownloadConfigSequential error: " + err);
                    if (!m_ConfigsFinished)
                        CoDownloadConfigSequential(list, index + 1);
                }
            }

            @Override
            public void onFailed(Throwable exception) {
                Log.i(TAG, "CoDownloadConfigSequential onFailed:" + config + " : " + exception);
                if (!m_ConfigsFinished)
                    CoDownloadConfigSequential(list, index + 1);
            }
        });
    }

    /**
     * Probes login domains one at a time, in the same recursive style as the config chain.
     */
    void CoCheckLoginDomainSequential(List<String> list, int index) {
        if (list == null || index >= list.size() || m_ConfigsFinished) {
            return;
        }

        String _kDomain = list.get(index);
        // Null or empty entries are skipped without sending a request.
        if (_kDomain == null || _kDomain.isEmpty()) {
            CoCheckLoginDomainSequential(list, index + 1);
            return;
        }

        // Builds the probe URL on the checkLoginUrl endpoint.
        String urlString = WebAPIHandler.buildUrlWithParams(_kDomain, "/api/checkLoginUrl", null);
        Log.i(TAG, "CoCheckLoginDomainSequential:" + urlString);

        Map<String, String> map = new HashMap<>();
        map.put("Accept", "application/json");

        WebAPIHandler.getInstance().executeGet(urlString, map, null, new WebAPIHandler.OnTaskListener() {
            @Override
            public void onCompleted(String output) {
                Log.i(TAG, String.format("CoCheckLoginDomainSequential: %s onCompleted: %s", _kDomain, output));
                // Any completed response counts as reachable: the body is only logged and is not
                // checked.
                m_ConfigsFinished = true;
                // Clears and refills the shared list in place, then saves it and points the
                // handler at it, so all three hold the same single domain.
                m_APIUrls.clear();
                m_APIUrls.add(_kDomain);
                setAPIUrls(m_APIUrls);
                WebAPIHandler.getInstance().setBaseUrls(m_APIUrls);
            }

            @Override
            public void onFailed(Throwable exception) {
                Log.d(TAG, String.format("CoCheckLoginDomainSequential: %s onFailed: %s", _kDomain, exception));
                // When every domain fails, m_ConfigsFinished stays false and m_APIUrls is left as
                // it was.
                CoCheckLoginDomainSequential(list, index + 1);
            }
        });
    }

    /**
     * Reformats result by parsing and serialising it again. If it is not valid JSON, the parse
     * error is logged and the original string is passed on unchanged.
     */
    public void OnLoginResult(String code, String result) {
        try {
            JSONObject jObj = new JSONObject(result);
            result = jObj.toString();
        } catch (Exception e) {
            Log.i(TAG, "OnLoginResult json error: " + e.getLocalizedMessage());
        }
        JXLSDKMgr.OnLoginCB(code, result);
    }

    /**
     * For example, ["a","b"] gives a new list [a, b], and an empty array gives an empty list. A
     * null array returns defVal itself, so later changes to the result also change that list.
     */
    List<String> jsonArrayToList(JSONArray jSonArry, List<String> defVal) {
        List<String> list = new ArrayList<>();
        if (jSonArry == null) {
            list = defVal;
        } else {
            for (int i = 0; i < jSonArry.length(); i++) {
                list.add(jSonArry.optString(i));
            }
        }
        return list;
    }

    /**
     * Asks the first API domain for the current user using m_kToken. Only result "0000" counts as
     * success. A non-empty account marks the user as bound. Mode "login" or "bind" then updates
     * the user id and notifies GameAccountAPI, and any other mode only updates the bind flag.
     * A token the portal rejects at login opens the login page again; other failures are only logged.
     */
    void getProfile(final String _kMode) {
        Log.i(TAG, "getProfile " + _kMode);

        // Uses the first portal domain, which is the confirmed one once probing has succeeded.
        String domain = m_APIUrls.get(0);
        String endPoint = "/api/getUserInfo";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, null);

        Log.i(TAG, "getProfile: " + urlString);

        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/x-www-form-urlencoded");
        header.put("Accept", "application/json");

        Map<String, String> map = new HashMap<>();
        // Same fixed form fields as getUserCoins.
        map.put("platform", "R18");
        map.put("merchantId", "");
        map.put("serviceId", "");

        // The token is passed as its own argument rather than in the header map.
        WebAPIHandler.getInstance().executePostForm(urlString, header, m_kToken, map, new WebAPIHandler.OnTaskListener() {
            @Override
            public void onCompleted(String output) {
                Log.i(TAG, "getProfile onCompleted: " + output);
                try {
                    JSONObject jObj = new JSONObject(output);
                    String result = jObj.optString("result");
                    // Any other result code is handled by the final else branch, and even then
                    // only in login mode.
                    if (result.equals("0000")) {
                        String uid = "";
                        String account = "";
                        JSONObject profileObj = jObj.optJSONObject("user_info");
                        if (profileObj != null) {
                            uid = profileObj.optString("user_id", "");
                            account = profileObj.optString("account", "");
                        }
                        Log.i(TAG, "user_id: " + uid);
                        Log.i(TAG, "account: " + account);
                        // The bind flag is updated whatever the mode: an empty account means not
                        // bound.
                        if (account.isEmpty()) {
                            saveBind("false");
                        } else {
                            saveBind("true");
                        }
                        // Any mode other than "login" or "bind" stops here, after only the bind
                        // flag has been updated.
                        if (_kMode.contentEquals("login")) {
                            XlHttpLog.XlEvent_AccountMakeOk("ero");
                            saveUserID(uid);
                            GameAccountAPI.getInstance().ero_login(uid, m_kToken);
                        } else if (_kMode.contentEquals("bind")) {
                            // Must run before saveUserID overwrites m_kUserID. m_kOldToken was
                            // already captured in startAccountBindGameDeepLink before the new
                            // token was saved.
                            m_kOldUserID = m_kUserID;
                            saveUserID(uid);
                            GameAccountAPI.getInstance().ero_bind(m_kOldUserID, m_kOldToken, uid, m_kToken, GameAccountAPI.getInstance().getGameToken());
                        }
                    } else if (_kMode.contentEquals("login")) {
                        // The stored token is cleared first, so if the login page is abandoned,
                        // GetLoginStatus reports 0.
                        saveToken("");
                        startLoginDeepLink();
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "JSONException: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailed(Throwable exception) {
                Log.d(TAG, "getProfile onFailed: " + exception);
            }
        });
    }

    /**
     * Gets a guest session with a GET request that carries the game id in the query string.
     */
    void guest_login() {
        XlHttpLog.XlEvent_AccountMakeTry("ero");

        Map<String, String> params = new HashMap<>();
        params.put("game_id", m_kGameID);
        String domain = m_APIUrls.get(0);
        String endPoint = "/api/guestLogin";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, params);

        Log.i(TAG, "guest_login:" + urlString);

        Map<String, String> header = new HashMap<>();
        header.put("Accept", "application/json");

        WebAPIHandler.getInstance().executeGet(urlString, header, null, new WebAPIHandler.OnTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "guest_login onCompleted: " + result);
                try {
                    JSONObject jObj = new JSONObject(result);
                    // A missing key gives "" from optString. An empty jwt is still saved, which
                    // leaves the session logged out.
                    String jwt = jObj.optString("jwt");
                    int is_new_user = jObj.optInt("is_new_user");
                    JSONObject profileObj = jObj.optJSONObject("user_info");
                    String uid = "";
                    String account = "";
                    if (profileObj != null) {
                        uid = profileObj.optString("user_id", "");
                        account = profileObj.optString("account", "");
                    }
                    // The token is masked in the log, and only whether it is empty shows.
                    Log.i(TAG, "jwt: " + (jwt.isEmpty() ? "" : "***"));
                    Log.i(TAG, "isNewUser: " + is_new_user);
                    Log.i(TAG, "user_id: " + uid);
                    Log.i(TAG, "account: " + account);

                    // No result code is checked here: any parseable JSON body is stored as the
                    // guest session and sent to ero_login.
                    saveToken(jwt);
                    saveUserID(uid);
                    saveBind("false"); // 遊客一定沒有帳號綁定
                    GameAccountAPI.getInstance().ero_login(uid, jwt);
                } catch (JSONException e) {
                    Log.w(TAG, "JSONException: " + e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailed(Throwable exception) {
                Log.d(TAG, "guest_login onFailed: " + exception);
            }
        });
    }
    /**
     * Static, so it uses only the shared static fields. The response is logged and nothing else is
     * done with it.
     */
    static void checkBindGameStatus() {
        String domain = m_APIUrls.get(0);
        String endPoint = "/api/checkBindGameStatus";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, null);

        Log.i(TAG, "checkBindGameStatus: " + urlString);

        Map<String, String> params = new HashMap<>();
        params.put("game_id", m_kGameID);
        params.put("platform", "R18");

        Log.i(TAG, "checkBindGameStatus params: " + params);

        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/x-www-form-urlencoded");
        header.put("Accept", "application/json");

        WebAPIHandler.getInstance().executePostForm(urlString, header, m_kToken, params, new WebAPIHandler.OnTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "checkBindGameStatus onCompleted: " + result);
            }

            @Override
            public void onFailed(Throwable exception) {
                Log.d(TAG, "checkBindGameStatus onFailed: " + exception);
            }
        });
    }
    /**
     * Reports the coin balance to the game through the XLSDK_GET_COIN event rather than as a
     * return value. GetQueryData index 5 starts it.
     */
    void getUserCoins() {
        String domain = m_APIUrls.get(0);
        String endPoint = "/api/getUserCoins";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, null);

        Log.i(TAG, "getUserCoins: " + urlString);

        Map<String, String> params = new HashMap<>();
        params.put("platform", "R18");
        params.put("merchantId", "");
        params.put("serviceId", "");

        Log.i(TAG, "getUserCoins params: " + params);

        Map<String, String> header = new HashMap<>();
        header.put("Content-type", "application/x-www-form-urlencoded");
        header.put("Accept", "application/json");

        WebAPIHandler.getInstance().executePostForm(urlString, header, m_kToken, params, new WebAPIHandler.OnTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "getUserCoins onCompleted: " + result);
                try {
                    JSONObject jObj = new JSONObject(result);
                    String resultCode = jObj.optString("result");
                    String account = jObj.optString("account");
                    String reason = jObj.optString("reason");
                    // A missing "coins" key gives 0. The count is sent as a decimal string, for
                    // example 120 becomes "120".
                    int coins = jObj.optInt("coins", 0);

                    JXLSDKMgr.OtherEventsCB("XLSDK_GET_COIN", ""+coins);
                } catch (JSONException e) {
                    Log.w(TAG, "JSONException: " + e.getLocalizedMessage());
                    // A bad body and a network failure both report "0", so the game always
                    // receives exactly one XLSDK_GET_COIN event per call.
                    JXLSDKMgr.OtherEventsCB("XLSDK_GET_COIN", "0");
                }
            }

            @Override
            public void onFailed(Throwable exception) {
                Log.d(TAG, "getUserCoins onFailed: " + exception);
                JXLSDKMgr.OtherEventsCB("XLSDK_GET_COIN", "0");
            }
        });
    }
    /**
     * Opens the portal login page through DeepLink. When the portal returns, its token is checked
     * by getProfile("login").
     */
    void startLoginDeepLink() {
        Map<String, String> params = new HashMap<>();
        params.put("login", "true");
        params.put("game_id", m_kGameID);
        // The two-letter device language is sent in lower case.
        params.put("lang", XlUtil.getDeviceLanguage(2).toLowerCase());
        params.put("platform", "R18");
        params.put("merchantId", "");
        params.put("serviceId", "");
        params.put("callback", getDeepLinkURL(XlUtil.getPackageName(m_kActivity)));

        String domain = m_APIUrls.get(0);
        String endPoint = "login";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, params);

        Log.i(TAG, "startLoginDeepLink:" + urlString);

        // Account events are logged before the page opens, so they are recorded even if the user
        // never completes login.
        XlHttpLog.OnEventLog(4, null);
        XlHttpLog.XlEvent_AccountMakeTry("ero");

        DeepLink.openURL(m_kActivity, urlString, new DeepLinkCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "startLoginDeepLink onSuccess: " + result);
                // The token is read from the returned callback URL and saved before getProfile,
                // because getProfile sends m_kToken.
                WebAPIHandler.URLPathCollection up = WebAPIHandler.URLPathCollection.parse(result);
                String senToken = up.getValue("token");
                saveToken(senToken);
                getProfile("login");
            }
        });
    }
    /**
     * Opens the portal logout page. The local session is cleared only when the portal returns
     * through the callback.
     */
    void startLogoutDeepLink() {
        Map<String, String> params = new HashMap<>();
        params.put("logout", "true");
        params.put("lang", XlUtil.getDeviceLanguage(2).toLowerCase());
        params.put("platform", "R18");
        params.put("callback", getDeepLinkURL(XlUtil.getPackageName(m_kActivity)));

        String domain = m_APIUrls.get(0);
        String endPoint = "login";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, params);

        Log.i(TAG, "startLogoutDeepLink:" + urlString);

        DeepLink.openURL(m_kActivity, urlString, new DeepLinkCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "startLogoutDeepLink onSuccess: " + result);
                // Token and bind flag are cleared first. GameAccountAPI and AnalyticsAPI are then
                // told, and only after that does the game get XLSDK_LOGOUT.
                saveToken("");
                saveBind("false");
                GameAccountAPI.getInstance().logout();
                AnalyticsAPI.getInstance().logout();
                JXLSDKMgr.OtherEventsCB("XLSDK_LOGOUT", "");
            }
        });
    }

    /**
     * Asks the portal to bind the guest game account. The current jwt goes along, so the portal
     * knows which session to upgrade.
     */
    void startAccountBindGameDeepLink(String _kAccount) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", m_kGameID);
        params.put("game_account", _kAccount);
        params.put("lang", XlUtil.getDeviceLanguage(2).toLowerCase());
        params.put("platform", "R18");
        params.put("jwt", m_kToken);
        params.put("callback", getDeepLinkURL(XlUtil.getPackageName(m_kActivity)));

        String domain = m_APIUrls.get(0);
        String endPoint = "bind";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, params);

        Log.i(TAG, "startAccountBindGameDeepLink:" + urlString);

        DeepLink.openURL(m_kActivity, urlString, new DeepLinkCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "startAccountBindGameDeepLink result: " + result);
                WebAPIHandler.URLPathCollection collection = WebAPIHandler.URLPathCollection.parse(result);
                String bindStatus = collection.getValue("bind");
                // A missing "bind" value gives null, and Objects.equals returns false for it
                // without throwing.
                if (Objects.equals(bindStatus, "success")) {
                    // The old token must be captured before saveToken overwrites m_kToken, because
                    // ero_bind later needs both tokens.
                    m_kOldToken = m_kToken;
                    String senToken = collection.getValue("token");
                    saveToken(senToken);
                    saveBind("true");
                    getProfile("bind");
                } else {
                    Log.i(TAG, "startAccountBindGameDeepLink fail!");
                }
            }
        });
    }

    /**
     * Builds the payment page URL from m_PaymentUrl, so a "payment" value from config takes effect
     * here. purchase, OpenWebView("ero_pay") and OpenBrowserView("ero_pay") all use it.
     */
    String getPurchaseUrl() {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", m_kGameID);
        params.put("lang", XlUtil.getDeviceLanguage(2).toLowerCase());
        params.put("jwt", m_kToken);
        params.put("platform", "R18");
        params.put("callback", getDeepLinkURL(XlUtil.getPackageName(m_kActivity)));
        String domain = m_PaymentUrl;
        String endPoint = "payment";
        String urlString = WebAPIHandler.buildUrlWithParams(domain, endPoint, params);
        Log.i(TAG, "getPurchaseUrl:" + urlString);
        return urlString;
    }

    void purchase() {
        String urlString = getPurchaseUrl();
        // The callback result is only logged. No state changes after payment.
        DeepLink.openURL(m_kActivity, urlString, new DeepLinkCallback() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "purchase onSuccess: " + result);
            }
        });
    }



    /**
     * Without a stored token the login page opens. With one, the token is verified first, and
     * getProfile reopens the login page if the portal rejects it.
     */
    @Override
    public void OnLogin() {
        if (!IsInit()) return;
        if (m_kToken.isEmpty()) {
            startLoginDeepLink();
        } else {
            getProfile("login");
        }
    }
    @Override
    public void OnAutoLogin(int _Level) {
        // Level 0 is a normal login. Level 1 logs in as a guest when there is no game account, and
        // normally otherwise. Level 2 starts binding unless already bound. Any other level does
        // nothing.
        if (_Level == 0) {
            OnLogin();
        } else if (_Level == 1) {
            String _kAccount = GameAccountAPI.getInstance().getGameAccount();
            if (_kAccount.isEmpty()) {
                guest_login();
            } else {
                OnLogin();
            }
        } else if (_Level == 2) {
            if (m_bIsBind) {
                Log.i(TAG, "OnAutoLogin already bind!");
            } else {
                String _kAccount = GameAccountAPI.getInstance().getGameAccount();
                startAccountBindGameDeepLink(_kAccount);
            }
        }
    }
    @Override
    public void OnLogout(int _Mode) {
        String id;
        // Without a token there is nothing to log out from, so no mode takes effect.
        if (m_kToken.isEmpty()) {
            Log.i(TAG, "Call Logout, but NOT login yet.");
            return;
        }

        if (_Mode == 1) {
            startLogoutDeepLink();
        } else if(_Mode == 2) {
            // Goes through the one-argument OpenWebView, so "req_removal" is passed to the
            // fragment as is and never goes through getMobileRedirUrl.
            OpenWebView("req_removal");
        } else {
            // Button labels come from the x_ok and x_cancel string resources, with "OK" and
            // "Cancel" when a resource is empty.
            id = XlUtil.GetStringResourceByName(m_kActivity, "x_ok");
            if (id.isEmpty()) {
                id = "OK";
            }
            final String oklabel = id;
            id = XlUtil.GetStringResourceByName(m_kActivity, "x_cancel");
            if (id.isEmpty()) {
                id = "Cancel";
            }
            final String cancellabel = id;
            // The dialog is built on the UI thread, because this method may be called from another
            // thread.
            m_kActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // A bound account logs out straight away. An unbound guest first sees the
                    // x_logout_id_note warning, and Cancel leaves the session untouched.
                    if (m_bIsBind) {
                        startLogoutDeepLink();
                    } else {
                        Resources res = m_kActivity.getResources();
                        String message = res.getString(XlUtil.GetResourseIdByName(m_kActivity, "string", "x_logout_id_note"));
                        XlUtil.GetDialog(m_kActivity, "", message).
                                setPositiveButton(oklabel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        startLogoutDeepLink();
                                    }
                                }).
                                setNegativeButton(cancellabel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) { }
                                }).show();
                    }
                }
            });
        }
    }
    @Override
    public int GetLoginStatus() {
        // Returns 0 when there is no token, 1 when logged in but not bound, and 2 when logged in
        // and bound.
        if (m_kToken.isEmpty()) {
            return 0;
        } else {
            if (m_bIsBind) {
                return 2;
            } else {
                return 1;
            }
        }
    }
    @Override
    public void OnShowAgreeView() {
        XlAgreeView.getInstance().showAgreeView();
    }
    @Override
    public void OnShowAgeView(String csName, String age, String csTitle, String csContent, String csMainURL) {
    }
    @Override
    public void OnShowPayRuleView() {
    }
    @Override
    public void OnCallGameStart(String userId, String charId, String worldId, String charName) {
        // The character data is stored on GameAccountAPI fields and also reported to BuglySDK.
        if (!IsInit()) return;
        GameAccountAPI.getInstance().m_kCharid = charId;
        GameAccountAPI.getInstance().m_kWorldid = worldId;
        GameAccountAPI.getInstance().m_kCharName = charName;
        BuglySDK.SetGameStart(userId, worldId, charId);
        Log.i(TAG, "OnCallGameStart! aid:" + userId + " cid:" + charId + " sid:" + worldId + " cname:" + charName);
    }
    @Override
    public void OnCallGameStart(String userId, String charId, String worldId, String charName, String extend) {
        if (!IsInit()) return;
        OnCallGameStart(userId, charId, worldId, charName);
        // Runs after the four-argument form, so the basic fields are set before the extra JSON is
        // parsed.
        GameAccountAPI.getInstance().parsingGameStartJSON(extend);
    }
    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent intent) {
        if (!IsInit()) return;
        // Only logs the result. "null" stands for a missing intent or missing extras.
        String arg = "null";
        if (intent != null) {
            if (intent.getExtras() != null)
                arg = intent.getExtras().toString();
        }
        Log.i(TAG, String.format("onActivityResult! requestCode: %d resultCode: %d intent: %s", nRequestCode, nResultCode, arg));
    }
    @Override
    public void onStart() {
        if (!IsInit()) return;
        Log.i(TAG, "onStart");
    }
    @Override
    public void onStop() {
        if (!IsInit()) return;
        Log.i(TAG, "onStop");
    }
    @Override
    public void onPause() {
        if (!IsInit()) return;
        Log.i(TAG, "onPause");
    }
    @Override
    public void onResume() {
        if (!IsInit()) return;
        Log.i(TAG, "onResume");
        // Of the lifecycle calls here, only onResume does more than log: it also forwards to the
        // push manager.
        XlPushMgr.onResume();
    }
    @Override
    public void onDestroy(Activity activity) {
        // 此功能與IsInit()無關
        if (null == activity) {
            return;
        }

        Log.i(TAG, "onDestroy");
        // Cleans up the first view and unregisters the network receiver.
        XlFirstViewAPI.onDestroy(activity);
        NetworkHandler.getInstance().onUnregisterNetworkReceiver();
    }
    @Override
    public void onNewIntent(Intent intent) {
        if (!IsInit()) return;
        Log.i(TAG, "onNewIntent");
    }

    @Override
    public void SetSubmittal(int _Value) {
        GameAccountAPI.getInstance().m_nSubmittal = _Value;
        Log.i(TAG, "SetSubmittal " + _Value);
    }
    @Override
    public String GetDeviceLanguage(int _Mode) {
        return XlUtil.getDeviceLanguage(_Mode);
    }
    @Override
    public void SetLanguage(String _Lang) {
        if (m_kActivity == null) return;
        // Ignored until Inits has stored the activity.
        XlUtil.setLanguage(m_kActivity, _Lang);

    }

    @Override
    public boolean isFragment() {
        return true;
    }

    @Override
    public String getUrlScheme() {
        return "";
    }
    @Override
    public String getDeviceID() {
        return XlUtil.getDeviceID(m_kActivity);
    }
    @Override
    public String getChannel() {
        return GameAccountAPI.getInstance().getChannel();
    }
    @Override
    public void LanguageTranslate(String _keyword, String _lang) {
        GameAccountAPI.getInstance().translateAPI(_keyword, _lang);
    }
    @Override
    public boolean IAP_OrderStart(String orderid, String productid, int amount) {
        // The purchase event is logged, then ero_paycheck receives the token read from preferences
        // rather than m_kToken. The method returns true whatever happens next.
        GameAccountAPI.getInstance().EventLog_purchase_callpayment();
        Log.i(TAG, String.format("IAP_OrderStart productid: %s payload: %s type: %d", orderid, productid, amount));
        GameAccountAPI.getInstance().ero_paycheck(getToken(), orderid, productid);
        return true;
    }
    // ############################################################################ Loading相關
    @Override
    public void ShowLoadingProgress(String msg) {
        // Each loading call forwards to XlUtil with the stored activity.
        XlUtil.ShowLoadingProgress(m_kActivity, msg);
    }
    @Override
    public void HideLoadingProgress() {
        XlUtil.HideLoadingProgress(m_kActivity);
    }
    @Override
    public void SetLoadingProgressMsg(String msg) {
        XlUtil.SetLoadingProgressMsg(m_kActivity, msg);
    }
    @Override
    public void SetLoadingProgressMsgColor(String color) {
        XlUtil.SetLoadingProgressMsgColor(m_kActivity, color);
    }
    @Override
    public void SetLoadingProgressBarColor(String color) {
        XlUtil.SetLoadingProgressBarColor(m_kActivity, color);
    }
    // ############################################################################
    @Override
    public void OpenWebView(String url) {
        if (m_kActivity == null) return;
        // Opens the given URL as is in a fragment, with no special UI type.
        XlWebViewFragment.instanceView(m_kActivity, url, XlWebViewImp.EUITYPE.NONE);
    }
    @Override
    public void OpenWebView(String _kUrl, String _kArgs) {
        if (m_kActivity == null) return;
        // "eucmp" shows the bundled consent page. _kArgs chooses how: "fragment" as a transparent
        // fragment, "subview" as a subview, and anything else as a separate activity started for a
        // result. _kArgs must not be null here.
        if (_kUrl.contentEquals("eucmp")) {
            if (_kArgs.contentEquals("fragment")) {
                XlWebViewFragment.instanceView(m_kActivity, "file:///android_asset/consent_dialog.html", XlWebViewImp.EUITYPE.EU_CONSENT_MODE, true);
            } else if (_kArgs.contentEquals("subview")) {
                XlWebView.getInstance().showWebView("file:///android_asset/consent_dialog.html", XlWebViewImp.EUITYPE.EU_CONSENT_MODE);
            } else {
                Intent webpage = new Intent(m_kActivity.getApplicationContext(), com.xl.sdk.XlWebViewActivity.class);
                webpage.putExtra("weburl", "file:///android_asset/consent_dialog.html");
                webpage.putExtra("ui_type", XlWebViewImp.EUITYPE.EU_CONSENT_MODE);
                webpage.putExtra("transparent", true);
                m_kActivity.startActivityForResult(webpage, RequestCodes.WEBVIEW_REQUEST_CODE);
            }
        } else if (_kUrl.contentEquals("ero_pay")) {
            // "ero_pay" opens the purchase URL inside the app.
            OpenWebView(getPurchaseUrl());
        } else {
            // Any other key and its arguments are turned into a URL by GameAccountAPI, then opened
            // through the one-argument form.
            _kUrl = GameAccountAPI.getInstance().getMobileRedirUrl(_kUrl, _kArgs);
            OpenWebView(_kUrl);
        }
    }
    @Override
    public void OpenBrowserView(String url) {
        if (m_kActivity == null) return;
        // A string containing "http" in any letter case is opened unchanged. Anything else is
        // treated as a key.
        if (!url.toLowerCase(Locale.ROOT).contains("http")) {
            String _kArg = "";
            if ("ero_pay".equals(url)) {
                url = getPurchaseUrl();
            } else {
                if (url.contains(":")) {
                    // Splits at the first colon only. For example, "news:5" gives key "news" and
                    // argument "5", and "a:b:c" gives "a" and "b:c". Without a colon, the argument
                    // stays "".
                    String[] strAry = url.split(":", 2);
                    if (1 < strAry.length) {
                        url = strAry[0];
                        _kArg = strAry[1];
                    }
                }
                url = GameAccountAPI.getInstance().getMobileRedirUrl(url, _kArg);
            }
        }
        Log.i(TAG, "OpenBrowser: " + url);
        Uri uri = Uri.parse(url);
        // The URL is opened in an external browser rather than in the app's web view.
        XlUtil.openExternalBrowser(m_kActivity, uri);
    }

    // ############################################################################  Google Firebase
    @Override
    public void Analytics_SetUserPropety(String key, String value) {
    }

    // ############################################################################ IAP
    @Override
    public String GetIAPStoreList() {
        return "";
    }
    @Override
    public void IAP_OrderFinish(String orderid, String receipt) {
    }
    @Override
    public void IAP_OrderRetry() {

    }

    // ############################################################################ Google Play Game
    @Override
    public void PlayGamesLogin() {

    }
    @Override
    public void PlayGamesLogout() {

    }
    public boolean IsPlayGamesLogined() {
        return false;
    }

    // ############################################################################ Facebook
    public boolean IsFBLogined() {
        return false;
    }
    @Override
    public void FBLogin() {

    }
    @Override
    public void FBLogout() {

    }
    @Override
    public void FBShare(int Type, String szTitle, String szText, String szURL, String szImgPath) {

    }
    @Override
    public void SendFBInvite(String szTitle, String szMsg) {

    }
    @Override
    public void ShowFBBannerAd(String szTag) {
    }


    // ############################################################################ 檔案操作
    @Override
    public String GetAssetPackPath(String _kAssetName) {
        return "";
    }
    @Override
    public String GetAssetPackDownloadInfo(int _Mode) {
        return "";
    }
    @Override
    public void DownloadAssetPack(String url) {

    }
    @Override
    public void RemoveAssetPack(String name) {

    }
    @Override
    public void CopyInstallTimePackToSDCard(String szName) {
    }
    @Override
    public void savePictureToAlbum(byte[] DataBuf, int pictureType) {
    }
    @Override
    public byte[] HttpsDownload(String path){
        return new byte[0];
    }
    @Override
    public String SaveLog(String path, String data) {
        return "";
    }
    public void SetUploadLogPath(String szPath) {

    }
    @Override
    public void NativeCrash(String type) {
        // "1" gives a Java crash, "2" a native crash and "3" an ANR. Any other value also gives a
        // native crash. A null type throws before any test crash.
        if (type.contentEquals("1"))
            BuglySDK.TestCrash(BuglySDK.TEST_JAVA_CRASH);
        else if (type.contentEquals("2"))
            BuglySDK.TestCrash(BuglySDK.TEST_NATIVE_CRASH);
        else if (type.contentEquals("3"))
            BuglySDK.TestCrash(BuglySDK.TEST_ANR_CRASH);
        else
            BuglySDK.TestCrash(BuglySDK.TEST_NATIVE_CRASH);
    }
    public void ANR_Test() {
        BuglySDK.TestCrash(BuglySDK.TEST_ANR_CRASH);
    }
    public void SetCrashCustomLog(String szTitle, String szMsg) {
        BuglySDK.SetLog(szTitle, szMsg);
    }

    /**
     * A different way to load config: it sends a request to every config URL without waiting,
     * instead of one after another. The first response with a non-empty "config" array wins, and
     * m_ConfigsFinished makes later responses return early.
     */
    void checkLoginDomain() {
        if (IsInit()) {
            {
                // The loop runs over a copy, because a callback may replace m_Configs while the
                // loop is still running.
                List<String> configsClone = new ArrayList<>(this.m_Configs);
                for (final String configUrl : configsClone) {
                    // This check only stops new requests if an earlier response has already
                    // arrived. Requests already started still complete and are filtered in the
                    // callback.
                    if (m_ConfigsFinished) return;
                    ZCoreHttpAsynTask task = new ZCoreHttpAsynTask(m_kActivity, ZCoreHttpAsynTask.eMethodType.Get);
                    task.setOnTaskListener(new ZCoreHttpAsynTask.OnTaskListener() {
                        @Override
                        public void onCompleted(String result) {
                            if (m_ConfigsFinished) return;
                            if (result == null || result.isEmpty()) {
                                Log.i(TAG, "Result is null or empty for " + configUrl);
                                return;
                            }
                            try {
                                JSONObject jObj = new JSONObject(result);
                                JSONArray config_arry = jObj.optJSONArray("config");
                                if (config_arry != null && config_arry.length() > 0) {
                                    // These fields are replaced in memory only. Nothing is saved
                                    // to preferences, and WebAPIHandler is not given the new base
                                    // URLs.
                                    m_Configs = jsonArrayToList(config_arry, m_Configs);
                                    m_APIUrls = jsonArrayToList(jObj.optJSONArray("login"), m_APIUrls);
                                    m_PaymentUrl = jObj.optString("payment", m_PaymentUrl);
                                    m_ConfigsFinished = true;
                                    Log.i(TAG, "Config loaded from: " + configUrl);
                                }
                            } catch (Exception e) {
                                Log.i(TAG, Objects.requireNonNull(e.getLocalizedMessage()));
                            }
                        }
                    });
                    task.execute(configUrl, "");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
    @Override
    public void PermissionRequest(String keyword) {

    }
    @Override
    public void PermissionStartup() {
    }
    @Override
    public void Performance_TraceStart(String keyword, String value) {
    }
    @Override
    public void Performance_TraceStop(String keyword) {
    }
    @Override
    public void PerformanceTraceMetric(String item, String keyword, int value) {
    }

    // ############################################################################ Ago
    void OnFirstRegisterResult(String _str) {

    }
    void OnLifeCycleResult(int _data) {

    }

    @Override
    public void WalletConnect(String chain, String contract) {
    }

    @Override
    public void WalletTransfer(String to, String value, String chain, String contract, String packet, String coin, String amount) {
    }

    // ############################################################################ 廣告
    @Override
    public void ShowNativeAd(String args) {
    }
    @Override
    public void ShowInterstitialAd(String args) {
    }
    @Override
    public void ShowBannerAd(String args) {
    }
    @Override
    public void ShowRewardAd(String args) {
    }
    @Override
    public void ShowAIHelp() {
    }
    @Override
    public void ShowFBInterstitialAd(String args) {
    }
    @Override
    public void ShowFBRewardAd(String args) {
    }
    @Override
    public void SetNetworkCheckHostAddress(String szIP) {
    }
    @Override
    public void LocalPushAdd(int NotifyId, String szTitle, String szText, String sTime, boolean bRepeat) {
        if (m_kActivity == null) return;
        // sTime must be a decimal integer, or parseLong throws. The value is multiplied by 1000
        // before it is passed on, so "60" becomes 60000.
        Long lValue =Long.parseLong(sTime);
        XlPushMgr.setPush(m_kActivity, NotifyId, szTitle, szText, lValue*1000, bRepeat);
    }
    @Override
    public void LocalPushAdd(int NotifyId, String szTitle, String szText, String sHour, String sMinute, String sSec, boolean bRepeat) {
        if (m_kActivity == null) return;
        // Hour, minute and second are passed to the push manager as strings.
        XlPushMgr.setPush(m_kActivity, NotifyId, szTitle, szText, sHour, sMinute, sSec, bRepeat);
    }
    @Override
    public void LocalPushClear(int NotifyId) {
        if (m_kActivity == null) return;
        XlPushMgr.cancelPush(m_kActivity, NotifyId);
    }
    @Override
    public void LocalPushClearAll() {
        if (m_kActivity == null) return;
        XlPushMgr.cancelAllPush(m_kActivity);
    }
    @Override
    public void OnEnablePush(){
        if (m_kActivity == null) return;
        XlPushMgr.OnPushSwitch(m_kActivity, true);
    }
    @Override
    public void OnDisablePush(){
        if (m_kActivity == null) return;
        XlPushMgr.OnPushSwitch(m_kActivity, false);
    }
    @Override
    public boolean IsPushEnable(){
        // Reports push as disabled until Inits has stored the activity.
        if (m_kActivity == null) return false;
        return XlPushMgr.getPushSwitch(m_kActivity);
    }

    /**
     * 取得外部輸入資料
     *
     */
    @Override
    public String GetQueryData(int _Index, String _Value) {
        Log.i(TAG, "GetQueryData: " + _Index);
        // Index 2 starts the album picture lookup and returns "". Index 3 returns "1" inside the
        // EU and "0" elsewhere. Index 4 returns whether exact alarms are allowed. Index 5 returns
        // "" at once and the coins arrive later through XLSDK_GET_COIN. Index 6 copies _Value to
        // the clipboard and index 7 pastes from it. Any other index returns "".
        switch (_Index) {
            case 2:{
                XlPhoto xlphoto = XlPhoto.getInstance(m_kActivity);
                xlphoto.GetAlbumPicturePath();
                break;
            }
            case 3:{
                if (XlUtil.isEU()) {
                    return "1";
                } else {
                    return "0";
                }
            }
            case 4:{
                if (XlUtil.checkExactAlarmsSetting())
                    return "1";
                return "0";
            }
            case 5:{
                getUserCoins();
                break;
            }
            case 6:{
                 // Returns whatever the clipboard helper returns for the copy.
                 return XlUtil.clipboard_copy(m_kActivity, "", _Value);
            }
            case 7:{
                return XlUtil.clipboard_paste(m_kActivity);
            }
        }
        return "";
    }




    @Override
    public void printGameEventLog(int eventID, String jsonString, String allownetwork) {
        if (m_kActivity == null) return;

        try {
            // A null or empty payload is logged as an empty JSON object rather than skipped.
            if (jsonString == null || jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // allownetwork is a colon-separated list of channels, and only "0" sends to XlHttpLog.
            // For example, "0:1" logs once and "0:0" logs twice. A null list throws, and the catch
            // below logs the error.
            String[] Ary = allownetwork.split(":");
            for (int i = 0; i < Ary.length; i++) {
                switch (Ary[i]) {
                    case "0":{
                        XlHttpLog.OnEventLog(eventID, jsonObject);
                        break;
                    }
                    case "1":{
                        break;
                    }
                    case "2":{
                        break;
                    }
                    case "3":{
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "printGameEventLog: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void printGameEventLog(int eventID, String jsonString) {
        if (m_kActivity == null) return;

        try {
            if (jsonString == null || jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // Always sends to XlHttpLog, with no channel list to check.
            XlHttpLog.OnEventLog(eventID, jsonObject);
        } catch (Exception e) {
            Log.d(TAG, "printGameEventLog: " + e.getLocalizedMessage());
        }
    }
    @Override
    public void printGameEventLog(String eventName, String jsonString, String allownetwork) {
        if (m_kActivity == null) return;

        try {
            if (jsonString == null || jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // Same channel rules as the numeric overload, with the event given by name.
            String[] Ary = allownetwork.split(":");
            for (int i = 0; i < Ary.length; i++) {
                switch (Ary[i]) {
                    case "0":{
                        XlHttpLog.OnEventLog(eventName, jsonObject);
                        break;
                    }
                    case "1":{
                        break;
                    }
                    case "2":{
                        break;
                    }
                    case "3":{
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "printGameEventLog: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void printGameEventLog(String eventName, String jsonString) {
        if (m_kActivity == null) return;

        try {
            if (jsonString == null || jsonString.isEmpty()) {
                jsonString = "{}";
            }
            JSONObject jsonObject = new JSONObject(jsonString);
            // Named event sent straight to XlHttpLog, with the same empty-payload handling.
            XlHttpLog.OnEventLog(eventName, jsonObject);
        } catch (Exception e) {
            Log.d(TAG, "printGameEventLog: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void EventLog_SetEnable(int enable) {
        XlHttpLog.SetEnable(enable);
    }

    @Override
    public void EventLog_TapToStart() {
        if (m_kActivity == null) return;
        // The fixed-number events from here on send their preset id to XlHttpLog, and do nothing
        // until Inits has run.
        XlHttpLog.OnEventLog(3, null);
    }

    @Override
    public void EventLog_ShowAnnounce() {
        if (m_kActivity == null) return;
        XlHttpLog.OnEventLog(15, null);
    }

    @Override
    public void EventLog_ShowServerList() {
        if (m_kActivity == null) return;
        XlHttpLog.OnEventLog(16, null);
    }

    @Override
    public void EventLog_SelectServer() {
        if (m_kActivity == null) return;
        XlHttpLog.OnEventLog(17, null);
    }

    @Override
    public void EventLog_ClickEnterWorld(String serverName) {
        if (m_kActivity == null) return;
        Log.i(TAG, "EventLog_ClickEnterWorld: " + serverName);
        JSONObject jObj = new JSONObject();
        try {
            // The server name is logged under the "serverid" key.
            jObj.put("serverid", serverName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(18, jObj);
    }

    @Override
    public void EventLog_GetCharacterList() {
        if (m_kActivity == null) return;
        XlHttpLog.OnEventLog(19, null);
    }

    @Override
    public void EventLog_ClickCreateCharacter() {
        if (m_kActivity == null) return;
        XlHttpLog.OnEventLog(20, null);
    }

    @Override
    public void EventLog_CreateCharacterSucceed(String RoleName, String roleID) {
        if (m_kActivity == null) return;
        JSONObject jObj = new JSONObject();
        try {
            // RoleName is sent under "racetype" and roleID under "headPortrait".
            jObj.put("racetype", RoleName);
            jObj.put("headPortrait", roleID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(21, jObj);
    }

    @Override
    public void EventLog_EnterMainScene() {
        if (m_kActivity == null) return;
        XlHttpLog.OnEventLog(24, null);
    }

    @Override
    public void EventLog_SpentCredits(int itemPrices, String currency, String itemName) {

    }

    @Override
    public void EventLog_xlTutorial_begin(String key) {

    }

    @Override
    public void EventLog_xlTutorial_complete(String key) {

    }

    @Override
    public void EventLog_purchase_showlist(String string) {
        if (m_kActivity == null) return;
        // Both purchase log calls here are passed to GameAccountAPI.
        GameAccountAPI.getInstance().EventLog_purchase_showlist(string);
    }

    @Override
    public void EventLog_purchase_checkout(float price, String currency, String product_id) {
        if (m_kActivity == null) return;
        GameAccountAPI.getInstance().EventLog_purchase_checkout(price, currency, product_id);
    }

    @Override
    public void EventLog_purchase_complete(float price, String currency, String product_id) {

    }

    @Override
    public void EventLog_levelup(int currentLV) {

    }

    @Override
    public void EventLog_patch_start(String szURL) {
        if (m_kActivity == null) return;
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("flow", szURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(101, jObj);
        // The start time is saved after the event is sent. EventLog_patch_end measures from this
        // value.
        m_nPatchTimestamp = XlUtil.getTimeStampLong();
    }

    @Override
    public void EventLog_patch_error(String szURL, String szFile, String szMsg) {
        if (m_kActivity == null) return;
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("flow", szURL);
            jObj.put("filename", szFile);
            jObj.put("type", szMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(102, jObj);
    }

    @Override
    public void EventLog_patch_end(String szURL, String szFile, String szMsg) {
        if (m_kActivity == null) return;
        long secs = 0;
        // If no start was recorded, the duration is 0. The start time is never cleared, so a
        // second end without a new start measures from the old start.
        if (m_nPatchTimestamp != 0) {
            secs = XlUtil.getTimeStampLong() - m_nPatchTimestamp;
        }
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("flow", szURL);
            // The second and third arguments are sent under "count" and "size".
            jObj.put("count", szFile);
            jObj.put("size", szMsg);
            jObj.put("during", secs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        XlHttpLog.OnEventLog(109, jObj);
    }

    @Override
    public void FirstView() {
        // The three first-view entry points differ only in the mode string they pass: "default",
        // "patched" or "logined".
        GameAccountAPI.getInstance().openFirstView("default");
    }

    @Override
    public void FirstViewPatched() {
        GameAccountAPI.getInstance().openFirstView("patched");
    }

    @Override
    public void FirstViewLogined() {
        GameAccountAPI.getInstance().openFirstView("logined");
    }

    // 以下為尚未支援的功能
    public void LineShare(int Type, String szTitle, String szUrl) {
    }
    public void ShowFloatingBall(int x, int y) {
    }
    public boolean IsFloatingBallShow() {
        return false;
    }
    public void SocialShare(String filePath, String szContent, String szUrl) {
    }
    public void TwitterShare(int Type, String filePath, String szContent, String szUrl) {
    }
    public void XSolla_Init(int gameId, String loginID, String arg, XSollaSDK.IXSollaSDKCallBack cb) {
    }
    public void XSolla_Init(int gameId, String loginID, String arg) {
    }
    public void XSolla_Payment(boolean bUsingGP, String productID) {
    }
    public void XSolla_StorePayment(boolean bUsingGP, String productID, String payload) {
    }
    public void Wemix_Init(String appid) {
    }
    public void Wemix_Init(String appid, WemixSDK.IWemixSDKCallBack cb) {
    }
    public void Wemix_Login() {
    }
    public void Wemix_SignTx(String szTo, String szValue, String szData, String szGasLimit, String szGasPrice, String szNonce) {
    }
    public void Wemix_QueryNFTs(String szApiId, String szQuery, String szPageNumber) {
    }
    public void Wemix_Balance(String szMethod, String szToken, String szAddress) {
    }
    public void PlayVideo(String video, int closeBtn, boolean bLoop, int x, int y, int w, int h, String text, int color) {
    }
    public void StopVideo() {
    }
    public void PlayVideo(String video, int closeBtn, boolean bLoop, String szTitle, int delay) {
    }
    public void Storage_UploadData(byte[] bb, int size, String szPath) {
    }
    public void Storage_DownloadUrl(String msg, int type) {
    }
    public void Storage_Delete(String msg) {
    }
    public void Storage_DownloadData(String sz) {
    }
    public void Web_OrderVerify() {
    }
    public void Web_OrderRetry() {
    }
    public boolean Web_OrderStart(String productid, String orderid, String payload) {
        return false;
    }
    public void Web_OrderFinish(String productid, String orderid) {
    }
    public void Recaptcha(int id) {
    }
    public void openStoreComment(boolean bMainThread) {

    }
    public void SetPatchProgress(int progress) {

    }
    public void setIsLogging(boolean val) {

    }
    public String IAP_GetSubscribe() {
        return "";
    }
    public String IAP_GetSubscribeReceipt() {
        return "";
    }

    public void OpenSocialApp(String pkg, String content) {
        if (m_kActivity == null) return;

        // Hands the package name and content to XlUtil, and does nothing until Inits has run.
        XlUtil.openSocialApp(m_kActivity, pkg, content);
    }

}
