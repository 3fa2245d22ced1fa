/*
 * Keeps a game's account session with a remote backend. It holds the activity, the app identity
 * read from resources, character details and a chosen API base URL, and keeps the account, token,
 * consent flag and counters in SharedPreferences. From these it builds hash-keyed query strings
 * and JSON bodies for login, binding, purchase checks, pay preparation, push tokens, translation
 * and first-view pages. Init must run first: until it sets the activity, most methods return empty
 * values or do nothing. Replies arrive in listener callbacks that save account data, pass results
 * to JXLSDKMgr or the registered OnEventListener, or show an error dialog keyed by the server
 * status code.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.xl.sdk.XlFirstViewAPI;
import com.xl.sdk.XlHttpLog;
import com.xl.sdk.XlUtil;
import com.xl.sdk.XlWebDataAsynTask;
import com.xl.sdk.XlWebPayData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * There is a single shared instance, so every caller sees the same activity, base URL, character
 * data and session id.
 */
class GameAccountAPI {
	final static String TAG = "GameAccountAPI";

	/**
	 * Set by Init. Most methods return early while it is null, so calls made before Init give
	 * defaults or do nothing.
	 */
	Activity m_kActivity = null;
	ViewGroup m_ParentView = null;
	/**
	 * Sent as the submittal value in every JSON body that buildInitParams builds.
	 */
	int m_nSubmittal = 0;
	/**
	 * Becomes true once a candidate domain answers the login-URL probe. After that checkXLoginUrls
	 * returns at once, so the chosen base URL stays fixed for the life of the instance.
	 */
	private boolean m_bXLoginUrlChecked = false;
	List<String> m_kAPIURLs = new ArrayList<String>();
	/**
	 * Base URL for the makeURL query strings and the POST endpoints. It starts as the first
	 * configured entry and may be replaced by the first domain that passes the probe.
	 */
	String m_kAPIURL = "";
	String m_kTransURL = "";
	String m_kSessionID = "";
	String m_kChannel = "";
	String kDeviceModel = "";
	String kPlatform_ver = "";
	String m_kCharid = "";
	String m_kCharName = "";
	String m_kCharLevel = "";
	String m_kWorldid = "";
	String m_kAppID = "";
	String m_kAgeList = "";
	/**
	 * Starts as "0" and is replaced from the background task started by retrieveAdvertisingID when
	 * that lookup yields an id.
	 */
	String m_kADID = "0";
	/**
	 * Product id remembered by EventLog_purchase_checkout and attached to the later purchase event
	 * logs.
	 */
	String m_kIapIdTemp = ""; 
	JSONObject  m_kRemotoConfigData;
	String m_kGameStartJson = ""; // extra data

	/**
	 * Name of the SharedPreferences file, set by Init. The account and token accessors write
	 * nothing and return "" while it is empty.
	 */
	private String m_PrefsStorage = "";
	private final String PREFS_KEY_EU_CONSENT_MODE = "PREFS_KEY_EU_CONSENT_MODE";
	private final String PREFS_KEY_USER_OPEN_APP = "PREFS_KEY_USER_OPEN_APP";
	private final String PREFS_KEY_GAME_ACCOUNT = "PREFS_KEY_GAME_ACCOUNT";
	private final String PREFS_KEY_GAME_TOKEN = "PREFS_KEY_GAME_TOKEN";

	private GameAccountAPI() {

	}

	/**
	 * Initialisation-on-demand holder: the instance is built when getInstance first touches
	 * Holder, and class initialisation guarantees it is built only once.
	 */
	private static class Holder {
		static final GameAccountAPI INSTANCE = new GameAccountAPI();
	}

	public static GameAccountAPI getInstance() {
		return Holder.INSTANCE;
	}

	public String getChannel() {
		return m_kChannel;
	}

	public String getCharID() {
		return m_kCharid;
	}

	public String getCharName() {
		return m_kCharName;
	}

	public String getCharLevel() {
		return m_kCharLevel;
	}

	public String getServerID() {
		return m_kWorldid;
	}

	public String getAppID() {
		return m_kAppID;
	}

	/**
	 * Stores a flag of 1. getUserOpenApp returns 0 until this has run once with an activity set.
	 */
	public void saveUserOpenApp() {
		if (m_kActivity == null)
			return;

		SharedPreferences prefs = m_kActivity.getSharedPreferences(m_PrefsStorage, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(PREFS_KEY_USER_OPEN_APP, 1);
		editor.apply();
	}

	public int getUserOpenApp() {
		if (m_kActivity == null)
			return 0;

		SharedPreferences prefs = m_kActivity.getSharedPreferences(m_PrefsStorage, Activity.MODE_PRIVATE);
		return prefs.getInt(PREFS_KEY_USER_OPEN_APP, 0);
	}

	public void saveGameAccount(String kUserId) {
		if (m_kActivity == null )
			return;

		// The account and token need a storage name; with an empty one the write is dropped. The
		// flag, consent and tid methods open the file with the name as given.
		if(!m_PrefsStorage.isEmpty()){
			XlUtil.savePrefs(m_kActivity,m_PrefsStorage, PREFS_KEY_GAME_ACCOUNT, kUserId);
		}
	}

	/**
	 * Returns "" when the activity or the storage name is missing, and also after logout.
	 */
	public String getGameAccount() {

		if (m_kActivity == null )
			return "";

		if(!m_PrefsStorage.isEmpty()){
			return XlUtil.getPrefs(m_kActivity,m_PrefsStorage, PREFS_KEY_GAME_ACCOUNT);
		}

		return "";
	}

	public void saveGameToken(String token) {
		if (m_kActivity == null )
			return;

		if(!m_PrefsStorage.isEmpty()){
			XlUtil.savePrefs(m_kActivity,m_PrefsStorage, PREFS_KEY_GAME_TOKEN, token);
		}
	}

	public String getGameToken() {
		if (m_kActivity == null )
			return "";

		if(!m_PrefsStorage.isEmpty()){
			return XlUtil.getPrefs(m_kActivity,m_PrefsStorage, PREFS_KEY_GAME_TOKEN);
		}

		return "";
	}

	public void logout() {
		Log.i(TAG, "logout");
		// Clearing means writing empty strings, so getGameAccount and getGameToken then return "",
		// just as before any login.
		saveGameAccount("");
		saveGameToken("");
	}

	public String getShowAgeList() {
		return m_kAgeList;
	}

	public String getSessionID() {
		// Generated on first use and reused after that, so every URL built in this process carries
		// the same 10-character session id.
		if (!m_kSessionID.isEmpty()) {
			return m_kSessionID;
		}

		m_kSessionID = XlUtil.GetRandomString(10);
		Log.i(TAG, "sessionID :" + m_kSessionID);
		return m_kSessionID;
	}

	public void SaveEUConsentMode(String _kMode) {
		if (m_kActivity == null )
			return;

		SharedPreferences prefs = m_kActivity.getSharedPreferences(m_PrefsStorage, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString(PREFS_KEY_EU_CONSENT_MODE, _kMode);
		editor.apply();
		Log.i(TAG, "SaveEUConsentMode :" + _kMode);
	}

	public String GetEUConsentMode() {
		if (m_kActivity == null )
			return "";

		SharedPreferences prefs = m_kActivity.getSharedPreferences(m_PrefsStorage, Activity.MODE_PRIVATE);
		String _kGetMode = prefs.getString(PREFS_KEY_EU_CONSENT_MODE, "");
		Log.i(TAG, "GetEUConsentMode :" + _kGetMode);
		return _kGetMode;

	}

	public void SetRemotoConfigData(JSONObject obj) {
		m_kRemotoConfigData = obj;
	}

	/**
	 * Returns the stored config as JSON text, or an empty string when none has been set.
	 */
	public String GetRemotoConfigData() {
		if (m_kRemotoConfigData != null) {
			return m_kRemotoConfigData.toString();
		}

		return "";
	}

	/**
	 * Returns the current counter without changing it: 0 before any increment or before Init.
	 */
	public long GetTid() {
		if (m_kActivity == null )
			return 0;

		SharedPreferences prefs = m_kActivity.getSharedPreferences(m_PrefsStorage, Activity.MODE_PRIVATE);
		return prefs.getLong("tid", 0);
	}

	/**
	 * Reads the stored counter, stores it plus one and returns the new value. With 4 stored it
	 * writes and returns 5; with nothing stored, the first call returns 1. apply writes to disk
	 * later, but the in-memory prefs already hold the new value for GetTid.
	 */
	public long GetAndIncreaseTid() {
		if (m_kActivity == null )
			return 0;

		SharedPreferences prefs = m_kActivity.getSharedPreferences(m_PrefsStorage, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor =  prefs.edit();
		long tid = prefs.getLong("tid", 0);
		editor.putLong("tid", ++tid);
		editor.apply();
		return tid;
	}

	/**
	 * Advertising ID
	 * This needs to run off the main thread
	 **/

	public void retrieveAdvertisingID(final Activity _ac) {
		// Each call creates a single-thread executor. Calling shutdown right after execute still
		// lets the queued task finish, and then the thread ends.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {

				AdvertisingIdClient.Info idInfo = null;
				try {
					idInfo = AdvertisingIdClient.getAdvertisingIdInfo(_ac);
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the lookup above failed, idInfo is still null and getId throws here. The
				// catch leaves m_kADID at its previous value.
				String advertId = null;
				try{
					advertId = idInfo.getId();
					m_kADID = advertId;
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});
		executor.shutdown();
	}

	public interface OnEventListener{
		public void onEventCall(String kEventID, Object... vars);
	}

	private OnEventListener mListener = null;

	/**
	 * Does nothing when Init received no listener. The event ids raised in this class are
	 * lang_translate, firstview_finish and ageview_getquota.
	 */
	void notifyOnEventListener(String kEventID, Object... vars){
		if(mListener != null)
		{
			mListener.onEventCall(kEventID, vars);
		}
	}

	/**
	 * Stores the activity and preference file name that other methods check. It reads app id,
	 * channel, translation URL and the URL array from resources, then starts the domain probe. A
	 * null parent view falls back to the activity's content view, where first-view pages are
	 * attached.
	 */
	public void Init(Activity _ac, ViewGroup _kPareview, String _kPrefsStorage, OnEventListener listener) {
		m_kActivity = _ac;
		if (_kPareview == null) {
			m_ParentView = (ViewGroup) _ac.findViewById(android.R.id.content);
		} else {
			m_ParentView = _kPareview;
		}

		m_PrefsStorage = _kPrefsStorage;
		mListener = listener;

		m_kAppID = XlUtil.GetStringResourceByName(m_kActivity, "zcore_xlappid");
		m_kChannel = XlUtil.GetStringResourceByName(m_kActivity, "zcore_xlchannel");

		int id = _ac.getResources().getIdentifier("zcore_xlurl", "array", _ac.getPackageName());
		if(0 != id)
		{
			// The first array entry is used at once, so requests can be built before the
			// asynchronous probe finishes.
			m_kAPIURLs = Arrays.asList(_ac.getResources().getStringArray(id));
			Log.i(TAG, "APIURLs : " + m_kAPIURLs);
			m_kAPIURL = m_kAPIURLs.get(0);
			Log.i(TAG, "APIURL default: " + m_kAPIURL);
			checkXLoginUrls(m_kAPIURLs, 0);
		}

		m_kTransURL = XlUtil.GetStringResourceByName(m_kActivity, "zcore_xltrans");
		XlUtil.readLanguage(m_kActivity);
		Log.i(TAG, "AppID: " + m_kAppID);
		Log.i(TAG, "TimeZone: " + XlUtil.getTimeZone());
		Log.i(TAG, String.format("DeviceLanguage: %s langCode: %s country: %s",
								 XlUtil.getDeviceLanguage(1),
								 XlUtil.getDeviceLanguage(0),
								 XlUtil.getDeviceLanguage(2)));
		Log.i(TAG, "Store Channel: " +XlUtil.getStringMetaData(_ac, "CHANNEL"));

		kDeviceModel = XlUtil.getDeviceModel();
		kPlatform_ver = XlUtil.getDeviceOS();
		Log.i(TAG, "DeviceModel: " + kDeviceModel);
		Log.i(TAG, "DeviceOS: " + kPlatform_ver);
	}

	/**
	 * Probes domains in list order, skipping empty entries. The first one whose checkLoginUrl GET
	 * completes becomes m_kAPIURL, and each failure moves on to the next index. With domains [a,
	 * b] and a failing, b is tried and chosen; if all fail, the default set in Init stays.
	 */
	void checkXLoginUrls(final List<String> domains, final int idx){
		if (domains == null || idx >= domains.size() || m_bXLoginUrlChecked) {
			return;
		}

		final String _kDomain = domains.get(idx);
		if (_kDomain == null || _kDomain.isEmpty()) {
			checkXLoginUrls(domains, idx + 1);
			return;
		}
		String url = WebAPIHandler.buildUrlWithParams(_kDomain, "/api/checkLoginUrl", null);
		Log.i(TAG, "checkXLoginUrls:" + url);
		Map<String, String> headers = new HashMap<>();
		headers.put("Accept", "application/json");

		WebAPIHandler.getInstance().executeGet(url, headers, null, new WebAPIHandler.OnTaskListener(){

			@Override
			public void onCompleted(final String result){
				Log.i(TAG, String.format("checkXLoginUrls: %s onCompleted: %s", _kDomain, result));
				m_bXLoginUrlChecked = true;
				m_kAPIURL = _kDomain;
				Log.i(TAG, "APIURL: " + m_kAPIURL);
			}

			@Override
			public void onFailed(final Throwable e){
				Log.d(TAG, String.format("checkXLoginUrls: %s onFailed: %s", _kDomain, e));
				checkXLoginUrls(domains, idx + 1);
			}
		});
	}

	/**
	 * A JSON object is stored in canonical form. Any other non-empty text, such as "35", fails to
	 * parse and is kept as the character level instead.
	 */
	public void parsingGameStartJSON(String _kOtherJson) {

		// check JSON
		if (_kOtherJson.isEmpty()) {
			Log.i(TAG, "GameStart OtherJson is empty");
			return;
		}

		Log.i(TAG, "GameStart JSON: " + _kOtherJson);

		try {
			JSONObject obj = new JSONObject(_kOtherJson);
			Log.i(TAG, "setGameStartJson: " + obj.toString());
			m_kGameStartJson = obj.toString();
		} catch (Exception e) {
			// not JSON: treat the value as the character level
			Log.i(TAG, "setCharLevel: " + _kOtherJson);
			m_kCharLevel = _kOtherJson;
		}
	}

	/**
	 * Only char_name is URL-encoded here, because makeURLContent appends parameter values as
	 * given.
	 */
	String getMobileRedirUrl(String target) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("target", target);
		params.put("aid", getGameAccount());
		params.put("cid", getCharID());
		params.put("sid", getServerID());
		params.put("token", getGameToken());
		params.put("charlevel", getCharLevel());

		try {
			params.put("char_name", URLEncoder.encode(getCharName(), "utf-8"));
		} catch (Exception e) {
			Log.w(TAG, "getMobileRedirUrl GetCharName exception: " + e.getLocalizedMessage());
		}
		return makeURL("redir", params);
	}

	String getMobileRedirUrl(String target, String url) {
		// The url argument is joined directly after the built query string, with no separator and
		// no encoding.
		return getMobileRedirUrl(target) + url;
	}

	String getHashKey(String data) {
		return XlUtil.getMD5(data);
	}

	/**
	 * Returns the base URL, a "?" and the query from makeURLContent, or "" before Init.
	 */
	public String makeURL(String method, Map<String, String> params) {
		if(m_kActivity == null)
			return "";

		StringBuilder buff = new StringBuilder();
		buff.append(m_kAPIURL);
		buff.append("?");
		buff.append(makeURLContent(method, params));
		return buff.toString();
	}

	/**
	 * The hashkey is the MD5 of the text built so far, so it covers only appid, method and
	 * rp_data_type. With appid 7 and method redir it hashes
	 * "appid=7&method=mobile.redir&rp_data_type=json". Changing the order or content of those
	 * first appends changes the hash.
	 */
	public String makeURLContent(String method, Map<String, String> params) {
		if(m_kActivity == null)
			return "";

		StringBuilder buff = new StringBuilder();
		buff.append("appid=");
		buff.append(getAppID());
		buff.append("&method=mobile.");
		buff.append(method);
		buff.append("&rp_data_type=json");
		buff.append("&hashkey=");
		buff.append(getHashKey(buff.toString()));
		try {
			buff.append("&deviceid=");
			buff.append(URLEncoder.encode(XlUtil.getDeviceID(m_kActivity), "utf-8"));
		} catch (Exception e) {
			Log.e(TAG, "makeURLContent deviceid exception: " + e.getLocalizedMessage());
		}

		buff.append("&appchannel=");
		buff.append(getChannel());
		buff.append("&platform=Android");
		buff.append("&hardware=");
		buff.append(kDeviceModel);
		buff.append("&platform_ver=");
		buff.append(kPlatform_ver);
		// get app verion
		try {
			// getLongVersionCode exists from API 28 (P); older devices read the int versionCode
			// field. If this fails, appver is left out but the rest of the query is still built.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				long verCode = m_kActivity.getPackageManager().getPackageInfo(m_kActivity.getPackageName(), 0).getLongVersionCode();
				buff.append("&appver=");
				buff.append(verCode);
			}else{
				int verCode = m_kActivity.getPackageManager().getPackageInfo(m_kActivity.getPackageName(), 0).versionCode;
				buff.append("&appver=");
				buff.append(verCode);
			}

		} catch (Exception e) {
			Log.e(TAG, "makeURLContent appver exception: " + e.getLocalizedMessage());
		}

		buff.append("&lang=");
		buff.append(XlUtil.loadLanguage(m_kActivity));
		buff.append("&sessionid=");
		buff.append(getSessionID());
		buff.append("&cy=");
		buff.append(XlUtil.getDeviceLanguage(2));
		buff.append("&os=android&deeplink=");
		buff.append(m_kActivity.getPackageName());
		// Extra parameters follow the fixed ones in HashMap iteration order, which is unspecified,
		// and their values are appended without encoding.
		if (params != null) {
			for (String key : params.keySet()) {
				buff.append("&");
				buff.append(key);
				buff.append("=");
				buff.append(params.get(key));
			}
		}
		return buff.toString();
	}

	/**
	 * Holds the fields shared by every JSON POST body. Callers add their endpoint-specific keys to
	 * the returned map.
	 */
	Map<String, Object> buildInitParams() {
		Map<String, Object> initParams = new HashMap<String, Object>();

		initParams.put("appid", getAppID());
		initParams.put("appchannel", getChannel());
		initParams.put("deviceid", XlUtil.getDeviceID(m_kActivity));
		initParams.put("submittal", "" + m_nSubmittal);
		initParams.put("cy", XlUtil.getDeviceLanguage(2));
		initParams.put("lang", XlUtil.loadLanguage(m_kActivity));
		initParams.put("extra", m_kGameStartJson);

		return initParams;
	}

	/**
	 * Posts the social login. On status "1" it saves the returned account id and token before
	 * reporting the login; any other outcome shows the error dialog.
	 */
	void ero_login(final String _userid, final String _token) {
		if (m_kActivity == null)
			return;

		String fullurl = WebAPIHandler.buildUrlWithParams(m_kAPIURL, "/member/social_login", null);
		Log.i(TAG, "ero_login fullurl: " + fullurl);

		Map<String, Object> param = buildInitParams();
		param.put("provider", "ero");
		param.put("fbid", _userid);
		param.put("accesstoken", _token);

		String data = (new JSONObject(param)).toString();
		Log.i(TAG, "ero_login params: " + data);

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		WebAPIHandler.getInstance().executePostJson(fullurl, headers, null, data, new WebAPIHandler.OnTaskListener(){
			// These listener fields carry state from parsing to the fallback dialog. kStatus stays
			// "-1" and jsonObj stays null when nothing was parsed.
			boolean bResult = false;
			String kStatus = "-1";
			String kGame_account_id = "0,";
			String kToken = "";
			JSONObject jsonObj = null;
			String retvar = "";

			@Override
			public void onCompleted(final String result){
				Log.i(TAG, "ero_login onCompleted: " + result);

				if(result != null && !result.isEmpty())
				{
					try {
						jsonObj = new JSONObject(result);
						kStatus = jsonObj.getString("status");

						if (kStatus.equals("1")) {
							ZCoreSDK.checkBindGameStatus();

							// The data field is read as a string and parsed again, and id, token,
							// age_list and retvar must all be present. A missing key throws before
							// bResult is set, so the dialog is shown with status "1", which maps
							// to the generic message.
							JSONObject data = new JSONObject(jsonObj.getString("data"));
							kGame_account_id = data.getString("id");
							kToken = data.getString("token");
							m_kAgeList = data.getString("age_list");
							retvar = data.getString("retvar");
							bResult = true;
							saveGameAccount(kGame_account_id);
							saveGameToken(kToken);
							AnalyticsAPI.getInstance().login(kGame_account_id, _userid);
							// The success event and the game callback run on the UI thread, after
							// the account and token have been stored.
							m_kActivity.runOnUiThread(new Runnable(){
								@Override
								public void run(){
									XlHttpLog.XlEvent_LoginSuccessToGame();
									JXLSDKMgr.OnLoginCB(kGame_account_id, retvar);
								}
							});
						}
					} catch (Exception e) {
						Log.d(TAG, "ero_login onCompleted exception: " + e.getLocalizedMessage());
					}
				}

				if (bResult != true) {
					showAPIConnectionErrDialog(m_kActivity, kStatus, jsonObj);
				}
			}
			@Override
			public void onFailed(final Throwable e){
				Log.i(TAG, "ero_login onFailed: " + e.getLocalizedMessage());
				// If no reply was parsed, this passes "-1" with a null object, which selects the
				// generic message.
				showAPIConnectionErrDialog(m_kActivity, kStatus, jsonObj);
			}
		});
	}

	// ero bind
	void ero_bind(final String _from_id, final String _from_token , final String to_id, final String _to_token, final String _accessToken) {
		if (m_kActivity == null)
			return;

		String fullurl = WebAPIHandler.buildUrlWithParams(m_kAPIURL, "/member/ero_bind", null);
		Log.i(TAG, "ero_bind fullurl: " + fullurl);

		Map<String, Object> param = buildInitParams();
		param.put("from_id", _from_id);
		param.put("from_token", _from_token);
		param.put("to_id", to_id);
		param.put("to_token", _to_token);
		param.put("accesstoken", _accessToken);

		String data = (new JSONObject(param)).toString();
		Log.i(TAG, "ero_bind params: " + data);

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");
		WebAPIHandler.getInstance().executePostJson(fullurl, headers, null, data, new WebAPIHandler.OnTaskListener(){
			String status = "-1";
			JSONObject jsonObj = null;

			@Override
			public void onCompleted(final String result){
				Log.i(TAG, "ero_bind onCompleted: " + result);

				if(result != null && !result.isEmpty())
				{
					try {
						jsonObj = new JSONObject(result);
						status = jsonObj.getString("status");
						// On status "1" nothing is saved locally. Analytics and OnLoginCB use the
						// account already stored, and the callback receives the whole response
						// body.
						if (status.equals("1")) {
							m_kActivity.runOnUiThread(new Runnable(){
								@Override
								public void run(){
									AnalyticsAPI.getInstance().login(getGameAccount(), to_id);
									JXLSDKMgr.OnLoginCB(getGameAccount(), result);
								}
							});
						}
					} catch (Exception e) {
						Log.d(TAG, "ero_bind onCompleted exception: " + e.getLocalizedMessage());
					}
				}
				// Any status other than "1", including the "-1" default after a parse failure,
				// shows the dialog.
				if (!"1".equals(status)) {
					showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
				}
			}
			@Override
			public void onFailed(final Throwable e){
				Log.i(TAG, "ero_bind onFailed: " + e.getLocalizedMessage());
				showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
			}
		});
	}

	/**
	 * Checks a store purchase with the backend. On status "1" the success event and
	 * onIAPPurchaseSuccess run. Otherwise, or on a transport failure, the cancel event, the error
	 * dialog and onIAPPurchaseFail run in that order.
	 */
	void ero_paycheck( final String _purchaseToken,
						final String _productId,
						final String _kPayload ) {
		if (m_kActivity == null)
			return;

		String fullurl = WebAPIHandler.buildUrlWithParams(m_kAPIURL, "/purchase/pay_check", null);
		Log.i(TAG, "ero_paycheck fullurl: " + fullurl);

		Map<String, Object> param = buildInitParams();
		param.put("payment", "ero");
		param.put("id", getGameAccount());
		param.put("cid", getCharID());
		param.put("sid", getServerID());
		param.put("level", getCharLevel());
		param.put("purchaseToken", _purchaseToken);
		param.put("productId", _productId);
		param.put("packageName", XlUtil.getPackageName(m_kActivity));
		param.put("payload", _kPayload);
		param.put("mode", "2");

		String data = (new JSONObject(param)).toString();
		Log.i(TAG, "ero_paycheck params: " + data);

		Map<String, String> headers = new HashMap<>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");
		WebAPIHandler.getInstance().executePostJson(fullurl, headers, null, data, new WebAPIHandler.OnTaskListener(){
			String status = "-1";
			JSONObject jsonObj = null;

			@Override
			public void onCompleted(final String result){
				Log.i(TAG, "ero_paycheck onCompleted: " + result);

				if(result != null && !result.isEmpty())
				{
					try {
						jsonObj = new JSONObject(result);
						status = jsonObj.getString("status");
						if (status.equals("1")) {
							// The success and cancel events reuse the tid from GetTid, so they
							// carry the same id that EventLog_purchase_callpayment issued.
							EventLog_purchase_successpayment();
							JXLSDKMgr.onIAPPurchaseSuccess(result, _kPayload);
						}
					} catch (Exception e) {
						Log.d(TAG, "ero_paycheck onCompleted exception: " + e.getLocalizedMessage());
					}
				}

				if (!"1".equals(status)) {
					// The raw response, which may be null or not JSON, is logged as the cancel
					// message.
					EventLog_purchase_cancelpayment(result);
					showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
					JXLSDKMgr.onIAPPurchaseFail(result);
					
				}
			}
			@Override
			public void onFailed(final Throwable e){
				Log.i(TAG, "ero_paycheck onFailed: " + e.getLocalizedMessage());
				EventLog_purchase_cancelpayment(e.getLocalizedMessage());
				showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
				JXLSDKMgr.onIAPPurchaseFail(e.getLocalizedMessage());
			}
		});
	}

	/**
	 * Picks the message by status code. -10901 and -10902 show the server's errmsg, and -10902
	 * also keeps openurl, which is opened when OK is pressed. If object is null or lacks those
	 * keys, the exception is caught and the text stays empty.
	 */
	void showAPIConnectionErrDialog(final Activity _kParentAc, final String _kErrMsgID,final JSONObject object) {
		if (_kParentAc != null) {
			String kErrMsg = "";
			String kShowUrl = "";
			try {
				if(_kErrMsgID.equals("-10901")){
					kErrMsg = object.getString("errmsg");
				}else if(_kErrMsgID.equals("-10902")){
					kErrMsg = object.getString("errmsg");
					kShowUrl = object.getString("openurl");
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// known result codes have their own string resource, everything else uses the generic one
			String resName = "x_rescode_err_1";
			// Listed codes map to a resource named after the code without its minus sign, so
			// "-11031" becomes x_rescode_err_11031. Anything else, such as "-1" or "1", stays on
			// x_rescode_err_1.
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
					resName = "x_rescode_err_" + _kErrMsgID.substring(1);
					break;
				default:
					break;
			}
			// The string resource is looked up for every code, including the two whose text is
			// replaced just below.
			String text = _kParentAc.getResources().getString(XlUtil.GetResourseIdByName(_kParentAc, "string", resName));
			if(_kErrMsgID.equals("-10901") || _kErrMsgID.equals("-10902")){
				text = kErrMsg;
			}
			// No dialog is shown for a finishing activity. The dialog is created inside
			// runOnUiThread, so this method can be called from any thread.
			if (!_kParentAc.isFinishing()) {
				final String finalText = text;
				final String kFinalSpecialErrUrl = kShowUrl;
				_kParentAc.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						XlUtil.GetDialog(_kParentAc, "", "(" + _kErrMsgID + ") " + finalText)
							.setPositiveButton(
								"OK",
								new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog, int id) {
                                        // Only -10902 has an action on OK; for other codes the
                                        // click does nothing more.
                                        switch (_kErrMsgID){
                                            case "-10902":
                                                if(!kFinalSpecialErrUrl.isEmpty()){
                                                    XlUtil.openURL(_kParentAc, Uri.parse(kFinalSpecialErrUrl));
                                                }
                                                break;
                                        }
									}
								})
						.show();
					}
				});
			}
		}

	}


	// Translate API 
	public void translateAPI( String _kContent, final String _kTargetLang) {
		if (m_kActivity == null)
			return;

		// Without a configured zcore_xltrans URL the call returns early, so no lang_translate
		// event is fired.
		if(m_kTransURL.isEmpty()) {
			Log.i(TAG, "translateAPI zcore_xltrans is empty");
			return;
		}

		try {
			// Only the content is URL-encoded, and if encoding fails the raw text is sent. The
			// target language and ids are inserted as given.
			_kContent = URLEncoder.encode(_kContent, "utf-8");
		} catch (Exception e) {
			Log.e(TAG, "translateAPI urlencoder exception: " + e.getLocalizedMessage());
		}

		String _kParam = String.format("appid=%s&xluserid=%s&sid=%s&cid=%s&lang=%s&content=%s",
								getAppID(),
								getGameAccount(),
								getServerID(),
								getCharID(),
								_kTargetLang,
								_kContent);

		Log.i(TAG, String.format("translateAPI: %s Content: %s", m_kTransURL, _kParam));
		XlWebDataAsynTask task = new XlWebDataAsynTask(m_kActivity, XlWebDataAsynTask.eMethodType.Java_Post, false);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted( final String result ){

				Log.i(TAG, "result: " + result);			
				String translatedText = "";
				try {
					JSONObject jObject = new JSONObject(result);
					int _kStatus = jObject.getInt("status");
					if(_kStatus == 1) {
						translatedText = jObject.getString("content");
					}
					Log.i(TAG, "translatedText: " + translatedText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Fires for every reply, with an empty string when the status is not 1 or the
				// reply is not valid JSON.
				notifyOnEventListener("lang_translate", translatedText);
			}
		});
		task.execute(m_kTransURL, _kParam);
	}

	// firstview
	public void openFirstView(final String _kGroup) {
		if (m_kActivity == null)
			return;

		Log.i(TAG, "openFirstView called! " + _kGroup);
		// Uses the shared query string with method fold. The reply is read as holding an array
		// named after the group.
		String url = makeURL("fold", null);
		Log.i(TAG, "openFirstView api: " + url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("group", _kGroup);

		XlWebDataAsynTask task = new XlWebDataAsynTask(m_kActivity, false);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(final String result){
				Log.i(TAG, "method fold result: " + result);

				List<XlFirstViewAPI.SJsonArgs> JsonArgsList = new ArrayList<XlFirstViewAPI.SJsonArgs>();
				// A reply shorter than three characters, or the literal "null", counts as no data
				// and ends the flow with firstview_finish.
				if (result != null && result.length() > 2 && !result.contentEquals("null")) {
					try {
						JSONObject obj = new JSONObject(result);
						JSONArray _kLists = obj.getJSONArray(_kGroup);
						for (int j = 0; j < _kLists.length(); j++) {

							JSONObject _kList = _kLists.getJSONObject(j);
							// Empty objects are skipped. Each entry's url gets platform, channel,
							// account and encoded device id appended, and its numeric fields
							// arrive as strings. A missing key or a bad number stops the loop but
							// keeps the entries already added.
							if (_kList.length() >0) {
								XlFirstViewAPI.SJsonArgs args = new XlFirstViewAPI.SJsonArgs(); 
								args.kGroup = _kGroup;
								args.nId = Integer.parseInt(_kList.getString("idx"));
								args.kUrl = _kList.getString("url");
								args.kUrl += "&platform=Android";
								args.kUrl += "&channel=" + getChannel();
								args.kUrl += "&account_id=" + getGameAccount();
								try {
									args.kUrl += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_kActivity), "utf-8");
								} catch (Exception e) {
									Log.e(TAG, "getDeviceID urlencoder exception: " + e.getLocalizedMessage());
								}
								args.nClose = Integer.parseInt(_kList.getString("close"));
								args.nSkip = Integer.parseInt(_kList.getString("skip"));
								args.nNav_pos = Integer.parseInt(_kList.getString("nav_pos"));
								args.nNav_style = Integer.parseInt(_kList.getString("nav_style"));
								args.nReOpen = Integer.parseInt(_kList.getString("reopen"));
								JsonArgsList.add(args);
							}
						}
					} catch (Exception ex) {
						Log.i(TAG, "No Fold data: " + _kGroup);
					}

					// Drops entries from the front only while OnCheckSkiped reports them as
					// skipped. The first entry that is not skipped stops the loop, so skipped
					// entries after it stay in the list.
					while (JsonArgsList.size() > 0) {
						XlFirstViewAPI.SJsonArgs args = JsonArgsList.get(0);
						if (XlFirstViewAPI.OnCheckSkiped(m_kActivity, args.kGroup, args.nId) != true) {
							break;
						} else {
							Log.i(TAG, "skiped: " + args.kGroup + " " + args.nId);
							JsonArgsList.remove(args);
						}
					}
					Log.i(TAG, "JsonArgsList size: " + JsonArgsList.size());

					// The remaining entries are appended to the shared static list before Init and
					// showFirstView run. With none left, listeners get firstview_finish with the
					// group and 0.
					if (JsonArgsList.size() > 0) {
						XlFirstViewAPI.m_JsonArgsList.addAll(JsonArgsList);
						XlFirstViewAPI.Init(m_kActivity);
						XlFirstViewAPI.showFirstView(m_ParentView);
						Log.i(TAG, "Start XlFirstView! JsonArgsList size: " + JsonArgsList.size());
					} else {
						notifyOnEventListener("firstview_finish", _kGroup, 0 );
					}
				} else {
					Log.i(TAG, "JsonArgsList size: " + JsonArgsList.size());					
					notifyOnEventListener("firstview_finish", _kGroup, 0 );
				}
			}
		});
		task.execute(url);
	}

	/**
	 * Stores product and payment in the shared XlWebPayData instance. It also overwrites the
	 * character level with _kOtherJson before building the pay_prepare query.
	 */
	public void onPayPrepare(final String _xlPayment,
                         final String _xlProductId,
                         final String ppv1,
                         final String _kOtherJson,
                         final String _kPayload) {
		if (m_kActivity == null)
			return;

		XlWebPayData.getInst().m_xlProductId = _xlProductId;
		XlWebPayData.getInst().m_xlPayment = _xlPayment;

		// Other Json
		m_kCharLevel = _kOtherJson;

		Map<String, String> params = new HashMap<String, String>();
		params.put("payment", _xlPayment);
		params.put("aid", getGameAccount());
		params.put("cid", getCharID());
		params.put("sid", getServerID());
		params.put("level", getCharLevel());
		params.put("authtime", XlUtil.getTimeStamp());
		params.put("productId", _xlProductId);
		params.put("packageName", m_kActivity.getPackageName());
		params.put("ppv1", ppv1);
		params.put("payload", _kPayload);

		String url = makeURL("pay_prepare", params);
		Log.i(TAG, url);

		XlWebDataAsynTask task = new XlWebDataAsynTask(m_kActivity);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(final String result){
				Log.i(TAG, "Result: " + result);

				String _kQuota = "";
				String _kOrderKey = "";
				String _kStatus = "-1"; 
				JSONObject obj = null;
				Boolean _retRes = false;
				// Fields are read in the order status, order_key, quota, age_list, and a missing
				// key stops parsing while keeping what was already read. So a reply with status 1
				// but no age_list still shows the dialog.
				if (result != null && result.length() != 0) {
					try {
						obj = new JSONObject(result);
						_kStatus = obj.getString("status");
						_kOrderKey = obj.getString("order_key");
						_kQuota = obj.getString("quota");
						XlWebPayData.getInst().m_xlOrderKey = _kOrderKey;
						m_kAgeList = obj.getString("age_list");
						if (_kStatus.equals("1")) {
							_retRes = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(_retRes != true){
					showAPIConnectionErrDialog(m_kActivity, _kStatus, obj);
				}


				// Fires for every reply, success or not, with the quota and order key, which are
				// empty when they could not be read.
				notifyOnEventListener("ageview_getquota", _kQuota, _kOrderKey);
			}
		});

		task.execute(url);
	}

	/**
	 * The push token goes into the query string as given, and the reply is only logged.
	 */
	public void sendPushTokenToXLSDKUrl(final String token) {
		if (m_kActivity == null || token == null)
			return;

		Map<String, String> params = new HashMap<String, String>();
		params.put("aid", getGameAccount());
		params.put("token", token);

		String url = makeURL("push_token", params);
		Log.i(TAG, url);

		XlWebDataAsynTask task = new XlWebDataAsynTask(m_kActivity, false);
		task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener(){
			@Override
			public void onCompleted(final String result){
				Log.i(TAG, "sendPushTokenToXLSDKUrl: " + result);

				try{
					JSONObject obj = new JSONObject(result);
					String status = obj.getString("status");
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
		task.execute(url);
	}

	public void EventLog_purchase_showlist(String _kFrom){
		if (m_kActivity == null)
			return;

		JSONObject data = new JSONObject();
		try {
			data.put("from", _kFrom);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(900, data);
	}

	/**
	 * Stores the product id that the later 902, 903 and 904 events attach.
	 */
	public void EventLog_purchase_checkout(float _krevenue, String _kIapIdTemp, String _kCurrency){
		if (m_kActivity == null)
			return;

		JSONObject data = new JSONObject();
		try {
			data.put("productid", _kIapIdTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(901, data);
		m_kIapIdTemp = _kIapIdTemp;
	}

	public void EventLog_purchase_callpayment(){
		if (m_kActivity == null)
			return;

		JSONObject data = new JSONObject();
		try {
			// Each call-payment event starts a new transaction id, and the cancel and success
			// events that follow reuse it through GetTid.
			data.put("tid", GetAndIncreaseTid());
			data.put("productid", m_kIapIdTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(902, data);
	}

	public void EventLog_purchase_cancelpayment(String msg){

		if (m_kActivity == null )
			return;

		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTid());
			data.put("productid", m_kIapIdTemp);
			data.put("msg", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(903, data);
	}

	public void EventLog_purchase_successpayment(){
		if (m_kActivity == null)
			return;

		JSONObject data = new JSONObject();
		try {
			data.put("tid", GetTid());
			data.put("productid", m_kIapIdTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(904, data);
	}
}
