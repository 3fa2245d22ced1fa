/*
 * Keeps one process-wide copy of a game client's session state: the Activity, the chosen API base
 * URL, app id, channel and character fields. It turns that state into signed query strings and
 * JSON bodies for login, account binding, purchase checks, payment preparation, push-token upload,
 * translation and a "fold" first-view request. Init must run first, because many methods return
 * early while the Activity is null, and Init also starts probing the configured base URLs. Network
 * results arrive through WebAPIHandler or XlWebDataAsynTask listeners, which update fields and
 * preferences, show error dialogs, and pass outcomes to JXLSDKMgr or the registered
 * OnEventListener. The account id, token, consent mode and purchase transaction counter persist in
 * SharedPreferences under the file name given to Init.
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

class NutakuGameAccountAPI {

	static final String TAG = "NutakuGameAccountAPI";

	/**
	 * Null until Init; while it is null most methods here return early with "", 0 or no effect, so
	 * calls made before Init do nothing.
	 */
	Activity m_kActivity = null;
	ViewGroup m_ParentView = null;

	/**
	 * Sent as the string "submittal" field in every body from buildInitParams; nothing in this
	 * class changes it from 0.
	 */
	int m_nSubmittal = 0;
	/**
	 * Becomes true once any probe in checkXLoginUrls gets a response; later calls to
	 * checkXLoginUrls then return at once, so m_kAPIURL is not moved again.
	 */
	private boolean m_bXLoginUrlChecked = false;

	/**
	 * Candidate base URLs from a string-array resource, in resource order; index 0 is also the
	 * default base before any probe answers.
	 */
	List<String> m_kAPIURLs = new ArrayList<String>();
	/**
	 * Base for every request built here. It stays "" when the array resource is absent, in which
	 * case makeURL yields strings that begin with "?".
	 */
	String m_kAPIURL = "";
	String m_kTransURL = "";
	/**
	 * Filled lazily by getSessionID and then reused for the life of the process.
	 */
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
	 * Written from the background task in retrieveAdvertisingID; it keeps "0" until a lookup
	 * succeeds.
	 */
	String m_kADID = "0";
	/**
	 * Product id remembered by EventLog_purchase_checkout and repeated in the later payment events
	 * until the next checkout replaces it.
	 */
	String m_kIapIdTemp = "";
	/**
	 * Re-serialized JSON from parsingGameStartJSON, sent as the "extra" field of every JSON body.
	 */
	String m_kGameStartJson = "";

	/**
	 * Preferences file name; "" until Init. The account and token accessors skip all work while it
	 * is empty.
	 */
	private String m_PrefsStorage = "";
	private final String PREFS_KEY_EU_CONSENT_MODE = "PREFS_KEY_EU_CONSENT_MODE";
	private final String PREFS_KEY_USER_OPEN_APP = "PREFS_KEY_USER_OPEN_APP";
	private final String PREFS_KEY_GAME_ACCOUNT = "PREFS_KEY_GAME_ACCOUNT";
	private final String PREFS_KEY_GAME_TOKEN = "PREFS_KEY_GAME_TOKEN";

	/**
	 * Initialization-on-demand holder: INSTANCE is built the first time getInstance touches
	 * Holder, and JVM class initialization makes that happen once even across threads.
	 */
	private static class Holder{
		static final NutakuGameAccountAPI INSTANCE = new NutakuGameAccountAPI();
	}

	private NutakuGameAccountAPI(){

	}
	
	public static NutakuGameAccountAPI getInstance(){
		return Holder.INSTANCE;
	}
	
	public String getChannel(){
		return m_kChannel;
	}
	
	public String getCharID(){
		return m_kCharid;
	}
	
	public String getCharName(){
		return m_kCharName;
	}
	
	public String getCharLevel(){
		return m_kCharLevel;
	}
	
	public String getServerID(){
		return m_kWorldid;
	}
	
	public String getAppID(){
		return m_kAppID;
	}
	
	/**
	 * Stores the flag 1 with apply, so the write to disk is asynchronous; getUserOpenApp returns 0
	 * until the flag is written or when no Activity is set.
	 */
	public void saveUserOpenApp(){

		if(m_kActivity == null) return;
	  
		SharedPreferences pref = m_kActivity.getSharedPreferences(m_PrefsStorage, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREFS_KEY_USER_OPEN_APP, 1);
		editor.apply();
	}
	 
	public int getUserOpenApp(){

		if(m_kActivity == null) return 0;
	  
		SharedPreferences pref = m_kActivity.getSharedPreferences(m_PrefsStorage, 0);
		return pref.getInt(PREFS_KEY_USER_OPEN_APP, 0);
	}
	
	/**
	 * Written by ero_login after a successful login and cleared to "" by logout; other methods
	 * read it back as the "aid", "id" or "account_id" parameter.
	 */
	public void saveGameAccount(String _accountId){
	  if(m_kActivity == null || m_PrefsStorage.isEmpty()) return;
	  XlUtil.savePrefs(m_kActivity, m_PrefsStorage, PREFS_KEY_GAME_ACCOUNT, _accountId);
	}
	
	public String getGameAccount(){
		if(m_kActivity == null || m_PrefsStorage.isEmpty()) return "";
		return XlUtil.getPrefs(m_kActivity, m_PrefsStorage, PREFS_KEY_GAME_ACCOUNT);
	}
	
	public void saveGameToken(String _token){
		if(m_kActivity == null || m_PrefsStorage.isEmpty()) return;
		XlUtil.savePrefs(m_kActivity, m_PrefsStorage, PREFS_KEY_GAME_TOKEN, _token);
	}
	
	public String getGameToken(){
		if(m_kActivity == null || m_PrefsStorage.isEmpty()) return "";
		return XlUtil.getPrefs(m_kActivity, m_PrefsStorage, PREFS_KEY_GAME_TOKEN);
	}
	
	/**
	 * Clears the account and token by storing empty strings under both keys. The session id,
	 * character fields and consent mode are left as they are.
	 */
	public void logout(){
		Log.i(TAG, "logout");
		saveGameAccount("");
		saveGameToken("");
	}
	
	public String getShowAgeList(){
		return m_kAgeList;
	}
	
	/**
	 * The 10-character random id is made on first use, so every URL from makeURLContent in this
	 * process carries the same sessionid.
	 */
	public String getSessionID(){
		
		if(!m_kSessionID.isEmpty()) return m_kSessionID;
		
		m_kSessionID = XlUtil.GetRandomString(10);
		
		Log.i(TAG, "sessionID :" + m_kSessionID);
		
		return m_kSessionID;
	}
	
	/**
	 * Saved with apply; GetEUConsentMode returns "" when nothing was saved or no Activity is set.
	 */
	public void SaveEUConsentMode(String _consentMode){

		if(m_kActivity == null) return;
	
		SharedPreferences pref = m_kActivity.getSharedPreferences(m_PrefsStorage, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFS_KEY_EU_CONSENT_MODE, _consentMode);
		editor.apply();

		Log.i(TAG, "SaveEUConsentMode :" + _consentMode);
	}	
	
	public String GetEUConsentMode(){

		if(m_kActivity == null) return "";
	
		SharedPreferences pref = m_kActivity.getSharedPreferences(m_PrefsStorage, 0);
		String consentMode = pref.getString(PREFS_KEY_EU_CONSENT_MODE, "");

		Log.i(TAG, "GetEUConsentMode :" + consentMode);
		return consentMode;
	}

	/**
	 * Holds the object reference as given; GetRemotoConfigData serializes it anew on each call and
	 * returns "" when none was set.
	 */
	JSONObject m_kRemotoConfigData;
	public void SetRemotoConfigData(JSONObject _kJsonObj){
		m_kRemotoConfigData = _kJsonObj;
	}	
	
	public String GetRemotoConfigData(){
		if(m_kRemotoConfigData != null) 
		return m_kRemotoConfigData.toString();
		else
		return "";
	}

	/**
	 * getAdvertisingIdInfo blocks and may not be called on the main thread, so the lookup runs on
	 * a new single-thread executor. shutdown right after execute still lets the queued task
	 * finish, and then the thread ends.
	 */
	public void retrieveAdvertisingID(final Activity _ac) {
		final ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Do background work here
				AdvertisingIdClient.Info adInfo = null;

				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_ac);
					// get the advertising id in the worker thread
				} catch (GooglePlayServicesNotAvailableException e) {
					// Google Play services is not available entirely.
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// When the lookup above failed, adInfo is still null and getId throws here; the
				// catch swallows it, so m_kADID keeps its previous value.
				try{
					m_kADID = adInfo.getId();
				} catch (Exception e){
					e.printStackTrace();
				}
            }
        });
		executor.shutdown();
	}

	/**
	 * Events fired by this class are "lang_translate" (translated text), "firstview_finish"
	 * (group, 0) and "ageview_getquota" (quota, order id).
	 */
	public static interface OnEventListener {
		public void onEventCall(String eventName, Object... params);
	}

	private OnEventListener mListener = null;

	/**
	 * Does nothing when no listener has been registered, and runs the listener on the calling
	 * thread.
	 */
	void notifyOnEventListener(String eventName, Object... params) {
		if (mListener != null) {
			mListener.onEventCall(eventName, params);
		}
	}

	/**
	 * Stores the Activity, parent view, preferences name and listener before reading resources,
	 * because the resource lookups and later requests depend on them.
	 */
	public void Init(Activity _ac, ViewGroup _kParent, String _prefsstorage, OnEventListener _haner){

		m_kActivity = _ac;
		// With no parent given, first-view pages attach to the Activity's content root.
		if(_kParent == null)
		   m_ParentView = _ac.findViewById(android.R.id.content);
		else
		   m_ParentView = _kParent;
		m_PrefsStorage = _prefsstorage;

		mListener = _haner;
		
		m_kAppID = XlUtil.GetStringResourceByName(m_kActivity, "nutaku_xlappid");

		m_kChannel = XlUtil.GetStringResourceByName(m_kActivity, "nutaku_xlchannel");
		
		// The resource is looked up by name at runtime; an id of 0 means it is absent, and then no
		// URL is chosen and no probe starts.
		int apiurlsResId = _ac.getResources().getIdentifier("nutaku_xlurl", "array", _ac.getPackageName());
		if(apiurlsResId != 0){
			m_kAPIURLs = Arrays.asList(_ac.getResources().getStringArray(apiurlsResId));
			Log.i(TAG, "APIURLs : " + m_kAPIURLs);
			// The first entry serves as the base right away, so requests sent before the probe
			// answers still have a host.
			m_kAPIURL = m_kAPIURLs.get(0);
			Log.i(TAG, "APIURL default: " + m_kAPIURL);

			checkXLoginUrls(m_kAPIURLs, 0);
		}

		m_kTransURL = XlUtil.GetStringResourceByName(m_kActivity, "nutaku_xltrans");

		XlUtil.readLanguage(m_kActivity);
		
		Log.i(TAG, "AppID: " + m_kAppID);
		Log.i(TAG, "TimeZone: " + XlUtil.getTimeZone());
		Log.i(TAG, String.format("DeviceLanguage: %s langCode: %s country: %s",
				XlUtil.getDeviceLanguage(1), XlUtil.getDeviceLanguage(0), XlUtil.getDeviceLanguage(2)));

		Log.i(TAG, "Store Channel: " + XlUtil.getStringMetaData(_ac, "CHANNEL"));
		
		kDeviceModel = XlUtil.getDeviceModel();
		kPlatform_ver = XlUtil.getDeviceOS();
		Log.i(TAG, "DeviceModel: " + kDeviceModel);
		Log.i(TAG, "DeviceOS: " + kPlatform_ver);
	}

	/**
	 * Probes the candidates one at a time with GET <domain>/api/checkLoginUrl. The next candidate
	 * is only tried from the failure callback, so probes never overlap. Example: for [A, "", B],
	 * if A fails, the empty entry is skipped and B is probed; if B answers, m_kAPIURL becomes B;
	 * if every probe fails, the base stays A from Init.
	 */
	void checkXLoginUrls(final List<String> domains, final int idx){

		if(domains == null || idx >= domains.size() || m_bXLoginUrlChecked) return;

		final String _kDomain = domains.get(idx);
		if(_kDomain == null || _kDomain.isEmpty()){
			checkXLoginUrls(domains, idx + 1);
			return;
		}

		String fullUrl = WebAPIHandler.buildUrlWithParams(_kDomain, "/api/checkLoginUrl", null);
		Log.i(TAG, "checkXLoginUrls:" + fullUrl);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Accept", "application/json");

		WebAPIHandler.getInstance().executeGet(fullUrl, headers, null, new WebAPIHandler.OnTaskListener() {
			
			@Override
			public void onCompleted(String result){
				// Any completed response counts as success; the body is only logged and never
				// checked.
				Log.i(TAG, String.format("checkXLoginUrls: %s onCompleted: %s", _kDomain, result));
				
				m_bXLoginUrlChecked = true;
				m_kAPIURL = _kDomain;
				Log.i(TAG, "APIURL: " + m_kAPIURL);
			}
			
			@Override
			public void onFailed(Throwable e) {
				Log.d(TAG, String.format("checkXLoginUrls: %s onFailed: %s", _kDomain, e));
				checkXLoginUrls(domains, idx + 1);
			}
		});
	}

	/**
	 * A valid JSON object is stored, re-serialized, as m_kGameStartJson. Any other text is taken
	 * as the character level: for "25", new JSONObject throws and m_kCharLevel becomes "25". An
	 * empty string only logs.
	 */
	public void parsingGameStartJSON(String _json){
		if(_json.isEmpty()){
			Log.i(TAG, "GameStart OtherJson is empty");
			return;
		}

		Log.i(TAG, "GameStart JSON: " + _json);

		try{
			JSONObject other = new JSONObject(_json);

			Log.i(TAG, "setGameStartJson: " + other.toString());
			this.m_kGameStartJson = other.toString();
			return;

		} catch (Exception e) {
			Log.i(TAG, "setCharLevel: " + _json);
			m_kCharLevel = _json;
		}
	}
	
	/**
	 * Builds a "redir" URL with the login fields. Only char_name is URL-encoded here, since
	 * makeURLContent appends argument values as given; if encoding throws, char_name is left out.
	 */
	String getMobileRedirUrl(String of)
	{
		Map<String, String> _data = new HashMap<String, String>(); 
		
		////登录参数
		_data.put("target", of);
		_data.put("aid", getGameAccount());
		_data.put("cid", getCharID());
		_data.put("sid", getServerID());
		_data.put("token", getGameToken());
		_data.put("charlevel", getCharLevel());

		try {
			_data.put("char_name", URLEncoder.encode(getCharName(), "utf-8"));
		}
		catch (Exception ex){
			Log.w(TAG, "getMobileRedirUrl GetCharName exception: " + ex.getLocalizedMessage());
		}

		return this.makeURL("redir", _data);
	}
	
	/**
	 * deepurl is joined directly after the last parameter, so it needs its own leading "&" to
	 * become a separate parameter.
	 */
	String getMobileRedirUrl(String of,String deepurl)
	{
		return getMobileRedirUrl(of) + deepurl;
	}

	String getHashKey(String hashKeyParams)
	{
		return XlUtil.getMD5(hashKeyParams);
	}

	/**
	 * Returns base + "?" + the query from makeURLContent, or "" when no Activity is set.
	 */
	public String makeURL(String method, Map<String, String> args){

		if(m_kActivity == null) return "";

		String urlContent = m_kAPIURL + "?";
		urlContent += makeURLContent(method, args);
		return urlContent;
	}
	
	/**
	 * Only the first three parameters are hashed. For appid "123" and method "redir", the MD5
	 * input is "appid=123&method=mobile.redir&rp_data_type=json", and hashkey follows them.
	 * Device, app and session fields come next. Caller arguments are appended last in HashMap
	 * iteration order, which is unspecified, and their values are not encoded.
	 */
	public String makeURLContent(String method, Map<String, String> args) {
		
		if(m_kActivity == null) return "";

		String appid = getAppID(); 
		String kApiMetod = "mobile." + method;

		StringBuilder hashKeyParams = new StringBuilder();
		hashKeyParams.append("appid=").append(appid);
		hashKeyParams.append("&method=").append(kApiMetod);
		hashKeyParams.append("&rp_data_type=json");
		
		String hashkey = getHashKey(hashKeyParams.toString());
		
		StringBuilder kUrl = new StringBuilder();
		kUrl.append(hashKeyParams.toString());
		kUrl.append("&hashkey=").append(hashkey);
		
		try {
			// "&deviceid=" is appended before the argument is evaluated, so if encoding throws,
			// the parameter stays in the URL with an empty value.
			kUrl.append("&deviceid=").append(URLEncoder.encode(XlUtil.getDeviceID(m_kActivity), "utf-8"));
		}
		catch (Exception ex){
			Log.e(TAG, "makeURLContent deviceid exception: " + ex.getLocalizedMessage());
		}

		kUrl.append("&appchannel=").append(getChannel());
		kUrl.append("&platform=Android");
		kUrl.append("&hardware=").append(kDeviceModel);//手机型号

		kUrl.append("&platform_ver=").append(kPlatform_ver);//手机系统版本

        try{
			// getLongVersionCode exists from API 28; older devices use the versionCode field. As
			// with deviceid, "&appver=" is already appended when a lookup failure is caught.
			if(Build.VERSION.SDK_INT >= 28){
				kUrl.append("&appver=").append(m_kActivity.getPackageManager()
						.getPackageInfo(m_kActivity.getPackageName(), 0).getLongVersionCode());
			}
			else{
				kUrl.append("&appver=").append(m_kActivity.getPackageManager()
						.getPackageInfo(m_kActivity.getPackageName(), 0).versionCode);
			}
		}
		catch (Exception ex){
			Log.e(TAG, "makeURLContent appver exception: " + ex.getLocalizedMessage());
		}

		kUrl.append("&lang=").append(XlUtil.loadLanguage(m_kActivity));
		kUrl.append("&sessionid=").append(getSessionID());

		kUrl.append("&cy=").append(XlUtil.getDeviceLanguage(2));
		kUrl.append("&os=android");
		kUrl.append("&deeplink=").append(m_kActivity.getPackageName());
		
		if(args != null){
			for(String key: args.keySet()) {
				kUrl.append("&").append(key).append("=").append(args.get(key));
			}
		}
		return kUrl.toString();
	}
	
	/**
	 * Builds a fresh map on each call, so each request can add its own fields without affecting
	 * the others. The submittal value goes in as a string, for example "0".
	 */
	Map<String, Object> buildInitParams(){

		Map<String, Object> kParams = new HashMap<String, Object>();

		//////初始化参数
		kParams.put("appid", getAppID());
		kParams.put("appchannel", getChannel());
		kParams.put("deviceid", XlUtil.getDeviceID(m_kActivity));
		kParams.put("submittal", "" + m_nSubmittal);
		kParams.put("cy", XlUtil.getDeviceLanguage(2));
		kParams.put("lang", XlUtil.loadLanguage(m_kActivity));
		kParams.put("extra", m_kGameStartJson);

		return kParams;
	}
	
	/**
	 * POSTs JSON to /member/social_login with provider "ero". On status "1", the "data" field is
	 * read as a string and parsed again as JSON, and id, token, age_list and retvar are all
	 * required. If any is missing, the exception is caught, bResult stays false and the error
	 * dialog appears. The account and token are saved before the UI-thread callback runs.
	 */
	void ero_login(final String _userid, final String _token)
	{
		if(m_kActivity == null) return;

		String fullUrl = WebAPIHandler.buildUrlWithParams(m_kAPIURL, "/member/social_login", null);
		Log.i(TAG, "ero_login fullurl: " + fullUrl);

		Map<String, Object> params = buildInitParams();
		////登录参数
		params.put("provider", "ero");
		params.put("fbid", _userid);
		params.put("accesstoken", _token);

		JSONObject jsonParams = new JSONObject(params);
		String jsonStrParams = jsonParams.toString();
		Log.i(TAG, "ero_login params: " + params.keySet());

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		WebAPIHandler.getInstance().executePostJson(fullUrl, headers, null, jsonStrParams, new WebAPIHandler.OnTaskListener() {

			// These listener fields carry the parsed status and body from onCompleted to the
			// dialog. onFailed sees their initial values, so a transport failure shows code "-1".
			String kStatus = "-1";
			JSONObject jsonObj = null;
			boolean bResult = false;

			public void onCompleted(String result) {

				Log.i(TAG, "ero_login onCompleted: " + result);

				if(result != null && !result.isEmpty()){

					try{
						jsonObj = new JSONObject(result);

						kStatus = jsonObj.getString("status");
						if(kStatus.equals("1")){

							JSONObject jsonData = new JSONObject(jsonObj.getString("data"));
							final String game_account_id = jsonData.getString("id");
							final String other = jsonData.getString("token");
							// age_list is stored before retvar is read, so a reply without retvar
							// still updates m_kAgeList but saves no account.
							m_kAgeList = jsonData.getString("age_list");
							final String retvar = jsonData.getString("retvar");

							bResult = true;

							saveGameAccount(game_account_id);
							saveGameToken(other);

							AnalyticsAPI.getInstance().login(game_account_id, _userid);

							// The success event and the login callback are posted to the UI
							// thread; the save and analytics calls above run on the callback's
							// thread.
							m_kActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									XlHttpLog.XlEvent_LoginSuccessToGame();
									JXLSDKMgr.OnLoginCB(game_account_id, retvar);
								}
							});
						}
					}
					catch (Exception e){
						Log.d(TAG, "ero_login onCompleted exception: " + e.getLocalizedMessage());
					}
				}

				// Reached when the status is not "1", when parsing failed, or when the body was
				// empty; an empty body shows code "-1".
				if(!bResult) {
					showAPIConnectionErrDialog(m_kActivity, kStatus, jsonObj);
				}
			}

			public void onFailed(Throwable e) {
				Log.i(TAG, "ero_login onFailed: " + e.getLocalizedMessage());
				showAPIConnectionErrDialog(m_kActivity, kStatus, jsonObj);
			}
		});
	}

	/**
	 * POSTs to /member/ero_bind. On status "1", it reports the stored game account, not an id from
	 * the reply, and passes the raw response body to OnLoginCB. The stored account and token are
	 * not changed.
	 */
	void ero_bind(final String from_id, final String from_token, final String to_id, final String to_token, final String _token){

		if(m_kActivity == null) return;

		String fullUrl = WebAPIHandler.buildUrlWithParams(m_kAPIURL, "/member/ero_bind", null);
		Log.i(TAG, "ero_bind fullurl: " + fullUrl);

		Map<String, Object> params = buildInitParams();
		////登录参数
		params.put("from_id", from_id);
		params.put("from_token", from_token);
		params.put("to_id", to_id);
		params.put("to_token", to_token);
		params.put("accesstoken", _token);

		JSONObject jsonParams = new JSONObject(params);
		String jsonStrParams = jsonParams.toString();
		Log.i(TAG, "ero_bind params: " + params.keySet());

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		WebAPIHandler.getInstance().executePostJson(fullUrl, headers, null, jsonStrParams, new WebAPIHandler.OnTaskListener() {

			String status = "-1";
			JSONObject jsonObj = null;

			public void onCompleted(final String result) {

				Log.i(TAG, "ero_bind onCompleted: " + result);

				if(result != null && !result.isEmpty()){
					try{
						jsonObj = new JSONObject(result);

						status = jsonObj.getString("status");
						if(status.equals("1")){

							m_kActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {

									AnalyticsAPI.getInstance().login(getGameAccount(), to_id);
									JXLSDKMgr.OnLoginCB(getGameAccount(), result);
								} 
							}); 
						}
					}
					catch (Exception e){
						Log.d(TAG, "ero_bind onCompleted exception: " + e.getLocalizedMessage());
					}
				}

				// Success returns here; every other outcome shows the dialog with the parsed
				// status, or "-1" if none was parsed.
				if("1".equals(status)) return;

				showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
			}

			public void onFailed(Throwable e) {
				Log.i(TAG, "ero_bind onFailed: " + e.getLocalizedMessage());
				showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
			}
		});
	}

	/**
	 * POSTs the purchase token, product and payload to /purchase/pay_check with mode "2". Status
	 * "1" logs the success event and calls onIAPPurchaseSuccess with the raw body. Every other
	 * outcome logs a cancel event, shows the dialog and calls onIAPPurchaseFail. These callbacks
	 * run on the listener's thread rather than being posted to the UI thread.
	 */
	void ero_paycheck(final String _token, final String _productId, final String _kPayload) {
		if(m_kActivity == null) return;

		String fullUrl = WebAPIHandler.buildUrlWithParams(m_kAPIURL, "/purchase/pay_check", null);
		Log.i(TAG, "ero_paycheck fullurl: " + fullUrl);

		Map<String, Object> params = buildInitParams();
		params.put("payment", "ero");
		params.put("id", getGameAccount());
		params.put("cid", getCharID());
		params.put("sid", getServerID());
		params.put("level", getCharLevel());
		params.put("purchaseToken", _token);
		params.put("productId", _productId);
		params.put("packageName", XlUtil.getPackageName(m_kActivity));
		params.put("payload", _kPayload);
		params.put("mode", "2");

		JSONObject jsonParams = new JSONObject(params);
		String jsonStrParams = jsonParams.toString();
		Log.i(TAG, "ero_paycheck params: " + params.keySet());

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		WebAPIHandler.getInstance().executePostJson(fullUrl, headers, null, jsonStrParams, new WebAPIHandler.OnTaskListener() {

			String status = "-1";
			JSONObject jsonObj = null;

			public void onCompleted(final String result) {

				Log.i(TAG, "ero_paycheck onCompleted: " + result);

				if(result != null && !result.isEmpty()){
					try{
						jsonObj = new JSONObject(result);

						 status = jsonObj.getString("status");
						if(status.equals("1")){
							// The success event reuses the transaction id last raised by
							// EventLog_purchase_callpayment, so the check and the payment attempt
							// share one tid.
							EventLog_purchase_successpayment();
							JXLSDKMgr.onIAPPurchaseSuccess(result, _kPayload);
						}
					}
					catch (Exception e){
						Log.d(TAG, "ero_paycheck onCompleted exception: " + e.getLocalizedMessage());
					}
				}

				if("1".equals(status)) return;

				EventLog_purchase_cancelpayment(result);
				showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
				JXLSDKMgr.onIAPPurchaseFail(result);
			}

			public void onFailed(Throwable e) {
				Log.i(TAG, "ero_paycheck onFailed: " + e.getLocalizedMessage());
				EventLog_purchase_cancelpayment(e.getLocalizedMessage());
				showAPIConnectionErrDialog(m_kActivity, status, jsonObj);
				JXLSDKMgr.onIAPPurchaseFail(e.getLocalizedMessage());
			}
		});
	}
	
	/**
	 * Maps a status code to the string resource "x_rescode_err_" plus the code without its minus
	 * sign; "-1" and unlisted codes use "x_rescode_err_1". For example, "-11031" shows "(-11031) "
	 * followed by that resource's text. For "-10901" and "-10902", the text comes from the reply's
	 * errmsg instead. Nothing is shown when the Activity is null or finishing.
	 */
	void showAPIConnectionErrDialog(Activity _kParentAc, String _kErrMsgID, JSONObject _kJsonData) {
		if(_kParentAc != null) {
		   String _kErrorMsg = "";
		   String _kSpecialErrorUrl = "";
		   try{
			   // If errmsg or openurl is missing, the catch leaves the message and URL as "", so
			   // the dialog shows only the code.
			   if(_kErrMsgID.equals("-10901")){
				   _kErrorMsg = _kJsonData.getString("errmsg");
			   }
			   else 
			   if(_kErrMsgID.equals("-10902")){
				   _kErrorMsg = _kJsonData.getString("errmsg");
				   _kSpecialErrorUrl = _kJsonData.getString("openurl");
			   }
		   }
		   catch(Exception e){
			   e.printStackTrace();
		   }
		   
		   final String kFinalSpecialErrUrl = _kSpecialErrorUrl;
		   String kResCodeString = "x_rescode_err_1";
		   switch(_kErrMsgID){
				case "-1":
					 break;
				case "-10001":
					 kResCodeString = "x_rescode_err_10001";
					 break;
				case "-10901":
					kResCodeString = "x_rescode_err_10901";
					break;
				case "-10902":
					kResCodeString = "x_rescode_err_10902";
					break;		
				case "-10999":
					 kResCodeString = "x_rescode_err_10999";
					 break;
				case "-11001":
					 kResCodeString = "x_rescode_err_11001";
					 break;
				case "-11002":
					 kResCodeString = "x_rescode_err_11002";
					 break;
				case "-11011":
					 kResCodeString = "x_rescode_err_11011";
					 break;
				case "-11012":
					 kResCodeString = "x_rescode_err_11012";
					 break;
				case "-11013":
					 kResCodeString = "x_rescode_err_11013";
					 break;
				case "-11021":
					 kResCodeString = "x_rescode_err_11021";
					 break;
				case "-11022":
					 kResCodeString = "x_rescode_err_11022";
					 break;
				case "-11023":
					 kResCodeString = "x_rescode_err_11023";
					 break;
				case "-11024":
					 kResCodeString = "x_rescode_err_11024";
					 break;
				case "-11031":
					 kResCodeString = "x_rescode_err_11031";
					 break;
				case "-11032":
					 kResCodeString = "x_rescode_err_11032";
					 break;
				case "-11033":
					 kResCodeString = "x_rescode_err_11033";
					 break;
				case "-11034":
					 kResCodeString = "x_rescode_err_11034";
					 break;
				case "-11035":
					 kResCodeString = "x_rescode_err_11035";
					 break;
				case "-11036":
					 kResCodeString = "x_rescode_err_11036";
					 break;		
				case "-11061":
					 kResCodeString = "x_rescode_err_11061";
					 break;
				case "-11062":
					 kResCodeString = "x_rescode_err_11062";
					 break;
				case "-11071":
					 kResCodeString = "x_rescode_err_11071";
					 break;
				case "-11072":
					 kResCodeString = "x_rescode_err_11072";
					 break;				
				case "-11073":
					 kResCodeString = "x_rescode_err_11073";
					 break;
				case "-11074":
					 kResCodeString = "x_rescode_err_11074";
					 break;
				case "-11075":
					 kResCodeString = "x_rescode_err_11075";
					 break;
				case "-11076":
					 kResCodeString = "x_rescode_err_11076";
					 break;
				case "-11077":
					 kResCodeString = "x_rescode_err_11077";
					 break;
				case "-11078":
					 kResCodeString = "x_rescode_err_11078";
					 break;
				case "-11079":
					 kResCodeString = "x_rescode_err_11079";
					 break;
			}

		   // The resource text is looked up for every code, and then replaced by errmsg for the
		   // two server-message codes.
		   String kErrContent = _kParentAc.getResources().getString(XlUtil.GetResourseIdByName(_kParentAc, "string", kResCodeString));
		   if(_kErrMsgID.equals("-10901") || _kErrMsgID.equals("-10902"))
			  kErrContent = _kErrorMsg;
		   
		   final String _kerrmsg = kErrContent; 
		   		   
		   // isFinishing is checked on the calling thread, before the dialog is posted.
		   if(!_kParentAc.isFinishing()){
		   _kParentAc.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
				   
				   XlUtil.GetDialog(_kParentAc, "", "(" + _kErrMsgID + ") " + _kerrmsg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					   
						@Override 
						public void onClick(DialogInterface dialog, int which) {
							// Only "-10902" gives OK an action: it opens the URL from the reply
							// when one was given.
							switch(_kErrMsgID){
								case "-10902":
									if(!kFinalSpecialErrUrl.isEmpty()){
										XlUtil.openURL(_kParentAc, Uri.parse(kFinalSpecialErrUrl)); 
									}
									break;
							}							
						} 
					 }).show();
			  }
		  });
		  }
		}
	}
	
	/**
	 * POSTs a form body to the translation URL. Only the content is URL-encoded; for example, "hi
	 * there" becomes "hi+there". The "lang_translate" event always fires from onCompleted,
	 * carrying "" when the status is not 1 or parsing fails.
	 */
	public void translateAPI(String _kContent, String _kLang){

		if(m_kActivity == null) return;

		if(m_kTransURL.isEmpty()){
		   Log.i(TAG, "translateAPI nutaku_xltrans is empty");
		   return;
		}

		try{
			// If encoding throws, the raw text is sent in its place.
			_kContent = URLEncoder.encode(_kContent, "utf-8");
		}
		catch (Exception ex){
			Log.e(TAG, "translateAPI urlencoder exception: " + ex.getLocalizedMessage());
		}

		String recvContent = String.format("appid=%s&xluserid=%s&sid=%s&cid=%s&lang=%s&content=%s",
				getAppID(), getGameAccount(), getServerID(), getCharID(), _kLang, _kContent);
		Log.i(TAG, String.format("translateAPI: %s Content: %s", m_kTransURL, recvContent));

		final String finalContent = recvContent;
		XlWebDataAsynTask WebTask = new XlWebDataAsynTask(m_kActivity, XlWebDataAsynTask.eMethodType.Java_Post, false);

		 WebTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
			
			@Override
			public void onCompleted(String result) {
				Log.i(TAG, "result: " + result);

				JSONObject json;
				String translatedText = "";
				try {
					json = new JSONObject(result);
					if(json.getInt("status") == 1){
						translatedText = json.getString("content");
					}
					Log.i(TAG, "translatedText: " + translatedText);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

				notifyOnEventListener("lang_translate", translatedText);
		  }
		});
		
		WebTask.execute(m_kTransURL, finalContent);
	}



	/**
	 * Requests the "fold" list and keeps the entries stored under the group's key. It then starts
	 * the first-view pages or, when none remain, fires "firstview_finish" with the group and 0.
	 */
	public void openFirstView(String _kGroup)
	{
		if(m_kActivity == null) return;

		Log.i(TAG, "openFirstView called! " + _kGroup);

		String kFirstViewAPI = makeURL("fold", null);
		Log.i(TAG, "openFirstView api: " + kFirstViewAPI);

		final String _kGroup2 = _kGroup;
		Map<String, String> args = new HashMap<>();
		args.put("group", _kGroup);
		XlWebDataAsynTask WebTask = new XlWebDataAsynTask(m_kActivity, false);
		WebTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

			@Override
			public void onCompleted(String result) {
				Log.i(TAG, "method fold result: " + result);

				List<XlFirstViewAPI.SJsonArgs> tempList = new ArrayList<XlFirstViewAPI.SJsonArgs>();

				// A length above 2 rules out "{}", "[]" and shorter bodies, and the literal "null"
				// is also treated as no data.
				if(result != null && result.length() > 2 && !result.contentEquals("null")){
					JSONObject jsonObj;
					try{
						jsonObj = new JSONObject(result);
						// A parse error partway through ends the loop but keeps the entries
						// already added; each numeric field is read as a string and parsed, so a
						// non-numeric value also ends it.
						JSONArray jsonArray = jsonObj.getJSONArray(_kGroup2);
						for(int i = 0; i < jsonArray.length(); i ++) {
							JSONObject obj = jsonArray.getJSONObject(i);
							if (obj.length() > 0) {
								XlFirstViewAPI.SJsonArgs info = new XlFirstViewAPI.SJsonArgs();
								info.kGroup = _kGroup2;
								info.nId = Integer.parseInt(obj.getString("idx"));
								info.kUrl = obj.getString("url");
								// Platform, channel, account and encoded device id are appended to
								// each page URL, so the stored url must already contain a query
								// string for these to be parameters.
								info.kUrl += "&platform=Android";
								info.kUrl += "&channel=" + getChannel();
								info.kUrl += "&account_id=" + getGameAccount();
								try {
									info.kUrl += "&deviceid=" + URLEncoder.encode(XlUtil.getDeviceID(m_kActivity), "utf-8");
								} catch (Exception ex) {
									Log.e(TAG, "getDeviceID urlencoder exception: " + ex.getLocalizedMessage());
								}
								info.nClose = Integer.parseInt(obj.getString("close"));
								info.nSkip = Integer.parseInt(obj.getString("skip"));
								info.nNav_pos = Integer.parseInt(obj.getString("nav_pos"));
								info.nNav_style = Integer.parseInt(obj.getString("nav_style"));
								info.nReOpen = Integer.parseInt(obj.getString("reopen"));
								tempList.add(info);
							}
						}
					}
					catch (Exception e){
						Log.i(TAG, "No Fold data: " + _kGroup2);
					}
					// Only leading entries for which OnCheckSkiped is true are dropped, and the
					// scan stops at the first one that is kept. For ids [1 skipped, 2, 3 skipped],
					// the result is [2, 3].
					while (tempList.size() > 0)
					{
						XlFirstViewAPI.SJsonArgs info = tempList.get(0);

						if (XlFirstViewAPI.OnCheckSkiped(m_kActivity, info.kGroup, info.nId))
						{
							Log.i(TAG, "skiped: " + info.kGroup + " " + info.nId);
							tempList.remove(info);
						}
						else
							break;
					}

					Log.i(TAG, "JsonArgsList size: " + tempList.size());

					if(tempList.size() > 0){
						// Entries are appended to a static list in XlFirstViewAPI, so they join
						// any entries already queued there before the view starts.
						XlFirstViewAPI.m_JsonArgsList.addAll(tempList);

						XlFirstViewAPI.Init(m_kActivity);
						XlFirstViewAPI.showFirstView(m_ParentView);
						Log.i(TAG, "Start XlFirstView! JsonArgsList size: " + tempList.size());
					}
					else{
						notifyOnEventListener("firstview_finish", _kGroup2, 0);
					}
				}
				else{
					Log.i(TAG, "JsonArgsList size: " + tempList.size());

					notifyOnEventListener("firstview_finish", _kGroup2, 0);
				}
			}
		});

		WebTask.execute(kFirstViewAPI);
	}

	/**
	 * Records the product and payment in XlWebPayData and takes the given character level. It then
	 * requests "pay_prepare" with a timestamp and the caller's order id as ppv1.
	 */
	public void onPayPrepare(String paymentText, String productid, String orderid, String _charlvl, final String payload){

		if(m_kActivity == null) return;

		XlWebPayData.getInst().m_xlProductId = productid;
		XlWebPayData.getInst().m_xlPayment = paymentText;

		m_kCharLevel = _charlvl;

		String authtime = XlUtil.getTimeStamp();
		String packageName = m_kActivity.getPackageName();

		Map<String, String> args = new HashMap<String, String>(); 
			
		args.put("payment", paymentText);
		args.put("aid", getGameAccount());
		args.put("cid", getCharID());
		args.put("sid", getServerID());
		args.put("level", getCharLevel());
		args.put("authtime", authtime);
		args.put("productId", productid);
		args.put("packageName", packageName);
		args.put("ppv1", orderid);
		args.put("payload", payload);

		String fullUrl = makeURL("pay_prepare", args);
		Log.i(TAG, fullUrl);

		XlWebDataAsynTask WebTask = new XlWebDataAsynTask(m_kActivity);
		WebTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

			@Override
			public void onCompleted(String result) {
				Log.i(TAG, "Result: " + result);

				JSONObject jsonObj = null;
				boolean bResult = false;
				String kStatus = "-1";
				String kQuota = "";
				String kOrderId = "";

				// status, order_key, quota and age_list are read in that order. If one is missing,
				// the fields read before it keep their values and bResult stays false. For
				// example, a reply with status "1" but no quota shows code "1" with the default
				// text.
				try{
					if(result != null && result.length() != 0){
						jsonObj = new JSONObject(result);
						kStatus = jsonObj.getString("status");
						kOrderId = jsonObj.getString("order_key");
						kQuota = jsonObj.getString("quota");

						XlWebPayData.getInst().m_xlOrderKey = kOrderId;
						m_kAgeList = jsonObj.getString("age_list");

						if(kStatus.equals("1"))
							bResult = true;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				if(!bResult) showAPIConnectionErrDialog(m_kActivity, kStatus, jsonObj);

				// The event fires on every completed request, with "" for any quota or order key
				// that was not read.
				notifyOnEventListener("ageview_getquota", kQuota, kOrderId);
			}
		});
		WebTask.execute(fullUrl);
	}

	/**
	 * Does nothing when no Activity is set or the token is null. The reply's status is only
	 * logged, and no event or callback follows.
	 */
	public void sendPushTokenToXLSDKUrl(String _token){
		if(m_kActivity != null && _token != null){

			Map<String, String> args = new HashMap<String, String>();

			args.put("aid", getGameAccount());
			args.put("token", _token);

			String fullUrl = makeURL("push_token", args);
			Log.i(TAG, fullUrl);

			XlWebDataAsynTask WebTask = new XlWebDataAsynTask(m_kActivity, false);
			WebTask.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {

				@Override
				public void onCompleted(String result) {
					Log.i(TAG,"sendPushTokenToXLSDKUrl: " + result);

					JSONObject jsonObj;
					try {
						jsonObj = new JSONObject(result);
						String status = jsonObj.getString("status");

						if (status.equals("1")) {
							Log.i(TAG, "Send fcm to xlsdk url success!");
						}
						else{

							Log.i(TAG, "Send fcm to xlsdk url fail!");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			WebTask.execute(fullUrl);
		}
	}

	/**
	 * Returns the stored purchase transaction counter, or 0 if it was never raised.
	 */
	public long GetTid(){
		if(m_kActivity == null) return 0;

		SharedPreferences pref = m_kActivity.getSharedPreferences(m_PrefsStorage, 0);
		long value = pref.getLong("tid", 0);
		return value;
	}

	/**
	 * apply writes to disk later, but SharedPreferences updates its in-memory values at once, so a
	 * following GetTid already sees the new value. For example, 4 stored returns 5.
	 */
	public long GetAndIncreaseTid(){
		if(m_kActivity == null) return 0;

		SharedPreferences pref = m_kActivity.getSharedPreferences(m_PrefsStorage, 0);
		SharedPreferences.Editor editor = pref.edit();
		long value = pref.getLong("tid", 0) + 1;
		editor.putLong("tid", value);
		editor.apply();
		return value;
	}

	/**
	 * Logs event 900 with the place the product list was opened from.
	 */
	public void EventLog_purchase_showlist(String _kFrom){

		if(m_kActivity == null) return;

		JSONObject json = new JSONObject();
		try {
			json.put("from", _kFrom);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(900, json);
	}

	/**
	 * The event carries only the product id. The id is also kept for the later payment events.
	 */
	public void EventLog_purchase_checkout(float _price, String _iapid, String _currency){
		if(m_kActivity == null) return;

		JSONObject json = new JSONObject();
		try {
			json.put("productid", _iapid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(901, json);
		m_kIapIdTemp = _iapid;
	}

	/**
	 * Each payment attempt raises the counter, giving it a new tid that the later cancel or
	 * success event reuses.
	 */
	public void EventLog_purchase_callpayment(){

		if(m_kActivity == null) return;

		JSONObject json = new JSONObject();
		try {
			json.put("tid", GetAndIncreaseTid());
			json.put("productid", m_kIapIdTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(902, json);
	}

	/**
	 * Uses the current tid without raising it, tying the cancel to the last payment attempt.
	 */
	public void EventLog_purchase_cancelpayment(String _kErrMsg){

		if(m_kActivity == null) return;

		JSONObject json = new JSONObject();
		try {
			json.put("tid", GetTid());
			json.put("productid", m_kIapIdTemp);
			json.put("msg", _kErrMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(903, json);
	}

	/**
	 * Like the cancel event, it reads the current tid rather than raising it.
	 */
	public void EventLog_purchase_successpayment(){
		if(m_kActivity == null) return;

		JSONObject json = new JSONObject();
		try {
			json.put("tid", GetTid());
			json.put("productid", m_kIapIdTemp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		XlHttpLog.OnEventLog(904, json);
	}
}
