/*
 * Wraps the Hyena tracker as a lazily created singleton and also posts its own JSON trace records
 * to a REST endpoint. Init must run first: it keeps the activity, reads the key and, only when the
 * key is non-empty, builds the tracker and posts an appStart record. login, logout and charge
 * forward to the tracker when it exists and return false otherwise, and login also posts a login
 * record. Both trace posts share the parameter map from buildTraceParams, serialize it to JSON and
 * send it by an asynchronous POST whose reply is only logged.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.hyena.sdk.android.AnalyticsBuilder;
import com.hyena.sdk.android.Tracker;
import com.xl.sdk.XlUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Hyena tracker API 用來統計遊戲各項訊息
 *
 * Analytics key 由字串資源 zcore_hyenakey 提供，為空時不啟用。
 */

class AnalyticsAPI {

	final static String TAG = "AnalyticsAPI";
	Tracker m_Tracker = null;
	String m_HyenaKey = "";
	Activity m_kActivity = null;

	private AnalyticsAPI() {}

	/**
	 * The JVM initialises this nested class on the first getInstance call, so the single instance
	 * is created lazily and exactly once.
	 */
	private static class Holder {
		static final AnalyticsAPI INSTANCE = new AnalyticsAPI();
	}

	public static AnalyticsAPI getInstance() {
		return Holder.INSTANCE;
	}

	/**
	 * 初始化tracker
	 *
	 * @param activity
	 */
	void Init(Activity activity) {
		m_kActivity = activity;
		// The key is also sent as appKey in every trace body; when it is empty m_Tracker stays
		// null, so every tracker-backed method returns false.
		m_HyenaKey = XlUtil.GetStringResourceByName(activity, "zcore_hyenakey");
		if(m_HyenaKey.isEmpty()) {
			Log.i(TAG, "ZCoreSDK Analytics disable! (zcore_hyenakey is empty)");
			return;
		}
		m_Tracker = AnalyticsBuilder.Companion.build(activity, m_HyenaKey);
		Log.i(TAG, "Init: " + m_HyenaKey);
		// The appStart record is posted only after the tracker has been built.
		trace_appStart();
	}

	/**
	 * 紀錄 登入(login) 訊息
	 *
	 * @param membershipName
	 * @param type
	 * @return
	 */
	boolean login(String membershipName, String type) {
		if (m_Tracker != null) {
			// The REST login record is posted before the tracker call, so it goes out whatever the
			// tracker returns.
			trace_login();
			return m_Tracker.login(membershipName, type);
		}
		return false;
	}

	/**
	 * 紀錄 用戶登出 訊息
	 */
	boolean logout() {
		if (m_Tracker != null) {
			return m_Tracker.logout();
		}
		return false;
	}

	/**
	 * 紀錄 充值 訊息
	 *
	 * @param itemName
	 * @param package_name
	 * @param price
	 * @param is_purchased
	 * @return
	 */
	boolean charge(String itemName, String package_name, int price, String is_purchased) {
		// The token check comes first, so a charge without an SDK token is refused even when the
		// tracker exists.
		if (ZCoreSDK.getToken().isEmpty()) {
			return false;
		}
		if (m_Tracker != null) {
			return m_Tracker.charge(itemName, package_name, price, is_purchased);
		}
		return false;
	}

	/**
	 * 取得 REST API
	 *
	 * @return String
	 */
	String getAPIUrl() {
		String API_URL = "https://trace.example";
		String path = "/api/trace/request";
		String url = WebAPIHandler.buildUrlWithParams(API_URL, path, null);
		Log.i(TAG, "getAPIUrl: " + url);
		return url;
	}

	/**
	 * 產生 REST API JSON參數
	 *
	 * @return Map<String, Object>
	 */
	private Map<String, Object> buildTraceParams(Activity activity, String action) {
		Map<String, Object> params = new HashMap<String, Object>();

		// 遊戲Key
		params.put("appKey", this.m_HyenaKey);

		// 動作
		params.put("action", action);

		// 設備資訊
		params.put("deviceId", XlUtil.getDeviceID(activity));
		params.put("androidId", XlUtil.getAndroidID(activity));
		params.put("sessionId", GameAccountAPI.getInstance().getSessionID());
		params.put("network", NetworkHandler.getInstance().GetNetworkTypeString());
		// useVPN is true only when the network type is reported as -1.
		params.put("useVPN", NetworkHandler.getInstance().GetNetworkType() == -1);
		params.put("osType", 1);
		params.put("packageName", XlUtil.getPackageName(activity));
		params.put("versionName", XlUtil.getVersionName(activity));
		params.put("versionCode", XlUtil.getVersionCode(activity));

		// 1 = 語言, 2 = 國家
		String language = XlUtil.getDeviceLanguage(1);
		// Only the first two characters are kept before lowercasing, so "zh-TW" becomes "zh"; a
		// shorter value such as "E" is just lowercased to "e".
		if(language.length() >= 2) {
			language = language.substring(0, 2);
		}
		params.put("lang", language.toLowerCase());
		params.put("country", XlUtil.getDeviceLanguage(2));
		params.put("osVersion", XlUtil.getDeviceOS());
		params.put("deviceModel", XlUtil.getDeviceModel());
		params.put("platformUserId", ZCoreSDK.getUserID());
		params.put("userId", GameAccountAPI.getInstance().getGameAccount());

		return params;
	}

	/**
	 * 紀錄 APP啟動 訊息
	 */
	void trace_appStart() {
		// No record can be sent before Init has stored an activity.
		if(m_kActivity == null) {
			return;
		}

		Map<String, Object> params = buildTraceParams(m_kActivity, "appStart");

		String jsonBody = new JSONObject(params).toString();
		Log.i(TAG, "trace_appStart jsonBody: " + jsonBody);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		ZCoreHttpAsynTask asynTask = new ZCoreHttpAsynTask(m_kActivity, ZCoreHttpAsynTask.eMethodType.Post);
		asynTask.setOnTaskListener(new ZCoreHttpAsynTask.OnTaskListener() {
			public void onCompleted(String data) {
				Log.i(TAG, "trace_appStart onCompleted: " + data);
			}
		});
		// The URL is rebuilt on each call; the listener only logs the response.
		asynTask.execute(getAPIUrl(), jsonBody);
	}

	/**
	 * 紀錄 用戶登入 訊息
	 */
	void trace_login() {
		if(m_kActivity == null) {
			return;
		}

		Map<String, Object> params = buildTraceParams(m_kActivity, "login");

		String jsonBody = new JSONObject(params).toString();
		// This logs the parameter map itself rather than the JSON string that is sent.
		Log.i(TAG, "trace_login params: " + params);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Content-type", "application/json; charset=UTF-8");
		headers.put("Accept", "application/json");

		ZCoreHttpAsynTask asynTask = new ZCoreHttpAsynTask(m_kActivity, ZCoreHttpAsynTask.eMethodType.Post);
		asynTask.setOnTaskListener(new ZCoreHttpAsynTask.OnTaskListener() {
			public void onCompleted(String data) {
				Log.i(TAG, "trace_login onCompleted: " + data);
			}
		});
		asynTask.execute(getAPIUrl(), jsonBody);
	}

}
