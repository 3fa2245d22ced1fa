/*
 * Acts as a static hub between the game and an Android SDK layer, with traffic in both directions.
 * Calls from the game are forwarded to one JXLSDKInterface implementation, which Inits picks from
 * integer resources. Events coming back are sent either to a registered Java IXLSDKCallBack or,
 * when none is registered, to native methods in the "xlsdk" library. One of the Init overloads
 * must run before nearly every forwarding method, because most of them dereference mInterface
 * without a null check. The first Init call fixes m_kActivity and the implementation, and later
 * Init calls return early.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.xl.sdk.XlUtil;

import java.util.Objects;

import org.json.JSONObject;

public class JXLSDKMgr {
	/**
	 * Callback for the startup permission result. Only the Init overload that takes it stores it,
	 * and nothing else in this class reads it apart from onJavaStartupPermissionCB.
	 */
	public interface IXLSDKStartupPermissionCB {
		void StartupPermissionCB(String permissions);
	}
	private static IXLSDKStartupPermissionCB m_JavaStartupPermissionCB=null;
	/**
	 * Sends the permission string to the registered listener. Unlike the event dispatchers below,
	 * this one has no native fallback, so the call does nothing while m_JavaStartupPermissionCB is
	 * null.
	 */
	public static void onJavaStartupPermissionCB(String permission)
	{
		if(m_JavaStartupPermissionCB!=null)
		{
			m_JavaStartupPermissionCB.StartupPermissionCB(permission);
			return;
		}
	}
	/**
	 * When an instance is registered through Init, each event dispatcher below calls the matching
	 * method here instead of the corresponding native C method. Arguments pass through unchanged,
	 * except that the key callbacks get a key name added and IAPConsumeFailCB gets a message
	 * prefix.
	 */
	public static interface IXLSDKCallBack {
		void 	GetLoginDataCB(String channel, String data);
		void NetworkStateCB(int statetype, int networktype);
		void BatteryStateCB(int statetype, float batterytype);
		void IAPPurchaseSuccessCB(String sku, String validate);
		void IAPPurchaseFailCB(String data);
		void IAPConsumeSuccessCB(String data);
		void IAPConsumeFailCB(String data);
		void FBLoginedCB();
		void FBLogoutCB();
		void FBInviteDataCB(String data);
		void FirstViewFinishCB(String data, int vtype);
		void FloatBallHideCB();
		void AgeViewQuotaCB(String data, String url);
		void AgreeViewOKCB();
		void StorageCloudCB(int cmd, int ecode, byte[] data, int size);
		void NotifyPauseCB();
		void NotifyResumeCB();
		void OnKeyUpCB(int source, int keycode, String keycltr);
		void OnKeyDownCB(int source, int keycode, String keycltr);
		void OnMotionEventCB(int source, float x, float y, float hat_x, float hat_y);
		void OtherEventsCB(String name, String data);
	}

	/**
	 * Acts as the routing switch. Null means native mode, so every dispatcher calls its native
	 * method, and JniInit calls CInit only in this mode. It is assigned by the Init overloads that
	 * take a callback, and there is no path that clears it.
	 */
	private static IXLSDKCallBack m_JavaCallBack = null;
	/**
	 * Set once by the first Init that gets past the guard, and it then acts as that guard for
	 * every later Init. GetNetworkType and the two listener toggles check it for null so that they
	 * are harmless before Init, while isHardwareDeviceSupport(0) passes it through as is.
	 */
	private static Activity m_kActivity = null;

	private static final String TAG = "JXLSDKMgr";
	/**
	 * Being volatile, a write made by setInterface is visible to threads that call the forwarders
	 * later. Most forwarders below read it without a null check, so calling them before Inits has
	 * run throws NullPointerException.
	 */
	private static volatile JXLSDKInterface mInterface = null;

	/**
	 * Starts as an empty string and is only stored and returned here. The field is
	 * package-private, so code in the same package can also read it directly.
	 */
	static String m_kNowFragmentTAG = "";
	public static void setNowFragmentTAG(String tag)
	{
		m_kNowFragmentTAG = tag;
	}
	public static String getNowFragmentTAG()
	{
		return m_kNowFragmentTAG;
	}
	
	/**
	 * These event name constants are not referenced inside this class. The ones without a modifier
	 * are visible only within this package, while those from XL_ASSETPACK_PREPARED on are public.
	 */
	static final String XLSDK_EVENT_LOGOUT = "XLSDK_LOGOUT";
	static final String XLSDK_EVENT_LOGINCANCEL = "XLSDK_LOGIN_CANCEL";
	static final String XL_LANG_TRANS = "XLSDK_LANG_TRANS";
	static final String XL_FB_SHARE_SUCC = "XLSDK_FB_SHARE_SUCC";
	static final String XL_SOCIAL_SHARE_SUCC = "XLSDK_SOCIAL_SHARE_SUCC";
	static final String XL_PLAYVIDEO_START = "XLSDK_PLAYVIDEO_START";
	static final String XL_PLAYVIDEO_FINISH = "XLSDK_PLAYVIDEO_FINISH";
	static final String XL_PERMISSION_REQUEST = "XLSDK_PERMISSION_REQUEST";
	static final String XL_PERMISSION_STARTUP = "XLSDK_PERMISSION_STARTUP";
	static final String XL_EVENT_AIHELP_OPEN = "XLSDK_AIHELP_OPEN";
	static final String XL_EVENT_AIHELP_CLOSE = "XLSDK_AIHELP_CLOSE";
	static final String XL_EVENT_GET_COIN = "XLSDK_GET_COIN";
	static final String XL_EVENT_KYC = "XLSDK_KYC";
	public static final String XL_ASSETPACK_PREPARED = "XLSDK_ASSETPACK_PREPARED";
	public static final String XL_ASSETPACK_COMPLETED = "XLSDK_ASSETPACK_COMPLETED";
	public static final String XL_TWITTER_SHARE_SUCC = "XLSDK_TWITTER_SHARE_SUCC";
	public static final String XL_EVENT_RECAPTCHA = "XLSDK_RECAPTCHA";
	public static final String XL_EVENT_EXACT_ALARM_DIALOG = "XLSDK_EXACT_ALARM_DIALOG";
	public static final String XL_EVENT_WALLET_CONNECT = "XLSDK_WALLET_CONNECT";
	public static final String XL_EVENT_WALLET_TRANSFER = "XLSDK_WALLET_TRANSFER";

	/**
	 * Loads the native library through System.loadLibrary. Failures, including
	 * UnsatisfiedLinkError, are caught and logged rather than rethrown, so Inits carries on to
	 * JniInit and the implementation regardless. Any native method called after a failed load
	 * throws UnsatisfiedLinkError when it is invoked.
	 */
	public static void LoadXLSDKLibrary() {
		Log.i(TAG, "LoadXLSDKLibrary");
		try {
			System.loadLibrary("xlsdk");
		} catch (Exception ex) {
			Log.e(TAG, Objects.requireNonNull(ex.getLocalizedMessage()));
		} catch (UnsatisfiedLinkError ex) {
			Log.e(TAG, Objects.requireNonNull(ex.getLocalizedMessage()));
		}
	}

	/**
	 * The native side is initialised only in native mode. With a Java callback registered, CInit
	 * is never called and only a log line is written. A missing or broken native library is logged
	 * here and does not propagate. Inits calls this last, after LoadXLSDKLibrary and after the
	 * implementation's own Inits.
	 */
	private static void JniInit(String deviceid) {
		if (m_JavaCallBack == null) {
			try {
				CInit(deviceid);
				Log.i(TAG, "C callback mode");
			} catch (Exception ex) {
				Log.e(TAG, Objects.requireNonNull(ex.getLocalizedMessage()));
			} catch (UnsatisfiedLinkError ex) {
				Log.e(TAG, Objects.requireNonNull(ex.getLocalizedMessage()));
			}
		} else {
			Log.i(TAG, "Java callback mode");
		}
	}


	/**
	 * Bodies for these native declarations come from the library loaded by LoadXLSDKLibrary. Apart
	 * from CInit and the public COtherEvents, each one is reached only through its Java dispatcher
	 * below, and only while m_JavaCallBack is null.
	 */
	private static native void CInit(String deviceid);

	/**
	 * COtherEvents is public, so outside code can call it directly. Doing so bypasses the Java
	 * callback check that OtherEventsCB applies.
	 */
	public static native void COtherEvents(String name, String data);

	private static native void CGetLoginData(String channel, String data);

	private static native void CNetworkStateCB(int statetype, int networktype);

	private static native void CBatteryStateCB(int statetype, float batterytype);

	private static native void CIAPPurchaseSuccess(String sku, String data);

	private static native void CIAPPurchaseFail(String data);

	private static native void CIAPConsumeSuccess(String data);

	private static native void CIAPConsumeFail(String data);

	private static native void CGetFBLogined();

	private static native void CGetFBLogout();

	private static native void CGetFBInviteData(String data);

	private static native void CFirstViewFinish(String data, int mode);

	private static native void CFloatBallHideCallBack();

	private static native void CAgeViewQuotaCB(String data, String url);

	private static native void CAgreeViewOKCB();

	private static native void CStorageCloudCB(int cmd, int ecode, byte[] data, int size);

	private static native void CNotifyPause();

	private static native void CNotifyResume();

	private static native void COnKeyUpCB(int source, int keycode, String keyname);

	private static native void COnKeyDownCB(int source, int keycode, String keyname);

	private static native void COnMotionEventCB(int source, float x, float y, float hat_x, float hat_y);


	/**
	 * Carries named events with free-form data that have no dedicated callback. Like every
	 * dispatcher here, it checks m_JavaCallBack on each call, so replacing the callback with
	 * another Init switches the route for later events.
	 */
	public static void OtherEventsCB(String name, String data) {
		if (m_JavaCallBack == null) {
			COtherEvents(name, data);
		} else {
			m_JavaCallBack.OtherEventsCB(name, data);
		}
	}

	/**
	 * Login results go to the native CGetLoginData or to the Java GetLoginDataCB, with channel and
	 * data unchanged.
	 */
	public static void OnLoginCB(String channel, String data) {
		if (m_JavaCallBack == null) {
			CGetLoginData(channel, data);
		} else {
			m_JavaCallBack.GetLoginDataCB(channel, data);
		}
	}

	/**
	 * Inits registers this as the NetworkHandler listener, so network changes reach the game
	 * through this route.
	 */
	public static void onNetworkStateCB(int statetype, int networktype) {
		if (m_JavaCallBack == null) {
			CNetworkStateCB(statetype, networktype);
		} else {
			m_JavaCallBack.NetworkStateCB(statetype, networktype);
		}
	}

	/**
	 * Inits registers this as the BatteryHandler listener. The value named percentage here fills
	 * the slot the interfaces call batterytype.
	 */
	public static void onBatteryStateCB(int statetype, float percentage) {
		if (m_JavaCallBack == null) {
			CBatteryStateCB(statetype, percentage);
		} else {
			m_JavaCallBack.BatteryStateCB(statetype, percentage);
		}
	}

	/**
	 * The SKU and purchase data are passed through untouched to either side.
	 */
	public static void onIAPPurchaseSuccess(String sku, String purchasedata) {
		if (m_JavaCallBack == null) {
			CIAPPurchaseSuccess(sku, purchasedata);
		} else {
			m_JavaCallBack.IAPPurchaseSuccessCB(sku, purchasedata);
		}
	}

	public static void onIAPPurchaseFail(String data) {
		if (m_JavaCallBack == null) {
			CIAPPurchaseFail(data);
		} else {
			m_JavaCallBack.IAPPurchaseFailCB(data);
		}
	}

	public static void onIAPConsumeSuccess(String data) {
		if (m_JavaCallBack == null) {
			CIAPConsumeSuccess(data);
		} else {
			m_JavaCallBack.IAPConsumeSuccessCB(data);
		}
	}

	/**
	 * Both routes get the same prefixed text. For example, data "timeout" arrives as "IAP
	 * pay_check fail: timeout", and a null data arrives as "IAP pay_check fail: null" through
	 * string concatenation. The other IAP dispatchers pass their data without any prefix.
	 */
	public static void onIAPConsumeFail(String data) {
		if (m_JavaCallBack == null) {
			CIAPConsumeFail("IAP pay_check fail: " + data);
		} else {
			m_JavaCallBack.IAPConsumeFailCB("IAP pay_check fail: " + data);
		}
	}

	/**
	 * These Facebook login and logout notifications carry no arguments and only choose between
	 * native and Java delivery.
	 */
	public static void onGetFBLogined() {
		if (m_JavaCallBack == null) {
			CGetFBLogined();
		} else {
			m_JavaCallBack.FBLoginedCB();
		}
	}

	public static void onGetFBLogout() {
		if (m_JavaCallBack == null) {
			CGetFBLogout();
		} else {
			m_JavaCallBack.FBLogoutCB();
		}
	}

	public static void onGetFBInviteData(String data) {
		if (m_JavaCallBack == null) {
			CGetFBInviteData(data);
		} else {
			m_JavaCallBack.FBInviteDataCB(data);
		}
	}

	/**
	 * The mode argument becomes vtype on the Java side and mode on the native side, with the int
	 * passed unchanged.
	 */
	public static void onFirstViewFinish(String data, int mode) {
		if (m_JavaCallBack == null) {
			CFirstViewFinish(data, mode);
		} else {
			m_JavaCallBack.FirstViewFinishCB(data, mode);
		}
	}

	public static void onFloatBallHideCallBack() {
		if (m_JavaCallBack == null) {
			CFloatBallHideCallBack();
		} else {
			m_JavaCallBack.FloatBallHideCB();
		}
	}

	public static void onAgeViewQuotaCB(String data, String url) {
		if (m_JavaCallBack == null) {
			CAgeViewQuotaCB(data, url);
		} else {
			m_JavaCallBack.AgeViewQuotaCB(data, url);
		}
	}

	public static void onAgreeViewOKCB() {
		if (m_JavaCallBack == null) {
			CAgreeViewOKCB();
		} else {
			m_JavaCallBack.AgreeViewOKCB();
		}
	}

	/**
	 * The array and size are forwarded as given. No check here ties size to data.length, so the
	 * receiver has to decide how many bytes to read.
	 */
	public static void onStorageCloudCB(int cmd, int ecode, byte[] data, int size) {
		if (m_JavaCallBack == null) {
			CStorageCloudCB(cmd, ecode, data, size);
		} else {
			m_JavaCallBack.StorageCloudCB(cmd, ecode, data, size);
		}
	}

	/**
	 * Pause and resume notices are dispatched like the other events. They are separate from
	 * onPause and onResume, which forward to the implementation instead.
	 */
	public static void onNotifyPause() {
		if (m_JavaCallBack == null) {
			CNotifyPause();
		} else {
			m_JavaCallBack.NotifyPauseCB();
		}
	}

	public static void onNotifyResume() {
		if (m_JavaCallBack == null) {
			CNotifyResume();
		} else {
			m_JavaCallBack.NotifyResumeCB();
		}
	}

	/**
	 * Adds a readable key name through KeyEvent.keyCodeToString. For example, keycode 4 gives
	 * "KEYCODE_BACK", and an unknown code comes back as its number in string form. The same name
	 * is computed for either route.
	 */
	public static void onKeyUpCB(int source, int keycode) {
		if (m_JavaCallBack == null) {
			COnKeyUpCB(source, keycode, KeyEvent.keyCodeToString(keycode));
		} else {
			m_JavaCallBack.OnKeyUpCB(source, keycode, KeyEvent.keyCodeToString(keycode));
		}
	}

	public static void onKeyDownCB(int source, int keycode) {
		if (m_JavaCallBack == null) {
			COnKeyDownCB(source, keycode, KeyEvent.keyCodeToString(keycode));
		} else {
			m_JavaCallBack.OnKeyDownCB(source, keycode, KeyEvent.keyCodeToString(keycode));
		}
	}

	/**
	 * Reads axes 0 and 1 (MotionEvent AXIS_X, AXIS_Y) and axes 15 and 16 (AXIS_HAT_X, AXIS_HAT_Y)
	 * for the event's first pointer. These are sent as x, y, hat_x and hat_y along with the input
	 * source, so the event must be non-null.
	 */
	public static void onMotionEventCB(MotionEvent event) {
		if (m_JavaCallBack == null) {
			COnMotionEventCB(event.getSource(), event.getAxisValue(0), event.getAxisValue(1), event.getAxisValue(15), event.getAxisValue(16));
		} else {
			m_JavaCallBack.OnMotionEventCB(event.getSource(), event.getAxisValue(0), event.getAxisValue(1), event.getAxisValue(15), event.getAxisValue(16));
		}
	}

	/**
	 * The permission listener is stored before delegating, so it is replaced even when
	 * Init(activity) returns early because an activity is already set. This overload leaves
	 * m_JavaCallBack as it is.
	 */
	public static void Init(Activity activity, IXLSDKStartupPermissionCB startuppermissioncb)
	{
		m_JavaStartupPermissionCB = startuppermissioncb;
		Init(activity);
	}

	/**
	 * The callback is assigned before the guard in Init(activity). A second call therefore swaps
	 * the event route without re-running Inits or JniInit. Switching to Java mode afterwards does
	 * not undo a CInit that has already run.
	 */
	public static void Init(Activity activity, IXLSDKCallBack callback) {
		m_JavaCallBack = callback;
		Init(activity);
	}
	/**
	 * Only the first call to pass the guard is effective. The container is the activity's
	 * android.R.id.content view, so SDK views are placed in the activity's root content layout.
	 */
	public static void Init(Activity activity) {
		if(m_kActivity!=null)
		{
			return;
		}
		m_kActivity=activity;
		ViewGroup container = (ViewGroup) activity.findViewById(android.R.id.content);
		Inits(m_kActivity, container); 
	}

	/**
	 * Works like Init(activity, callback), except that the caller supplies the container instead
	 * of the activity's content view. The callback is again set even if initialisation was already
	 * done.
	 */
	public static void Init(Activity activity, ViewGroup container, IXLSDKCallBack callback) // 供其它程式使用，請使用這個函式
	{
		m_JavaCallBack = callback;
		Init(activity, container);
	}
	/**
	 * The same first-call-wins guard applies as in Init(activity), and the given container goes to
	 * Inits unchanged.
	 */
	public static void Init(Activity activity, ViewGroup container) {
		if(m_kActivity!=null)
		{
			return;
		}
		m_kActivity=activity;
		Inits(activity, container);
	}
	/**
	 * Can replace the implementation at any time. An implementation set before Init survives Inits
	 * only when neither zcore_enable nor nutaku_enable is 1.
	 */
	public static void setInterface(JXLSDKInterface instance) {
		mInterface = instance;
	}

	/**
	 * Callers set m_kActivity before calling this, because every handler and resource lookup here
	 * uses it. Order matters: handlers are registered first, then the implementation is selected,
	 * the native library is loaded, the implementation is initialised, and native init runs last.
	 */
	private static void Inits(Activity activity, ViewGroup container) {
		NetworkHandler.getInstance().Init(m_kActivity, new NetworkHandler.Listener() {
			@Override
			public void onNetworkStateChanged(int statetype, int networktype) {
				 onNetworkStateCB(statetype, networktype);
			}
		});

		BatteryHandler.getInstance().Init(m_kActivity, new BatteryHandler.Listener() {
			@Override
			public void onStateChanged(int statetype, float batterytype) {
				onBatteryStateCB(statetype, batterytype);
			}
		});

		// Selects the implementation by resource values. zcore_enable equal to 1 picks ZCoreSDK.
		// Otherwise nutaku_enable equal to 1 picks NutakuSDK. For example, zcore_enable 0 with
		// nutaku_enable 1 gives NutakuSDK.
		int v = XlUtil.GetIntResourceByName(m_kActivity, "zcore_enable");
		if (v == 1) {
			setInterface(new ZCoreSDK());
		} else {
			v = XlUtil.GetIntResourceByName(m_kActivity, "nutaku_enable");
			if( v == 1) {
				setInterface(new NutakuSDK());
			}
		}
		// The library is loaded before the implementation initialises, so native methods are
		// linked before anything can dispatch to them.
		LoadXLSDKLibrary();
		// XLSDK is the fallback when no resource flag chose an implementation and setInterface was
		// not called earlier.
		if (mInterface == null) {
			setInterface(new XLSDK());
		}

		// The implementation gets the container passed to Init, and JniInit follows so that CInit
		// sees a device ID from XlUtil.getDeviceID.
		mInterface.Inits(activity, container);
		JniInit(XlUtil.getDeviceID(m_kActivity));
	}
	/**
	 * This is one of two readers that tolerate a missing implementation. Before Init it returns a
	 * fixed reminder string instead of throwing.
	 */
	public static String getSDKVersion() {
		return mInterface == null ? "JXLSDKMgr Init First!" : mInterface.getSDKVersion();
	}

	/**
	 * Before Init this reports true rather than asking an implementation.
	 */
	public static  boolean isFragment() {
		return mInterface == null ? true : mInterface.isFragment();
	}

	// 開啟/關閉 LOG
	public static void setIsLogging(boolean isLogging) {
		// Like most forwarders from here to the end of the class, this one calls mInterface
		// directly, so it needs a completed Init.
		mInterface.setIsLogging(isLogging);
	}

	public static void showAPIConnectionErrDialog(Activity activity, String errorStatus, JSONObject data) {
		mInterface.showAPIConnectionErrDialog(activity, errorStatus, data);
	}

	/**
	 * These account and session getters return whatever the implementation holds. This class keeps
	 * no copy of those values.
	 */
	public static int GetUserOpenApp() {
		return mInterface.getUserOpenAppStatus();
	}

	public static void SaveUserOpenApp() {
		mInterface.saveUserOpenAppStatus();
	}

	public static String GetAppid() {
		return mInterface.GetAppid();
	}

	public static void SaveUserID(String userid) {
		mInterface.SaveUserID(userid);
	}

	public static String GetUserID() {
		return mInterface.GetUserID();
	}

	public static String GetCharid() {
		return mInterface.GetCharid();
	}
	public static String GetWorldid() {
		return mInterface.GetWorldid();
	}
	public static String GetChannel() {
		return mInterface.GetChannel();
	}
	public static String GetSessionID() {
		return mInterface.GetSessionID();
	}
	public static String GetADID() {
		return mInterface.GetADID();
	}
	public static String GetEUConsentMode() {
		return mInterface.GetEUConsentMode();
	}
	public static void SaveEUConsentMode(String modeid) {
		mInterface.SaveEUConsentMode(modeid);
	}

	public static void sendPushTokenToXLSDKUrl(String token) {
		mInterface.sendPushTokenToXLSDKUrl(token);
	}
	
	public static void SetRemotoConfigData(JSONObject data) {
		mInterface.SetRemotoConfigData(data);
	}

	public static String getMobileRedirUrl(String method) {
		return mInterface.getMobileRedirUrl(method);
	}

	public static void callAccountNotifyOnEventListener(String type,String extra) {
		mInterface.callAccountNotifyOnEventListener(type,extra);
	}

	/**
	 * The ad entry points differ only in which implementation method they reach. The format or
	 * data string passes through untouched.
	 */
	public static void ShowRewardAd(String data) {
		mInterface.ShowRewardAd(data);
	}

	public static void ShowBannerAd(String format) {
		mInterface.ShowBannerAd(format);
	}

	public static void ShowInterstitialAd(String format) {
		mInterface.ShowInterstitialAd(format);
	}

	public static void ShowNativeAd(String format) {
		mInterface.ShowNativeAd(format);
	}

	public static void ShowFBRewardAd(String data) {
		mInterface.ShowFBRewardAd(data);
	}

	public static void ShowFBBannerAd(String format) {
		mInterface.ShowFBBannerAd(format);
	}

	public static void ShowFBInterstitialAd(String format) {
		mInterface.ShowFBInterstitialAd(format);
	}

	public static String GetDeviceLanguage(int type) {
		return mInterface.GetDeviceLanguage(type);
	}

	public static void SetLanguage(String lang) {
		mInterface.SetLanguage(lang);
	}

	public static String getUrlScheme() {
		return mInterface.getUrlScheme();
	}

	public static String getDeviceID() {
		return mInterface.getDeviceID();
	}

	public static String getChannel() {
		return mInterface.getChannel();
	}

	public static void LanguageTranslate(String originalstring, String targetlanguage) {
		mInterface.LanguageTranslate(originalstring, targetlanguage);
	}

	/**
	 * The activity result, permission and lifecycle hooks only forward their arguments. Nothing in
	 * this class calls them itself.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		mInterface.onActivityResult(requestCode, resultCode, data);
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		mInterface.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public static void onStart() {
		mInterface.onStart();
	}

	public static void onStop() {
		mInterface.onStop();
	}

	public static void onPause() {
		mInterface.onPause();
	}

	public static void onResume() {
		mInterface.onResume();
	}

	public static void onDestroy(Activity activity) {
		mInterface.onDestroy(activity);
	}

	public static void onNewIntent(Intent intent) {
		mInterface.onNewIntent(intent);
	}

	/**
	 * Input hooks do not use mInterface at all. The source comes from the KeyEvent, the key code
	 * comes from the parameter, and both are routed through the native-or-Java dispatchers. This
	 * means they work before Init, although event must be non-null.
	 */
	public static void onKeyUp(int keyCode, KeyEvent event) {
		onKeyUpCB(event.getSource(), keyCode);
	}

	public static void onKeyDown(int keyCode, KeyEvent event) {
		onKeyDownCB(event.getSource(), keyCode);
	}

	/**
	 * Motion events take the same dispatcher path, reading the axes listed on onMotionEventCB.
	 */
	public static void onGenericMotionEvent(MotionEvent event) {
		onMotionEventCB(event);
	}

	/**
	 * The type code selects the check. 0 is the hardware keyboard, which uses m_kActivity and so
	 * depends on Init; 1 is mouse support; 2 is game controller support; any other value returns
	 * false.
	 */
	public static boolean isHardwareDeviceSupport(int type) {
		if(type == 0)
		{
			return HardwareInput.isHardKeyboard(m_kActivity);
		}
		if(type == 1)
		{
			return HardwareInput.isMouseSupport();
		}
		if(type == 2)
		{
			return HardwareInput.isGameControllerSupport();
		}
		return false;
	}

	/**
	 * Returns 0 before Init. After Init, the value comes from NetworkHandler.
	 */
	public static int GetNetworkType()
	{
		if(m_kActivity == null)
		{
			return 0;
		}
		return NetworkHandler.getInstance().GetNetworkType();
	}

	/**
	 * Does nothing before Init. Otherwise it registers or unregisters the network receiver on the
	 * UI thread through runOnUiThread, which may run the task later, so the change is not
	 * guaranteed to be in place when this returns.
	 */
	public static void SetNetworkStateListener(final boolean isEnable) {
		if(m_kActivity == null)
		{
			return;
		}
		m_kActivity.runOnUiThread(new Runnable() {
			public void run() {
				if(isEnable) {
					NetworkHandler.getInstance().onRegisterNetworkReceiver();
				}
				else {
					NetworkHandler.getInstance().onUnregisterNetworkReceiver();
				}
			}
		});
	}
	/**
	 * Also a no-op before Init. The flag is passed straight to BatteryHandler on the UI thread, so
	 * one call covers both enabling and disabling.
	 */
	public static void SetBatteryStateListener(final boolean isEnable) {
		if(m_kActivity == null)
		{
			return;
		}
		m_kActivity.runOnUiThread(new Runnable() {
			public void run() {
				BatteryHandler.getInstance().registerBatteryReceiver(isEnable);
			}
		});
	}

	public static void openStoreComment(boolean boolean1) {
		mInterface.openStoreComment(boolean1);
	}

	public static void OpenSocialApp(String filepath, String packagename) {
		mInterface.OpenSocialApp(filepath, packagename);
	}
	/**
	 * There are two LocalPushAdd overloads. This one also passes sound and icon, while the
	 * five-argument form leaves them out, and both go to the implementation's matching overload.
	 */
	public static void LocalPushAdd(int  id,String title,String body,String subtitle,String sound,String icon,boolean repeat)
	{
		mInterface.LocalPushAdd(id, title, body, subtitle, sound, icon, repeat);
	}
	public static void LocalPushAdd(int  id,String title,String body,String subtitle,boolean repeat)
	{
		mInterface.LocalPushAdd(id, title, body, subtitle, repeat);
	}
	public static void LocalPushClear(int id)
	{
		mInterface.LocalPushClear(id);
	}
	public static void LocalPushClearAll()
	{
		mInterface.LocalPushClearAll();
	}
	public static void OnEnablePush()
	{
		mInterface.OnEnablePush();
	}
	public static void OnDisablePush()
	{
		mInterface.OnDisablePush();
	}
	/**
	 * Push state is read from the implementation, and this class keeps no push flag of its own.
	 */
	public static boolean IsPushEnable()
	{
		return mInterface.IsPushEnable();
	}
	public static void OnShowPayRuleView() {
		mInterface.OnShowPayRuleView();
	}
	public static void OnLogin() {
		mInterface.OnLogin();
	}
	public static void OnAutoLogin(int type) {
		mInterface.OnAutoLogin(type);
	}
	public static void OnLogout(int type) {
		mInterface.OnLogout(type);
	}
	public static int GetLoginStatus() {
		return mInterface.GetLoginStatus();
	}
	/**
	 * The gameExt overload below adds one extra string. Otherwise the two calls are identical.
	 */
	public static void OnCallGameStart(String user, String charid, String worldid, String logo) {
		mInterface.OnCallGameStart(user, charid, worldid, logo);
	}
	public static void OnCallGameStart(String user, String charid, String worldid, String logo, String gameExt) {
		mInterface.OnCallGameStart(user, charid, worldid, logo, gameExt);
	}
	public static void OpenWebView(String url, String title) {
		mInterface.OpenWebView(url, title);
	}
	public static void OpenWebView(String url) {
		mInterface.OpenWebView(url);
	}
	public static void OpenBrowserView(String url) {
		mInterface.OpenBrowserView(url);
	}
	public static void Recaptcha(int type) {
		mInterface.Recaptcha(type);
	}
	public static boolean IsFloatingBallShow() {
		return mInterface.IsFloatingBallShow();
	}
	public static void ShowFloatingBall(int x, int y) {
		mInterface.ShowFloatingBall(x, y);
	}
	public static void OnShowAgreeView() {
		mInterface.OnShowAgreeView();
	}
	public static void SetSubmittal(int type) {
		mInterface.SetSubmittal(type);
	}
	public static void FirstView() {
		mInterface.FirstView();
	}
	public static void FirstViewPatched() {
		mInterface.FirstViewPatched();
	}
	public static void FirstViewLogined() {
		mInterface.FirstViewLogined();
	}
	public static void PlayGamesLogin() {
		mInterface.PlayGamesLogin();
	}
	public static void PlayGamesLogout() {
		mInterface.PlayGamesLogout();
	}
	public static boolean IsPlayGamesLogined() {
		return mInterface.IsPlayGamesLogined();
	}
	public static void FBLogin() {
		mInterface.FBLogin();
	}
	public static void FBLogout() {
		mInterface.FBLogout();
	}
	public static void SendFBInvite(String title, String message) {
		mInterface.SendFBInvite(title, message);
	}
	public static boolean IsFBLogined() {
		return mInterface.IsFBLogined();
	}
	public static void FBShare(int type, String subject, String title, String descript, String imageurl) {
		mInterface.FBShare(type, subject, title, descript, imageurl);
	}
	/**
	 * The second PlayVideo overload adds a rectangle (x, y, w, h). The path, type, loop flag,
	 * extra and position are forwarded the same way in both.
	 */
	public static void PlayVideo(String path, int type, boolean loop, String extra, int position) {
		mInterface.PlayVideo(path, type, loop, extra, position);
	}
	public static void PlayVideo(String path, int type, boolean loop, int x, int y, int w, int h, String extra, int position) {
		mInterface.PlayVideo(path, type, loop, x, y, w, h, extra, position);
	}
	public static void StopVideo() {
		mInterface.StopVideo();
	}
	public static void SetPatchProgress(int progress) {
		mInterface.SetPatchProgress(progress);
	}
	public static void TwitterShare(int id, String subject, String descript, String url) {
		mInterface.TwitterShare(id, subject, descript, url);
	}
	public static void LineShare(int id, String subject, String descript) {
		mInterface.LineShare(id, subject, descript);
	}
	public static void SocialShare(String type, String subject, String descript) {
		mInterface.SocialShare(type, subject, descript);
	}
	/**
	 * Returns the implementation's byte array unchanged. Any waiting or error handling is done by
	 * the implementation.
	 */
	public static byte[] HttpsDownload(String url) {
		return mInterface.HttpsDownload(url);
	}
	public static void PermissionStartup() {
		mInterface.PermissionStartup();
	}
	public static void PermissionRequest(String request) {
		mInterface.PermissionRequest(request);
	}
	public static void ShowAIHelp() {
		mInterface.ShowAIHelp();
	}
	public static void SetNetworkCheckHostAddress(String address) {
		mInterface.SetNetworkCheckHostAddress(address);
	}
	public static String SaveLog(String postdata, String url) {
		return mInterface.SaveLog(postdata, url);
	}
	public static void SetUploadLogPath(String path) {
		mInterface.SetUploadLogPath(path);
	}
	/**
	 * The buffer and its size are forwarded as a pair, the same way as Storage_UploadData. Cloud
	 * storage results come back through onStorageCloudCB.
	 */
	public static void savePictureToAlbum(byte[] data, int size) {
		mInterface.savePictureToAlbum(data, size);
	}
	public static void Storage_UploadData(byte[] data, int size, String filename) {
		mInterface.Storage_UploadData(data, size, filename);
	}
	public static void Storage_DownloadData(String filename) {
		mInterface.Storage_DownloadData(filename);
	}
	public static void Storage_Delete(String filename) {
		mInterface.Storage_Delete(filename);
	}
	public static void Storage_DownloadUrl(String filename, int time) {
		mInterface.Storage_DownloadUrl(filename, time);
	}
	public static void SetCrashCustomLog(String key, String value) {
		mInterface.SetCrashCustomLog(key, value);
	}
	public static void NativeCrash(String key) {
		mInterface.NativeCrash(key);
	}
	public static void ANR_Test() {
		mInterface.ANR_Test();
	}
	public static void Performance_TraceStart(String strivedname, String attribname) {
		mInterface.Performance_TraceStart(strivedname, attribname);
	}
	public static void PerformanceTraceMetric(String strivedname, String attribname, int metricvalue) {
		mInterface.PerformanceTraceMetric(strivedname, attribname, metricvalue);
	}
	public static void Performance_TraceStop(String strivedname) {
		mInterface.Performance_TraceStop(strivedname);
	}
	public static void Analytics_SetUserPropety(String proname, String value) {
		mInterface.Analytics_SetUserPropety(proname, value);
	}

	public static void WalletConnect(String connect, String address) {
		mInterface.WalletConnect(connect, address);
	}
	/**
	 * All seven transfer arguments are strings and are passed through unchanged, amount and gas
	 * values included.
	 */
	public static void WalletTransfer(String cointype, String from, String to, String sexint, String amount, String sgas, String data) {
		mInterface.WalletTransfer(cointype, from, to, sexint, amount, sgas, data);
	}

	public static void Wemix_Init(String typename) {
		mInterface.Wemix_Init(typename);
	}
	/**
	 * This Wemix_Init overload also hands the implementation a WemixSDK callback, while the
	 * one-argument form passes only the type name.
	 */
	public static void Wemix_Init(String typename, WemixSDK.IWemixSDKCallBack call) {
		mInterface.Wemix_Init(typename, call);
	}
	public static void Wemix_Login() {
		mInterface.Wemix_Login();
	}
	public static void Wemix_Balance(String tokenaddress, String address, String network) {
		mInterface.Wemix_Balance(tokenaddress, address, network);
	}
	public static void Wemix_SignTx(String from, String to, String value, String byte32, String jsonrpc, String id) {
		mInterface.Wemix_SignTx(from, to, value, byte32, jsonrpc, id);
	}
	public static void Wemix_QueryNFTs(String address, String appid, String jsonrpc) {
		mInterface.Wemix_QueryNFTs(address, appid, jsonrpc);
	}

	public static void XSolla_Init(int projectid, String userid, String country) {
		mInterface.XSolla_Init(projectid, userid, country);
	}
	/**
	 * This overload additionally passes an XSollaSDK callback, and the other arguments match the
	 * three-argument form.
	 */
	public static void XSolla_Init(int projectid, String userid, String country, XSollaSDK.IXSollaSDKCallBack call) {
		mInterface.XSolla_Init(projectid, userid, country, call);
	}
	public static void XSolla_Payment(boolean testmode, String dialog) {
		mInterface.XSolla_Payment(testmode, dialog);
	}
	public static void XSolla_StorePayment(boolean testmode, String dialog, String sku) {
		mInterface.XSolla_StorePayment(testmode, dialog, sku);
	}

	public static  String GetQueryData(int type, String key) {
		return mInterface.GetQueryData(type, key);
	}

	/**
	 * The four printGameEventLog overloads differ only in their parameter lists, and each maps
	 * one-to-one to the implementation.
	 */
	public static void printGameEventLog(int msgid, String category) {
		mInterface.printGameEventLog(msgid, category);
	}

	public static void printGameEventLog(int msgid, String category, String data) {
		mInterface.printGameEventLog(msgid, category, data);
	}

	public static void printGameEventLog(String category, String data) {
		mInterface.printGameEventLog(category, data);
	}

	public static void printGameEventLog(String category, String logtype, String data) {
		mInterface.printGameEventLog(category, logtype, data);
	}

	/**
	 * The enable flag is an int and is passed through unchanged.
	 */
	public static void EventLog_SetEnable(int enable) {
		mInterface.EventLog_SetEnable(enable);
	}

	public static void EventLog_TapToStart() {
		mInterface.EventLog_TapToStart();
	}

	public static void EventLog_ShowAnnounce() {
		mInterface.EventLog_ShowAnnounce();
	}

	public static void EventLog_ShowServerList() {
		mInterface.EventLog_ShowServerList();
	}

	public static void EventLog_SelectServer() {
		mInterface.EventLog_SelectServer();
	}

	public static void EventLog_ClickEnterWorld(String worldid) {
		mInterface.EventLog_ClickEnterWorld(worldid);
	}

	public static void EventLog_GetCharacterList() {
		mInterface.EventLog_GetCharacterList();
	}

	public static void EventLog_ClickCreateCharacter() {
		mInterface.EventLog_ClickCreateCharacter();
	}

	public static void EventLog_CreateCharacterSucceed(String name, String charactername) {
		mInterface.EventLog_CreateCharacterSucceed(name, charactername);
	}

	public static void EventLog_EnterMainScene() {
		mInterface.EventLog_EnterMainScene();
	}

	public static void EventLog_xlTutorial_begin(String tavalue) {
		mInterface.EventLog_xlTutorial_begin(tavalue);
	}

	public static void EventLog_xlTutorial_complete(String tavalue) {
		mInterface.EventLog_xlTutorial_complete(tavalue);
	}

	public static void EventLog_levelup(int level) {
		mInterface.EventLog_levelup(level);
	}

	public static void EventLog_SpentCredits(int credittype, String itemname, String attribute) {
		mInterface.EventLog_SpentCredits(credittype, itemname, attribute);
	}

	public static void EventLog_purchase_showlist(String attribute) {
		mInterface.EventLog_purchase_showlist(attribute);
	}

	public static void EventLog_purchase_checkout(float price, String itemid, String attribute) {
		mInterface.EventLog_purchase_checkout(price, itemid, attribute);
	}

	public static void EventLog_purchase_complete(float price, String itemid, String attribute) {
		mInterface.EventLog_purchase_complete(price, itemid, attribute);
	}

	public static void EventLog_patch_start(String attribute) {
		mInterface.EventLog_patch_start(attribute);
	}

	public static void EventLog_patch_error(String attribute, String id, String param) {
		mInterface.EventLog_patch_error(attribute, id, param);
	}

	public static void EventLog_patch_end(String attribute, String id, String param) {
		mInterface.EventLog_patch_end(attribute, id, param);
	}

	/**
	 * Makes two calls on the implementation. It first gets the age list from getAgeList, then
	 * passes that list together with the caller's four strings to OnShowAgeView.
	 */
	public static void OnShowAgeView(String gameid, String authkey, String url, String title) {
		mInterface.OnShowAgeView(mInterface.getAgeList(), gameid, authkey, url, title);
	}

	public static String GetIAPStoreList() {
		return mInterface.GetIAPStoreList();
	}

	/**
	 * The boolean result comes straight from the implementation's order start.
	 */
	public static boolean IAP_OrderStart(String sid, String productId, int stype) {
		return mInterface.IAP_OrderStart(sid, productId, stype);
	}

	public static void IAP_OrderFinish(String orderid, String data) {
		mInterface.IAP_OrderFinish(orderid, data);
	}

	public static void IAP_OrderRetry() {
		mInterface.IAP_OrderRetry();
	}

	public static String IAP_GetSubscribe() {
		return mInterface.IAP_GetSubscribe();
	}

	public static String IAP_GetSubscribeReceipt() {
		return mInterface.IAP_GetSubscribeReceipt();
	}

	/**
	 * The web order calls mirror the IAP ones: start returns the implementation's boolean, while
	 * finish, retry and verify return nothing.
	 */
	public static boolean Web_OrderStart(String productId, String productcode, String accountid) {
		return mInterface.Web_OrderStart(productId, productcode, accountid);
	}

	public static void Web_OrderFinish(String orderid, String data) {
		mInterface.Web_OrderFinish(orderid, data);
	}

	public static void Web_OrderRetry() {
		mInterface.Web_OrderRetry();
	}

	public static void Web_OrderVerify() {
		mInterface.Web_OrderVerify();
	}

	/**
	 * The loading progress calls only forward the message or colour string, and no state is kept
	 * here.
	 */
	public static void ShowLoadingProgress(String message) {
		mInterface.ShowLoadingProgress(message);
	}

	public static void HideLoadingProgress() {
		mInterface.HideLoadingProgress();
	}

	public static void SetLoadingProgressMsg(String message) {
		mInterface.SetLoadingProgressMsg(message);
	}

	public static void SetLoadingProgressMsgColor(String color) {
		mInterface.SetLoadingProgressMsgColor(color);
	}

	public static void SetLoadingProgressBarColor(String color) {
		mInterface.SetLoadingProgressBarColor(color);
	}

	/**
	 * Asset pack paths and download info are returned exactly as the implementation reports them.
	 * GetAssetPackDownloadInfo selects an entry by the caller's index.
	 */
	public static String GetAssetPackPath(String name) {
		return mInterface.GetAssetPackPath(name);
	}

	public static void RemoveAssetPack(String name) {
		mInterface.RemoveAssetPack(name);
	}

	public static String GetAssetPackDownloadInfo(int index) {
		return mInterface.GetAssetPackDownloadInfo(index);
	}

	public static void DownloadAssetPack(String name) {
		mInterface.DownloadAssetPack(name);
	}

	public static void CopyInstallTimePackToSDCard(String name) {
		mInterface.CopyInstallTimePackToSDCard(name);
	}

	/**
	 * These lowercase event-call names are public and are not referenced inside this class.
	 */
	public static final String EVENTCALL_LOGIN_CANCEL = "login_cancel";
	public static final String EVENTCALL_LOGOUT_FINISH = "logout_finish";
	public static final String EVENTCALL_TWITTER_SHARE_SUCC = "twitter_share_succ";
	public static final String EVENTCALL_FIRSTVIEW_FINISH = "firstview_finish";
	public static final String EVENTCALL_SOCIAL_SHARE = "social_share";
	public static final String EVENTCALL_IAP_PAY_CHECK_RESULT = "iap_pay_check_result";
	public static final String EVENTCALL_AGEVIEW_GETQUOTA = "ageview_getquota";
	public static final String EVENTCALL_XPAY_GAEVENT = "xpay_ga_event";
	public static final String EVENTCALL_LANG_TRANSLATE = "lang_translate";
	public static final String EVENTCALL_WEBPAY_CHECK_RECEIPT = "webpay_check_receipt";
	public static final String EVENTCALL_WEBPAY_SUCCESS = "webpay_success";
	public static final String EVENTCALL_WEBPAY_FAIL = "webpay_fail";
	
	/**
	 * These redirect target strings are also public and unused within this class.
	 */
	public static final String METHOD_REDIR_TARGET_FB ="fb";
	public static final String METHOD_REDIR_TARGET_TWITTER ="twitter";
	public static final String METHOD_REDIR_TARGET_CS ="cs";
	public static final String METHOD_REDIR_TARGET_PRIZE="prize";
	public static final String METHOD_REDIR_TARGET_PAYRULE="payrule";
	public static final String METHOD_REDIR_TARGET_PAYMENT="payment";
	public static final String METHOD_REDIR_TARGET_LOGIN_TWITTER="login_twitter";
	public static final String METHOD_REDIR_TARGET_LOGIN_APPLE="login_apple_1";
	public static final String METHOD_REDIR_TARGET_WEB="web";
	public static final String METHOD_REDIR_TARGET_AGREEMENT="agreement";
	public static final String METHOD_REDIR_TARGET_LICENSE="license";
	public static final String METHOD_REDIR_TARGET_LOBI="lobi";
	public static final String METHOD_REDIR_TARGET_XPAY="xpay";
	public static final String METHOD_REDIR_TARGET_REPORT="report";
	public static final String METHOD_REDIR_TARGET_NEWS="news";
	public static final String METHOD_REDIR_TARGET_REMOVAL="req_removal";
}
