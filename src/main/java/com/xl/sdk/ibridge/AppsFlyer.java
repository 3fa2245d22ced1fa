/*
 * Wraps the AppsFlyer SDK as a set of static helpers. Init needs a non-empty dev key. With one, it
 * stores the activity and key, configures device identifiers and debug logging, clears
 * anonymization, caches the AppsFlyer UID, registers a conversion listener, starts the SDK and
 * hands over the Firebase token for uninstall tracking. Every other public method except
 * GetAppsFlyerUID returns at once while m_AC is null, so calls made before a successful Init are
 * silently dropped. Each event helper builds a map with a fixed event name and fixed keys and
 * routes it through logEvent, which sends the event and logs it.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.xl.sdk.XlUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class AppsFlyer {

	private static final String TAG = "AppsFlyer";
	/**
	 * A non-null m_AC serves as the initialised flag that the event methods test.
	 */
	private static Activity	m_AC = null;
	/**
	 * Holds "" until Init has fetched the UID, and GetAppsFlyerUID returns it unchanged.
	 */
	private static String m_kAppsFlyerId = "";
	private static String m_kDevKey = null;
	
    public static void	Init(Activity activity, String key){

		//---------------------------------------
		// 必须要有DevKey
		if(key == null || key.isEmpty()) {
			Log.i(TAG, "AppsFlyer is deactivate! DevKey is empty.");
			return;
		}

		//---------------------------------------
 		m_AC = activity;
		m_kDevKey = key;

    	// ANDROID_ID is handed to the SDK as Android ID data, while the customer user ID comes
    	// from XlUtil's device ID instead.
    	String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    	Log.i(TAG, "Android_ID:" + deviceId );

		AppsFlyerLib.getInstance().setCollectIMEI(false);
		Log.i(TAG, "setCollectIMEI: false");

    	AppsFlyerLib.getInstance().setAndroidIdData(deviceId);
    	AppsFlyerLib.getInstance().setCustomerUserId(XlUtil.getDeviceID(m_AC));

    	// 是否启用Debug輸出
    	boolean bEnableDebug = false;
    	// A resource ID of 0 means the resource is absent. Only a value that parses to 1 turns
    	// debug on: "1" enables it, "0" leaves it off, and "true" throws NumberFormatException,
    	// which is caught and logged, leaving it off.
    	int resid = XlUtil.GetResourseIdByName(m_AC, "string", "appflyer_debug");
    	if(resid != 0) {
			try
			{
				int iDebug = Integer.parseInt(m_AC.getResources().getString(resid));
				if(iDebug == 1) {
					bEnableDebug = true;
				}
			}
			catch (NumberFormatException ex) {
				Log.i(TAG, ex.getMessage());
			}
    	}
    	AppsFlyerLib.getInstance().setDebugLog(bEnableDebug);
    	
    	// m_AC is already set at this point, so the guard inside passes and anonymization is
    	// switched off.
    	AppsFlyerEventEnable();
    	// The UID is read before init and start are called, and is cached for GetAppsFlyerUID.
    	m_kAppsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(m_AC);
    	Log.i(TAG, "Initialized! UID:" + m_kAppsFlyerId );
		Log.i(TAG, "AppsFlyer sdk " + AppsFlyerLib.getInstance().getSdkVersion());

	    // 初始化并启动 AppsFlyer： init() + start()
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				for (String attrName : conversionData.keySet()) {
					Log.d(TAG, "onConversionDataSuccess: " + attrName + " = " + conversionData.get(attrName));
				}
			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				Log.d(TAG, "onConversionDataFail: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				Log.d(TAG, "onAppOpenAttribution: " + attributionData.toString());
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				Log.d(TAG, "onAttributionFailure: " + errorMessage);
			}
		};

		// The SDK is initialised with the application context first and then started with the
		// Application.
		AppsFlyerLib.getInstance().init(m_kDevKey, conversionListener, m_AC.getApplicationContext());
		AppsFlyerLib.getInstance().start(
				m_AC.getApplication(),
				m_kDevKey,
				new AppsFlyerRequestListener() {
					@Override
					public void onSuccess() {
						Log.i(TAG, "Launch sent successfully, got 200 response code from server");
					}

					@Override
					public void onError(int i, String s) {
						Log.d(TAG, "Launch failed to be sent:\n" +
								"Error code: " + i + "\n"
								+ "Error description: " + s);
					}
				});

		// The token read from preferences is passed straight to the SDK for uninstall measurement.
		String token = Firebase.getTokenFromPrefs();
		AppsFlyerLib.getInstance().updateServerUninstallToken(m_AC,token);

    }

    //Event 註冊開關控制    
    public static void	AppsFlyerEventEnable(){
    	if(m_AC==null)return;
    	// Enable and Disable only toggle anonymizeUser; Disable makes later events anonymous.
    	AppsFlyerLib.getInstance().anonymizeUser(false);	    	
    }

    public static void	AppsFlyerEventDisable(){
    	if(m_AC==null)return;
    	AppsFlyerLib.getInstance().anonymizeUser(true);	    		    	
    }
    
    public static void	SetUserEmails(String... emails){
    	if(m_AC==null)return;
		// The SHA256 crypt type makes the SDK send hashes of the emails rather than the plain
		// addresses.
		AppsFlyerLib.getInstance().setUserEmails(AppsFlyerProperties.EmailsCryptType.SHA256, emails);
    }
    
    /**
     * AppsFlyer 封装 自定义事件。
     * @param eventName AppsFlyer Event name。
     * @param json AppsFlyer Event parmater json。
     */
    public static void	AppsFlyerEvent(String eventName,JSONObject json){
    	if(m_AC==null)return;
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Only String, Integer, Long, Float and Double values are copied, so booleans, nested
        // objects, arrays and JSON null are dropped. For example, {"a":"x","b":true,"c":3} becomes
        // {a=x, c=3}. A failure on one key is printed and the loop moves on.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            try {
                String key = (String) keys.next();
	            Object value = json.get(key);
	            if(value instanceof String) {
	            	eventValue.put(key, (String)value);
	            }
	            else if(value instanceof Integer) {
	            	eventValue.put(key, (Integer)value);
	            }
	            else if(value instanceof Long) {
	            	eventValue.put(key, (Long)value);
	            }
	            else if(value instanceof Float) {
	            	eventValue.put(key, (Float)value);
	            }
	            else if(value instanceof Double) {
	            	eventValue.put(key, (Double)value);
	            }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		// When every value was dropped, the event is sent with null parameters instead of an empty
		// map.
		if (eventValue.isEmpty())
			AppsFlyerLib.getInstance().logEvent(m_AC, eventName, null);
		else
			AppsFlyerLib.getInstance().logEvent(m_AC, eventName, eventValue);
		Log.i(TAG, String.format("AppsFlyerEvent: %s json: %s",eventName,eventValue.toString()));
    }
    
    /**
     * AppsFlyer 封装 自定义事件。
     * @param eventName AppsFlyer Event name。
     * @param eventValue AppsFlyer Event parmater object。
     */
    public static void logEvent(String eventName, Map<String, Object> eventValue) {
		if(m_AC==null)return;
		// The map is forwarded as given, possibly null, and the log line notes which of the two
		// cases occurred.
		AppsFlyerLib.getInstance().logEvent(m_AC, eventName, eventValue);
	    if(eventValue!=null){
            Log.i(TAG, String.format("AppsFlyerEvent: %s parm: %s",eventName,eventValue.toString()));
        }else{
            Log.i(TAG, String.format("AppsFlyerEvent: %s parm: null",eventName));
        }
	}
    
    /**
     * 打点 [热更新 开始] 事件。
     */
    public static void AppsFlyerEventPatchStart(){
    	if(m_AC==null)return;
        String eventName ="patch_start";
	    // The patch and tap-to-start events carry no parameters.
	    logEvent(eventName, null);
    }
    public static void AppsFlyerEventPatchEnd(){
    	if(m_AC==null)return;
        String eventName ="patch_end";
	    logEvent(eventName, null);
    }
    public static void AppsFlyerEventTouchStart(){
    	if(m_AC==null)return;
        String eventName ="tap_to_start";
        logEvent(eventName, null);
    }
    
    
    /**
     * AppsFlyer 内置 Registration 事件打点。
     * @param RegType Text parmater
     */
    public static void AppsFlyerEventAccountMakeTry(String RegType){
    	if(m_AC==null)return;
        String eventName ="af_try_registration";
        Map <String,Object> eventValue = new HashMap<String,Object>();
	    // The registration type is the only parameter on both registration events.
	    eventValue.put("RegType",RegType);
		logEvent(eventName, eventValue);
    }
    /**
     * AppsFlyer 内置 Registration 事件打点。
     * @param RegType Text parmater
     */
    public static void AppsFlyerEventAccountMakeOk(String RegType){
    	if(m_AC==null)return;
        String eventName ="af_complete_registration";
	    Map <String,Object> eventValue = new HashMap<String,Object>();
	    eventValue.put("RegType",RegType);
		logEvent(eventName, eventValue);
    }
    /**
     * AppsFlyer 内置 MakeCharacter 事件打点。
     */
    public static void AppsFlyerEventCharacterMakeTry(){
    	if(m_AC==null)return;
        String eventName ="af_character_make_try";
	    logEvent(eventName, null);
    }
    /**
     * AppsFlyer 内置 MakeCharacter 事件打点。
     * @param RaceID String parmater ("A"，"B"，"C"…)
     */
    public static void AppsFlyerEventCharacterMakeOk(String RaceID){
    	if(m_AC==null)return;
        String eventName ="af_character_make_ok";
        Map <String,Object> eventParam= new HashMap<String,Object>();
        eventParam.put("RaceID",RaceID);
		logEvent(eventName, eventParam);
    }
    
    /**
     * 達成等級
     * @param level
     * @param gameId
     */
    public static void AppsFlyerEventAchievedLevel(String level, String gameId){
    	if(m_AC==null)return;
        
        Map <String,Object> eventParam= new HashMap<String,Object>();
        // Both the level and the game ID are passed as strings.
        eventParam.put("af_level", level);
        eventParam.put("af_param_1", gameId);

        logEvent("af_level_achieved", eventParam);
    }
    
    
    /**
     * AppsFlyer 內置 tutorial_begin 事件打点。
     * @param subject
     */
    public static void AppsFlyerEventBeginTutorial(String subject){
    	if(m_AC==null)return;
        String eventName ="tutorial_begin";
        Map <String,Object> eventParam= new HashMap<String,Object>();
        eventParam.put("TutoID",subject);
		logEvent(eventName, eventParam);
    }
    /**
     * AppsFlyer 內置 tutorial_complete 事件打点。
     * @param subject
     */
    public static void AppsFlyerEventCompletedTutorial(String subject){
    	if(m_AC==null)return;
        String eventName ="tutorial_complete";
        Map <String,Object> eventParam= new HashMap<String,Object>();
        eventParam.put("TutoID",subject);
		logEvent(eventName, eventParam);
    }

    /**
     * 新手引導 開始 TutoID=引導編號
     * @param subject
     */
    public static void xlAppsFlyerEventBeginTutorial(String subject){
        if(m_AC==null)return;

        // This pair uses af_ prefixed names, unlike tutorial_begin and tutorial_complete above,
        // but keeps the same TutoID key.
        String eventName ="af_tutorial_begin";

        Map <String,Object> eventParam= new HashMap<String,Object>();
        eventParam.put("TutoID",subject);
		logEvent(eventName, eventParam);
    }
    /**
     * 新手引導 完成 TutoID=引導編號
     * @param subject
     */
    public static void xlAppsFlyerEventCompletedTutorial(String subject){
        if(m_AC==null)return;

        String eventName ="af_tutorial_completion";

        Map <String,Object> eventParam= new HashMap<String,Object>();
        eventParam.put("TutoID",subject);
		logEvent(eventName, eventParam);
    }

    /**
     * 瀏覽內容
     */
    public static void AppsFlyerEventContentView(){
    	if(m_AC==null)return;
        String eventName ="af_content_view";

		logEvent(eventName, null);
    }
    
    
    /**
     * 已進入支付流程 商品金额（float）、商品ID、商品幣種
     * @param price
     * @param productId
     * @param currency
     */
    public static void AppsFlyerEventInitiatedCheckOut(float price, String productId, String currency){
    	if(m_AC==null)return;
        String eventName ="af_initiated_checkout";
        Map <String,Object> eventParam= new HashMap<String,Object>();
        // The price is boxed as a Float, the content type is always "IAP" and the quantity is
        // always 1.
        eventParam.put("af_price",price);
        eventParam.put("af_content_type","IAP");
        eventParam.put("af_content_id",productId);
        eventParam.put("af_currency",currency);
        eventParam.put("af_quantity",1);

		logEvent(eventName, eventParam);
    }
    /**
     * 已填入支付資訊
     */
    public static void AppsFlyerEventPaymentInfo(){
    	if(m_AC==null)return;
        String eventName ="af_add_payment_info";
        Map <String,Object> eventParam= new HashMap<String,Object>();
        // af_success is always 1, so the event carries no real outcome.
        eventParam.put("af_success",1);
		logEvent(eventName, eventParam);
    }
    
    /**
     * 支付成功 商品金额（float）、商品ID、商品幣種
     * @param price
     * @param productId
     * @param currency
     */
    public static void AppsFlyerEventPayment(float price, String productId, String currency){
    	if(m_AC==null)return;
        String eventName ="af_purchase";
        Map <String,Object> eventParam= new HashMap<String,Object>();
        eventParam.put("af_revenue",price);
        eventParam.put("af_content_type","IAP");
        eventParam.put("af_content_id",productId);
        eventParam.put("af_currency",currency);
        eventParam.put("af_quantity",1);
        // The user ID and the order ID are read at call time from JXLSDKMgr and IAPHandler. The
        // currency code is set on the SDK just before the event is logged, so the revenue is
        // reported in the given currency.
        eventParam.put("af_param_1", JXLSDKMgr.GetUserID());
        eventParam.put("af_param_2", IAPHandler.getOrderID());

        // 设置Currency为原始货币
        AppsFlyerLib.getInstance().setCurrencyCode(currency);

		logEvent(eventName, eventParam);
    }

    /**
     * 喪失Credits 金额（int）、类别(item_group)、item id
     * @param price
     * @param groupId
     * @param itemId
     */
    public static void AppsFlyerEventSpentCredits(int price, String groupId, String itemId){
    	if(m_AC==null)return;
        String eventName ="af_spent_credits";
        Map <String,Object> map= new HashMap<String,Object>();
        // Spent credits reuse the af_price key with an int amount and put the item group in
        // af_content_type.
        map.put("af_content_type",groupId);
        map.put("af_content_id",itemId);
        map.put("af_price",price);

		logEvent(eventName, map);
    }

    /**取得AppsFlyerId
     */
    public static String GetAppsFlyerUID(){
        // Returns "" when Init never got past the dev-key check.
        return m_kAppsFlyerId;
    }
}
