/*
 * Bridges a game runtime to Firebase through static methods. Init stores the activity and the
 * Firebase service handles, and most other calls return early until it has run. Analytics,
 * Crashlytics and performance-trace calls pass straight to the Firebase SDKs. Push methods fetch
 * or delete the messaging token, keep it in default shared preferences and hand it to JXLSDKMgr.
 * Auth and Realtime Database calls finish asynchronously and report back as JSON strings through
 * JXLSDKMgr.OtherEventsCB, while Cloud Storage calls report through OnStorageCloudListener.
 * Database and storage paths sit under users/ plus the id GetUserID returns, so those calls need a
 * logged-in user.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.xl.sdk.XlUtil;
import com.xl.sdk.kotlinUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Nearly all state lives in static fields, so every caller shares one activity, one auth session
 * and one trace table. The only instance members are m_FirebaseRemoteConfig and the two
 * event-listener methods, and those methods write a static field, so setting the listener through
 * any instance replaces it for all.
 */
public class Firebase {
	private static final String TAG = "Firebase";
	/**
	 * Set by Init and null before it. setConsent checks this field directly, while most other
	 * analytics helpers rely on the m_AC check, since Init assigns both.
	 */
	private static FirebaseAnalytics m_FirebaseAnalytics;
	/**
	 * Starts true but Init overwrites it from manifest meta-data. Every Crashlytics helper below
	 * does nothing while it is false.
	 */
	private static boolean m_bCrashEnable = true;
	/**
	 * Event name passed to JXLSDKMgr.OtherEventsCB with every sign-in, link and sign-out result.
	 */
	static final String AUTH_SIGNIN_EVENT = "firebase_signin";
	/**
	 * Event name used with OtherEventsCB for every database result built by dataBaseResult.
	 */
	static final String DATABASE_EVENT = "firebase_database";
	/**
	 * RemoteConfigFetch collects Remote Config keys with this prefix into one JSON object of
	 * string values.
	 */
	static final String REMOTE_CONFIG_KEY = "remote_";
	/**
	 * RemoteConfigFetch reads keys with this prefix as booleans and logs each true one as an
	 * analytics event named after the key.
	 */
	static final String REMOTE_CONFIG_PREDICT_KEY = "prediction_";

	/**
	 * Instance field, evaluated when an instance is built; RemoteConfigFetch calls
	 * FirebaseRemoteConfig.getInstance() itself and does not read it.
	 */
	final FirebaseRemoteConfig m_FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
	/**
	 * Serves as the context for preferences, resources and notifications, and as the scope for
	 * auth and remote-config callbacks. A null value means Init has not run.
	 */
	private static Activity m_AC;
	private static FirebaseAuth m_Auth;
	private static FirebaseDatabase m_Database;
	/**
	 * A non-null value marks a live database listener. register sets it together with
	 * m_DatabaseRefUser, and unregister clears both together.
	 */
	private static ValueEventListener m_DatabaseValueEventListenerUser;
	/**
	 * The exact node the listener was attached to, kept so removal still targets it if GetUserID
	 * changes later.
	 */
	private static DatabaseReference m_DatabaseRefUser;
	private static FirebaseStorage m_Storage;
	/**
	 * Preference key for the messaging token. An empty stored value is how IsPushEnable reads push
	 * as off.
	 */
	private static final String STORE_TOKEN_KEY = "fcm_token";
	/**
	 * Init creates a channel with this id on Android 8 and later, and sendNotification builds
	 * against it.
	 */
	private static String m_ChannelId = "fcm_default_channel";

	/**
	 * Only one storage listener is held; each set call replaces the previous one.
	 */
	static OnStorageCloudListener m_OnStorageCloudListener;
	public interface OnStorageCloudListener {
		/**
		 * _what is the operation code (upload, download or delete) and _arg1 is 1 for success or 0
		 * for failure. _kData holds the downloaded file on a successful download and message text
		 * otherwise. _iSize is the byte count only for a successful download and 0 in every other
		 * call.
		 */
		public void onStorageCloudCall(int _what, int _arg1, byte[] _kData, int _iSize);
	}
	/**
	 * Upload and success share the value 1, as do other pairs below; the argument position tells
	 * them apart.
	 */
	public final static int XL_STORAGE_UPLOAD = 1;
	public final static int XL_STORAGE_DOWNLOAD = 2;
	public final static int XL_STORAGE_DELETE = 3;
	public final static int XL_STORAGE_SUCCESS = 1;
	public final static int XL_STORAGE_FAIL = 0;
	public static void setOnStorageCloudListener( OnStorageCloudListener _listener ){
		m_OnStorageCloudListener = _listener;
	}
	/**
	 * Without a registered listener the result is dropped.
	 */
	static void notifyOnStorageCloudListener(int _what, int _arg1, byte[] _kData, int _iSize ) {
		if( m_OnStorageCloudListener != null ) {
			m_OnStorageCloudListener.onStorageCloudCall(_what, _arg1, _kData, _iSize);
		}
	}

	public interface OnEventListener {
		public abstract void onEventCall(String _kMode, Object... _kArgs);
	}
	static OnEventListener m_OnEventListener;
	public void setOnEventListener( OnEventListener _listener ){ m_OnEventListener = _listener; }
	/**
	 * Forwards the mode and varargs unchanged, and does nothing when no listener is set.
	 */
	public void notifyOnEventListener(String _kMode,Object... _kArgs) {
		if( m_OnEventListener != null ) {
			m_OnEventListener.onEventCall(_kMode, _kArgs);
		}
	}

	/**
	 * Database and storage paths are built from this id, and an empty id makes those path helpers
	 * return null.
	 */
	public static String GetUserID( ) {
		return JXLSDKMgr.GetUserID( );
	}

	/**
	 * Order matters: initializeApp comes before any getInstance call, and m_AC and
	 * m_FirebaseAnalytics are both set before AnalyticsCollectionEnabled, which returns early
	 * without m_AC and dereferences the analytics handle.
	 */
	public static void Init(Activity _AC, String sdk_version) {
		Log.i(TAG,"FirebaseApp Init");
		FirebaseApp.initializeApp(_AC);
		m_AC = _AC;

		m_FirebaseAnalytics = FirebaseAnalytics.getInstance(m_AC);
		m_FirebaseAnalytics.setSessionTimeoutDuration(300000); //300 sec = 5min;
		AnalyticsCollectionEnabled();
		// Only the resource value 2 skips the fetch; any other value goes on to fetch.
		if( XlUtil.GetIntResourceByName(m_AC,"xlgoogle_firebase_disable") == 2 )
		{
			Log.i(TAG,"Google firebase RemoteConfigFetch disable");
		}
		else
		{
			RemoteConfigFetch();
		}

		// When the meta-data flag reads false, the Crashlytics keys below are not set and later
		// crash helpers stay inactive.
		m_bCrashEnable = XlUtil.getBooleanMetaData(_AC,"firebase_crashlytics_collection_enabled");
		Log.i(TAG,"firebase_crashlytics_collection_enabled: " + m_bCrashEnable);
		if ( m_bCrashEnable ){
			// The account id here is whatever GetUserID holds at start-up. SetGameStartCrashLog
			// and SetUserID overwrite it once the player logs in.
			FirebaseCrashlytics.getInstance().setUserId(GetUserID());
			FirebaseCrashlytics.getInstance().setCustomKey("AccountID", GetUserID());
			FirebaseCrashlytics.getInstance().setCustomKey("DeviceID", XlUtil.getDeviceID(m_AC));
			FirebaseCrashlytics.getInstance().setCustomKey("sdk_version",sdk_version);
		}else{
			Log.i(TAG,"Crashlytics Initialed Failed");
		}

		// Since Android 8 notification channel
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On Android 8 and later, a notification posted to a channel id that was never created
			// is not shown, so sendNotification depends on this step.
			NotificationChannel channel = new NotificationChannel(m_ChannelId, "FCM Notification",
					NotificationManager.IMPORTANCE_HIGH);
			channel.setDescription("FCM");
			NotificationManager manager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(channel);
		}
		// These handles are null until this point. The auth methods use m_Auth without a null
		// check and rely on the m_AC guard, which Init sets first.
		m_Auth = FirebaseAuth.getInstance();
		m_Storage = FirebaseStorage.getInstance();
		m_Database = FirebaseDatabase.getInstance();

		// This check runs on every Init, so the consent web view keeps opening for EU users until
		// GetEUConsentMode returns a non-empty value.
		if( XlUtil.isEU() && JXLSDKMgr.GetEUConsentMode().isEmpty() )
			JXLSDKMgr.OpenWebView( "eucmp" ,"");
	}
	/**
	 * The string is read as a decimal bitmask: bit 1 is analytics storage, 2 is ad storage, 4 is
	 * ad user data and 8 is ad personalization. For example "5" grants analytics storage and ad
	 * user data and denies the other two. Text that fails to parse counts as 0, which denies all
	 * four.
	 */
	public static void setConsent(String _kjson) {
		if( m_FirebaseAnalytics == null )
		{
			Log.i(TAG,"Firebase not Init.");
			return;
		}
		int iConsent = 0;
		try
		{
			iConsent = Integer.parseInt(_kjson);
		}
		catch(NumberFormatException e)
		{
				e.printStackTrace();
		}
		// All four consent types are written on every call, so a type not granted here is set to
		// denied rather than left as it was.
		Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentSettings = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
		consentSettings.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, ((iConsent & 1) != 0) ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
		consentSettings.put(FirebaseAnalytics.ConsentType.AD_STORAGE,    ((iConsent & 2) != 0) ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
		consentSettings.put(FirebaseAnalytics.ConsentType.AD_USER_DATA,  ((iConsent & 4) != 0) ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
		consentSettings.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, ((iConsent & 8) != 0)?FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
		m_FirebaseAnalytics.setConsent(consentSettings);
		Log.i(TAG,String.format("setConsent %d ANALYTICS_STORAGE:%b AD_STORAGE:%b AD_USER_DATA:%b AD_PERSONALIZATION:%b",
				iConsent,
				(iConsent&1)!=0,
				(iConsent&2)!=0,
				(iConsent&4)!=0,
				(iConsent&8)!=0 ));

		// The raw string is saved, not the parsed number, so unparsable text is stored as given.
		// When analytics is not initialised the method returns before this point and nothing is
		// saved.
		JXLSDKMgr.SaveEUConsentMode(_kjson);
	}
	/**
	 * Fetch runs first and activation only after it succeeds, so values read below are the newly
	 * fetched ones. Passing 0 as the cache age asks for fresh values on every call. The fetch
	 * listener is scoped to m_AC, while the inner activate listener is not scoped.
	 */
	static void RemoteConfigFetch() {
		try {
			FirebaseRemoteConfig.getInstance().fetch(0).addOnCompleteListener(m_AC, new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						Log.i(TAG,"Remote Config Fetch Succeeded");
						FirebaseRemoteConfig.getInstance().activate()
								.addOnCompleteListener(new OnCompleteListener<Boolean>() {
									@Override
									public void onComplete(@NonNull Task<Boolean> task) {
										if (task.isSuccessful()) {
											Log.i(TAG, "FirebaseRemoteConfig activate");

											// Each prediction key is read as a boolean, and only
											// keys whose value is true produce an event, with no
											// parameters.
											Set<String> kPreKeys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_PREDICT_KEY);
											Log.i(TAG, "Get prediction Keys:" + kPreKeys.size());
											for( String key :kPreKeys) {
												boolean bVal = FirebaseRemoteConfig.getInstance().getBoolean(key);
												Log.i(TAG,String.format("Firebase prediction key: %s value: %s",key,Boolean.toString(bVal)));

												//If key Enable then Push event.
												if( bVal )
													m_FirebaseAnalytics.logEvent(key, null);
											}
											Set<String> kConfigKeys = FirebaseRemoteConfig.getInstance().getKeysByPrefix(REMOTE_CONFIG_KEY);
											Log.i(TAG,"Get remote Keys:" + kConfigKeys.size());
											// With no remote_ keys, SetRemotoConfigData is not
											// called at all.
											if( kConfigKeys.size() > 0 ) {
												JSONObject jsonObject = new JSONObject();
												// An exception while filling the object ends the
												// loop, and the object built so far is still passed
												// on below.
												try {
													for( String key :kConfigKeys) {
														String skey = (String)key;
														String sval = FirebaseRemoteConfig.getInstance().getString(skey);
														Log.i(TAG,String.format("Firebase remote key: %s value: %s",skey,sval));

														jsonObject.put(skey,sval);
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
												JXLSDKMgr.SetRemotoConfigData( jsonObject );
											}
										} else {
											Log.i("TAG", "FirebaseRemoteConfig activate error:" + task.getException());
										}
									}
								});
					}
					else
					{
						Log.i(TAG,"Remote Config Fetch Failed");
					}
				}
			});
		} catch ( Exception e) {
			Log.i(TAG,"Remote Config Fetch Exception: " + e.toString());
		}
	}
	/**
	 * Throws every time. Unless a caller catches it, the unchecked exception ends the app's
	 * process on the calling thread.
	 */
	public static void forceJavaCrash() {
		throw new RuntimeException("This is a crash");
	}
	/**
	 * Sets AccountID again, overwriting the value Init wrote, and adds server and character keys.
	 * It does nothing before Init or while Crashlytics is disabled.
	 */
	public static void SetGameStartCrashLog(String _kAcoountID,String _kServerID,String _kCharacterID ) {
		if (m_AC == null ) return;
		if( m_bCrashEnable ) {
			FirebaseCrashlytics.getInstance().setUserId( _kAcoountID );
			FirebaseCrashlytics.getInstance().setCustomKey("AccountID", _kAcoountID);
			FirebaseCrashlytics.getInstance().setCustomKey("ServerID", _kServerID);
			FirebaseCrashlytics.getInstance().setCustomKey("CharacterID", _kCharacterID);
			Log.i(TAG,String.format("SetGameStartCrashLog AccountID: %s ServerID: %s CharacterID: %s", _kAcoountID,_kServerID,_kCharacterID) );
		}
	}
	/**
	 * Sets one free-form custom key; inactive before Init or when crash collection is off.
	 */
	public static void SetCrashLog(String _kKey,String _kValue )
	{
			if (m_AC == null ) return;
			if( m_bCrashEnable )
					FirebaseCrashlytics.getInstance().setCustomKey( _kKey,_kValue );
	}
	public static StackTraceElement[] parseStackTraceString(String stackTraceString) {
		List<StackTraceElement> stackTraceElements = new ArrayList<>();
		stackTraceElements.add( new StackTraceElement(stackTraceString,"","",0) );

		return stackTraceElements.toArray(new StackTraceElement[0]);
	}
	/**
	 * Expects exactly three entries: [0] is the name and only logged, [1] becomes the throwable's
	 * message, and [2] becomes its one-frame stack. A list of any other length is logged by size
	 * and otherwise ignored.
	 */
	public static void recordException(String[] _list) {
		Log.i(TAG,"recordException list: " + _list.length );
		if( m_AC == null ) return;
		if( m_bCrashEnable )
		{
			if( _list.length == 3 ) {
				Log.i(TAG,String.format("Exception name: %s\nreason: %s\nstacktrace: %s\n",_list[0],_list[1],_list[2]));
				try {
					Throwable e =  new Throwable(_list[1]);
					e.setStackTrace(parseStackTraceString(_list[2]));
					// Prints the rebuilt throwable to logcat before handing it to Crashlytics.
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException( e );
				}catch (Exception e ){
					Log.i(TAG,"recordException error: " + e);
				}
			}
		}
	}
	/**
	 * Throwable overload: reports the exception as given, with its real stack, when initialised
	 * and enabled.
	 */
	public static void recordException(Throwable _Exception) {
		if( m_AC == null ) return;
		if( m_bCrashEnable ) {
			Log.i(TAG,"recordException " + _Exception.toString());
			_Exception.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(_Exception);
		}
	}
	/**
	 * Uses the activity as the context, so before Init this overload saves nothing.
	 */
	public static void saveTokenToPrefs(String _token) {
		saveTokenToPrefs(m_AC, _token);
	}
	/** The messaging service passes itself: FCM may hand it a new token while no game activity runs. */
	public static void saveTokenToPrefs(Context _context, String _token) {
		// Writes to the package's default preferences file, so a token saved through the service
		// context is the one getTokenFromPrefs later reads through the activity.
		if( _context == null ) return;
		// Access Shared Preferences
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(STORE_TOKEN_KEY, _token);
		// apply writes to disk in the background but updates the in-memory value at once, so an
		// immediate getTokenFromPrefs already sees the new token.
		editor.apply();
		Log.i(TAG,"save fcm token: " + _token);
	}
	/**
	 * Returns an empty string before Init and when no token has been saved, and IsPushEnable
	 * treats both cases as push off.
	 */
	public static String getTokenFromPrefs() {
		if( m_AC == null ) return "";
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(m_AC);
		return preferences.getString(STORE_TOKEN_KEY,"");
	}

	/**
	 * Formats the current date in the default locale and time zone, with the parentheses as part
	 * of the result.
	 */
	private static String getDate()
	{
		Date currentTime = Calendar.getInstance().getTime();
		SimpleDateFormat df = new SimpleDateFormat("(yyyy.MM.dd)");
		return df.format(currentTime);
	}

	/**
	 * Asks kotlinUtil to check notification permission, then fetches the token asynchronously. If
	 * the fetch fails nothing is saved, so IsPushEnable keeps its previous answer.
	 */
	public static void EnablePush() {
		if( m_AC == null ) return;
		Log.i(TAG,"EnablePush");
		kotlinUtil.Companion.checkPushNotificationPermission( m_AC );

		// Fetch FCM registration token
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(new OnCompleteListener<String>() {
					@Override
					public void onComplete(@NonNull Task<String> task) {
						if (!task.isSuccessful()) {
							Log.i(TAG,"Fetching FCM registration token failed", task.getException());
							return;
						}

						// Get new FCM registration token
						String sToken = task.getResult();
						Log.i(TAG, "EnablePush FCM getToken: " + sToken);

						// The token must be saved before the next calls: the AppsFlyer update and
						// sendPushTokenToXLSDKUrl read it back from preferences rather than using
						// sToken.
						saveTokenToPrefs(sToken);

						AIHelp.setPushToken( sToken ); // AI help push token;

						//appsflyers push Token(FCM token)
						AppsFlyerLib.getInstance().updateServerUninstallToken(m_AC, getTokenFromPrefs());

						//send Token to XLSDK.
						sendPushTokenToXLSDKUrl(GetUserID());
					}
				});
	}
	/**
	 * On a new thread, deleteToken starts the asynchronous deletion without waiting for its
	 * result. The stored token is cleared right away, so the following send passes an empty token
	 * to JXLSDKMgr.
	 */
	public static void DisablePush() {
		if( m_AC == null ) return;
		Log.i(TAG,"DisablePush");
		new		Thread(new Runnable() {
			@Override
			public void run() {
				FirebaseMessaging.getInstance().deleteToken();
				saveTokenToPrefs("");

				sendPushTokenToXLSDKUrl(GetUserID());
			}
		}).start();
}
	/**
	 * Reflects only the stored token, set by a successful EnablePush and cleared by DisablePush,
	 * and says nothing about the system notification permission.
	 */
	public static boolean IsPushEnable() {
		return !getTokenFromPrefs().isEmpty();
	}

	/**
	 * The token sent is the one read from preferences; the userID argument is not part of what is
	 * passed on.
	 */
	public static void sendPushTokenToXLSDKUrl(String userID) {
		if( m_AC == null ) return;
		JXLSDKMgr.sendPushTokenToXLSDKUrl( getTokenFromPrefs() );
	}

	/**
	 * Passes the activity, id and message to kotlinUtil's permission-check-and-show routine.
	 */
	public static void showNotification(int notificationID,RemoteMessage _remoteMessage) {
		if( m_AC == null ) return;
		kotlinUtil.Companion.checkPushNotificationPermissionAndShow( m_AC, notificationID,_remoteMessage );
	}
	/**
	 * Builds and posts a notification from the message's notification payload. A missing title or
	 * body becomes an empty string, so a data-only message shows a blank notification.
	 */
	public static void sendNotification(int notificationID, RemoteMessage _remoteMessage) {
		if( m_AC == null ) return;
		Log.i(TAG,"sendNotification! getTitle: " + (_remoteMessage.getNotification() != null ? _remoteMessage.getNotification().getTitle() : null));

		NotificationCompat.Builder builder = new NotificationCompat.Builder(m_AC, m_ChannelId);
		builder.setPriority(NotificationCompat.PRIORITY_HIGH);
		// Tapping reuses the activity's current intent. The notification id is also the
		// PendingIntent request code, so each id keeps its own intent, and FLAG_CANCEL_CURRENT
		// replaces any earlier intent with the same id.
		Intent intent = m_AC.getIntent();
		// FLAG_IMMUTABLE is added from Android 8 onward. Newer Android versions require an
		// explicit mutability flag on PendingIntents.
		int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;
		PendingIntent pendingIntent = PendingIntent.getActivity(m_AC.getApplicationContext(), notificationID, intent, flag );

		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		String title = "";
		String message = "";
		if( _remoteMessage.getNotification() != null && _remoteMessage.getNotification().getTitle() != null ) title = _remoteMessage.getNotification().getTitle();
		if( _remoteMessage.getNotification() != null && _remoteMessage.getNotification().getBody() != null ) message = _remoteMessage.getNotification().getBody();

		// Looks up ic_launcher first and falls back to app_icon. When decoding yields no bitmap,
		// the large icon is simply left unset.
		int iResId = m_AC.getResources().getIdentifier("ic_launcher", "mipmap", m_AC.getPackageName());
		if( iResId == 0 ) iResId = m_AC.getResources().getIdentifier("app_icon", "mipmap", m_AC.getPackageName());
		Bitmap bitmap = BitmapFactory.decodeResource(m_AC.getResources(), iResId);
		if( bitmap != null ) {
			builder.setLargeIcon(bitmap);
		}
		iResId = m_AC.getResources().getIdentifier("ic_push_small", "drawable", m_AC.getPackageName());
		builder.setSmallIcon(iResId);
		// The optional string resource holds a color such as "#FF8800". Text Color.parseColor
		// rejects throws, is swallowed below, and leaves the accent color unset.
		iResId = m_AC.getResources().getIdentifier("xlpush_small_icon_color", "string", m_AC.getPackageName());
		if( iResId != 0 ) {
			String kColor = m_AC.getResources().getString(iResId);
			try {
				builder.setColor(Color.parseColor(kColor));
			}catch ( Exception e)
			{
			}
		}
		builder.setDefaults(7);
		builder.setTicker(title);
		builder.setContentTitle(title);
		builder.setContentText(message);
		// Shows the id as text, so id 12 displays "12".
		builder.setContentInfo("" + notificationID );

		builder.setAutoCancel(true);
		builder.setSound(soundUri);
		builder.setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting with an id already on screen replaces that notification instead of adding a
		// second one.
		manager.notify(notificationID, builder.build());
		Log.i(TAG,"sendNotification! Build.VERSION:" + Build.VERSION.SDK_INT);
	}

	/**
	 * Removes the notification posted under the same id by sendNotification. Unlike the other
	 * helpers, it has no guard for a missing activity.
	 */
	public static void CancelNotification( int notificationID ) {
		NotificationManager manager = (NotificationManager) m_AC.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationID);
	}
	/**
	 * Analytics
	 */
	public static void AnalyticsCollectionEnabled() {
		// Init calls this after setting both m_AC and the analytics handle, so collection is
		// switched on at every start.
		if( m_AC == null ) return;
		m_FirebaseAnalytics.setAnalyticsCollectionEnabled(true);
	}
	public static void AnalyticsCollectionDisable() {
		if( m_AC == null ) return;
		m_FirebaseAnalytics.setAnalyticsCollectionEnabled(false);
	}
	/**
	 * Forwards the key and value unchanged to Firebase Analytics.
	 */
	public static void SetUserProperty(String Key, String Val ) {
		if( m_AC == null ) return;
		m_FirebaseAnalytics.setUserProperty(Key,Val);
	}

	/**
	 * Copies only String, Integer, Long, Float and Double values into the bundle; booleans, nested
	 * objects, arrays and JSON null are skipped silently. For example
	 * {"lv":3,"name":"a","ok":true} yields lv=3 and name="a". A null json logs no event at all.
	 */
	public static void FirebaseEvent(String _Event, JSONObject json ) {
		if( m_AC != null && json != null) {
			Bundle bundle = new Bundle();
			for (Iterator it = json.keys(); it.hasNext(); ) {
				try {
					// The try sits inside the loop, so one bad key is skipped and the rest are
					// still copied.
					String key = (String) it.next();
					Object valueObj = json.get(key);

					if( valueObj instanceof String )
						bundle.putString(key,(String)valueObj );
					else if( valueObj instanceof Integer )
						bundle.putInt(key,(Integer)valueObj );
					else if( valueObj instanceof Long )
						bundle.putLong(key,(Long)valueObj );
					else if( valueObj instanceof Float )
						bundle.putFloat(key,(Float)valueObj );
					else if( valueObj instanceof Double )
						bundle.putDouble(key,(Double)valueObj );
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// An event whose values were all skipped is logged with null parameters, not an empty
			// bundle.
			if( bundle.isEmpty() )
				m_FirebaseAnalytics.logEvent(_Event, null);
			else
				m_FirebaseAnalytics.logEvent(_Event, bundle);

			Log.i(TAG, String.format("FirebaseEvent: %s json: %s", _Event, bundle.toString()));
		}
	}
	public static void FirebaseEvent(int _EventNum, JSONObject json ) {
		// Builds the event name from the number, so 42 becomes "xga_42".
		FirebaseEvent( String.format("xga_%d",_EventNum),json);
	}

	/**
	 * Shared path for the fixed-name event helpers below. A null bundle logs the event with no
	 * parameters.
	 */
	public static void logEvent(String _Event, Bundle bundle ) {
		if( m_AC == null ) return;
		{
			m_FirebaseAnalytics.logEvent(_Event, bundle);
			if( bundle != null )
				Log.i(TAG, String.format("FirebaseEvent: %s parm: %s", _Event, bundle.toString()));
			else
				Log.i(TAG, String.format("FirebaseEvent: %s parm: null", _Event));
		}
	}
	public static void logEvent(int _EventNum, Bundle bundle ) {
		// Numbered variant with the same naming as FirebaseEvent: 7 becomes "xga_7".
		logEvent( String.format("xga_%d",_EventNum),bundle);
	}

	public static void EventPatchStart() {
		if( m_AC == null ) return;
		logEvent("patch_start", null);
	}
	public static void EventPatchEnd() {
		if( m_AC == null ) return;
		logEvent("patch_end", null);
	}

	public static void EventTouchStart() {
		if( m_AC == null ) return;
		logEvent("tap_to_start", null);
	}


	/**
	 * The registration type is sent as a string parameter under "RegType".
	 */
	public static void EventAccountMakeTry( String kRegType )
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString("RegType",kRegType);
		logEvent("account_make_try", param);
	}
	public static void EventAccountMakeOk( String kRegType ) {
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString("RegType",kRegType);
		logEvent("account_make_ok", param);
	}
	public static void EventCharacterMakeTry( )
	{
		if( m_AC == null ) return;
		logEvent("character_make_try", null);
	}
	public static void EventCharacterMakeOk( String _RaceID )
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString("RaceID",_RaceID);
		logEvent("character_make_ok", param);
	}
	/**
	 * Uses the standard level-up event name, with the level passed as a string under "level".
	 */
	public static void EventAchievedLevel( String _Level )
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString("level",_Level);
		logEvent(FirebaseAnalytics.Event.LEVEL_UP, param);
	}
	/**
	 * Uses the standard tutorial-begin event, with the tutorial id under "TutoID"; the completion
	 * helper below mirrors it.
	 */
	public static void EventBeginTutorial( String _TutoID )
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString("TutoID",_TutoID);
		logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, param);
	}
	public static void EventCompletedTutorial( String _TutoID )
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString("TutoID",_TutoID);
		logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, param);
	}
	public static void EventContentView( )
	{
		if( m_AC == null ) return;
		logEvent("content_view", null);
	}
	/**
	 * The float price widens to double when stored, so 0.99f is sent as 0.9900000095367432.
	 * Category "IAP" and quantity 1 are fixed.
	 */
	public static void EventInitiatedCheckOut( float _GoodsPrice, String _szGoodsID, String _currency )
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.ITEM_ID, _szGoodsID);
		param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "IAP");
		param.putString(FirebaseAnalytics.Param.CURRENCY, _currency );
		param.putDouble(FirebaseAnalytics.Param.PRICE, _GoodsPrice );
		param.putLong(FirebaseAnalytics.Param.QUANTITY, 1 );
		logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, param);
	}
	public static void EventPaymentInfo( )
	{
		if( m_AC == null ) return;
		logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null);
	}
	/**
	 * Same fields as the checkout event, except the amount goes under VALUE instead of PRICE and
	 * the event name is the standard purchase event.
	 */
	public static void EventPayment( float _GoodsPrice, String _szGoodsID, String _currency ) {
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.ITEM_ID, _szGoodsID);
		param.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "IAP");
		param.putString(FirebaseAnalytics.Param.CURRENCY, _currency );
		param.putDouble(FirebaseAnalytics.Param.VALUE, _GoodsPrice );
		param.putLong(FirebaseAnalytics.Param.QUANTITY, 1 );
		logEvent(FirebaseAnalytics.Event.PURCHASE, param);
	}
	/**
	 * The credit count is stored as a long under VALUE, beside the currency and item names.
	 */
	public static void EventSpendCredits(int _Credits,String _credits_name, String _item_name)
	{
		if( m_AC == null ) return;
		Bundle param = new Bundle();
		param.putString(FirebaseAnalytics.Param.ITEM_NAME, _item_name );
		param.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, _credits_name );
		param.putLong(FirebaseAnalytics.Param.VALUE, _Credits );
		logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, param);
	}
	/**
	 * Sets the id in Analytics and, when enabled, Crashlytics. It does not change GetUserID, so
	 * database and storage paths are unaffected.
	 */
	public static void SetUserID(String AccountID)
	{
		if( m_AC == null ) return;
		Log.i(TAG,"SetUserID: " + AccountID);
		if (m_FirebaseAnalytics != null){ m_FirebaseAnalytics.setUserId(AccountID); }
		if ( m_bCrashEnable) { FirebaseCrashlytics.getInstance().setUserId( AccountID ); }
	}

	/**
	 * Reports whichever user is currently signed in, whether or not the step before it succeeded.
	 * With no user, or if building the JSON throws, the event carries an empty string. org.json
	 * drops keys given null values, so a user with no email has no "email" key.
	 */
	private static void getAuthData(String _kMode, String idToken)
	{
		String sData = "";
		try {
			FirebaseUser user = m_Auth.getCurrentUser();
			if (user != null) {
				JSONObject json = new JSONObject();
				json.put("mode", _kMode);
				json.put("idtoken", idToken);
				json.put("uid", user.getUid());
				json.put("email", user.getEmail());
				json.put("displayName", user.getDisplayName());
				json.put("photoUrl", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
				json.put("phoneNumber", user.getPhoneNumber());
				json.put("isEmailVerified", user.isEmailVerified());
				json.put("isAnonymous", user.isAnonymous());

				sData = json.toString();
				Log.i(TAG, String.format("Auth User success! uid: %s", user.getUid() ));
				// Only a successful snapshot stores the Firebase uid through SaveUserID.
				JXLSDKMgr.SaveUserID(user.getUid());
			} else {
				Log.i(TAG, "AuthUser == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		JXLSDKMgr.OtherEventsCB(AUTH_SIGNIN_EVENT,sData );
	}

	/**
	 * Signs in anonymously, then fetches the ID token; getIdToken(false) returns the cached token
	 * unless it has expired. A failure at either step still reports, with an empty idtoken, under
	 * mode "fast".
	 */
	public static void SignInAnonymously() {
		if( m_AC == null ) return;
		m_Auth.signInAnonymously()
				.addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.i(TAG,"SignInAnonymously:success");
							task.getResult().getUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
								@Override
								public void onComplete(@NonNull Task<GetTokenResult> task) {
									if (task.isSuccessful()) {
										getAuthData("fast", task.getResult().getToken());
									}else {
										Log.i(TAG,"SignInAnonymously get idToken fail");
										getAuthData("fast","");
									}
								}
							});
						} else {
							Log.i(TAG,"SignInAnonymously:failure", task.getException());
							getAuthData("fast","");
						}
					}
				});
	}
	/**
	 * The token listener is attached before googleSignInApi starts, so the Google result has a
	 * receiver when it arrives.
	 */
	public static void SigninGoogle() {
		if( m_AC == null ) return;
		GooglePlusHandler sgpushander = GooglePlusHandler.getInstance(m_AC);
		sgpushander.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
			@Override
			public void onCompleted(String _kResult) {
				Log.i(TAG,"SigninGoogle:onCompleted");
				AuthGoogle( _kResult );
			}
		});
		sgpushander.googleSignInApi();
	}
	/**
	 * A null Google token returns without any auth event. On success or failure the reported
	 * idtoken is the Google token, not a Firebase ID token as in the email and anonymous flows.
	 */
	private static void AuthGoogle(String _idToken ) {
		if( m_AC == null || _idToken == null ) return;
		AuthCredential credential = GoogleAuthProvider.getCredential(_idToken, null);
		m_Auth.signInWithCredential(credential).addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
			@Override
			public void onComplete(@NonNull Task<AuthResult> task) {
				if (task.isSuccessful()) {
					Log.i(TAG,"AuthGoogle success!");
				} else {
					Log.i(TAG,"AuthGoogle failure! ", task.getException());
				}
				// After a failed Google sign-in this still reports any user already signed in,
				// tagged with mode "google".
				getAuthData("google",_idToken);
			}
		});
	}
	/**
	 * Links the Google credential to the current user, so an existing account such as an anonymous
	 * one keeps its uid. The result reports mode "link_google" along with the Google token.
	 */
	public static void LinkGoogle( )
	{
		if( m_AC == null ) return;
		GooglePlusHandler sgpushander = GooglePlusHandler.getInstance(m_AC);
		sgpushander.setOnGetTokenListener(new GooglePlusHandler.OnGetTokenListener() {
			@Override
			public void onCompleted(String _kResult) {
				AuthCredential credential = GoogleAuthProvider.getCredential(_kResult, null);
				FirebaseUser user = m_Auth.getCurrentUser();
				user.linkWithCredential(credential).addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.i( TAG,"LinkGoogle:success");
						} else {
							Log.i(TAG,"LinkGoogle:failure", task.getException());
						}
						getAuthData("link_google",_kResult);
					}
				});
			}
		});
		sgpushander.googleSignInApi();
	}
	/**
	 * A successful create also signs the new user in, so getAuthData sees that user. Failures
	 * report mode "register_email" with an empty token.
	 */
	public static void RegisterEmail( String _kEmail, String _kPW ) {
		if( m_AC == null ) return;
		m_Auth.createUserWithEmailAndPassword(_kEmail, _kPW)
				.addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.i(TAG,"RegisterEmail:success");
							task.getResult().getUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
								@Override
								public void onComplete(@NonNull Task<GetTokenResult> task) {
									if (task.isSuccessful()) {
										getAuthData("register_email", task.getResult().getToken());
									}else {
										Log.i(TAG,"register_email get idToken fail");
										getAuthData("register_email","");
									}
								}
							});
						} else {
							Log.i(TAG,"RegisterEmail:failure. ", task.getException());
							getAuthData("register_email","");
						}
					}
				});
	}
	/**
	 * Same two-step flow as RegisterEmail, reported under mode "email".
	 */
	public static void SignInEmail( String _kEmail, String _kPW ) {
		if( m_AC == null ) return;
		m_Auth.signInWithEmailAndPassword(_kEmail, _kPW)
				.addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.i(TAG,"SignInEmail:success");
							task.getResult().getUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
								@Override
								public void onComplete(@NonNull Task<GetTokenResult> task) {
									if (task.isSuccessful()) {
										getAuthData("email", task.getResult().getToken());
									}else {
										Log.i(TAG,"SignInEmail get idToken fail");
										getAuthData("email","");
									}
								}
							});
						} else {
							Log.i(TAG,"SignInEmail:failure", task.getException());
							getAuthData("email","");
						}
					}
				});
	}

	/**
	 * Attaches an email and password to the current account, keeping its uid. Results are reported
	 * under mode "link_email".
	 */
	public static void LinkEmail( String _kEmail, String _kPW ) {
		if( m_AC == null ) return;
		AuthCredential credential = EmailAuthProvider.getCredential(_kEmail, _kPW);
		FirebaseUser user = m_Auth.getCurrentUser();
		user.linkWithCredential(credential).addOnCompleteListener(m_AC, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(@NonNull Task<AuthResult> task) {
						if (task.isSuccessful()) {
							Log.i(TAG,"LinkEmail:success");
							task.getResult().getUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
								@Override
								public void onComplete(@NonNull Task<GetTokenResult> task) {
									if (task.isSuccessful()) {
										getAuthData("link_email", task.getResult().getToken());
									}else {
										Log.i(TAG,"SignInEmail get idToken fail");
										getAuthData("link_email","");
									}
								}
							});
						} else {
							Log.i(TAG,"LinkEmail:failure", task.getException());
							getAuthData("link_email","");
						}
					}
				});
	}
	/**
	 * The user's fields are copied into the JSON before signOut, because the current user is gone
	 * afterwards. OnLogout(1) follows the event. The Google sign-out at the end runs even when no
	 * Firebase user was signed in.
	 */
	public static void SignOut( )
	{
		if( m_AC == null ) return;
		Log.i(TAG,"Auth SignOut");
		try {
			FirebaseUser user = m_Auth.getCurrentUser();
			if (user != null) {
				JSONObject json = new JSONObject();
				json.put("mode", "signout");
				json.put("uid", user.getUid());
				json.put("email", user.getEmail());
				json.put("displayName", user.getDisplayName());
				json.put("photoUrl", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
				json.put("phoneNumber", user.getPhoneNumber());
				json.put("isEmailVerified", user.isEmailVerified());
				json.put("isAnonymous", user.isAnonymous());

				m_Auth.signOut();
				JXLSDKMgr.OtherEventsCB(AUTH_SIGNIN_EVENT,json.toString() );

				JXLSDKMgr.OnLogout( 1 ); //1 = signout
			} else {
				Log.i(TAG, "AuthUser == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		GooglePlusHandler.getInstance(m_AC).googleSignOut();
	}
	/**
	 * Synchronous snapshot of the current user, or an empty string. The "mode" value comes from
	 * the user object's own provider id, not from the sign-in method used.
	 */
	public static String GetLoginAccountData() {
		Log.i(TAG,"GetLoginAccountData");
		if( m_AC == null || m_Auth == null ) return "";
		try {
			FirebaseUser user = m_Auth.getCurrentUser();
			if (user != null) {
				JSONObject json = new JSONObject();
				json.put("mode", user.getProviderId());
				json.put("uid", user.getUid());
				json.put("email", user.getEmail());
				json.put("displayName", user.getDisplayName());
				json.put("photoUrl", user.getPhotoUrl() != null ? user.getPhotoUrl().toString() : "");
				json.put("phoneNumber", user.getPhoneNumber());
				json.put("isEmailVerified", user.isEmailVerified());
				json.put("isAnonymous", user.isAnonymous());
				return json.toString();
			} else {
				Log.i(TAG, "AuthUser == null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	// database
	private static DatabaseReference dataBaseRefUsers() {
		// Returns the database's users node, or null before Init.
		if( m_AC != null && m_Database != null ) {
			return m_Database.getReference().child("users");
		}
		return null;
	}
	/**
	 * Points at users/<id> and returns null before Init or while GetUserID is empty. Every
	 * database call turns that null into a "0" result.
	 */
	private static DatabaseReference dataBaseRefUserID() {
		if( m_AC != null && m_Database != null ) {
			DatabaseReference myRef = dataBaseRefUsers();
			if (!GetUserID().isEmpty()) {
				myRef = myRef.child(GetUserID());
				Log.i(TAG, "dataBaseRefUserID: " + myRef.toString());
				return myRef;
			}else{
				Log.i(TAG, "dataBaseRefUserID Login first.");
			}
		}
		return null;
	}
	/**
	 * Builds {"mode","result","data"} with result "1" or "0". Data is always a string, so JSON
	 * payloads arrive nested as text, for example
	 * {"mode":"update_user","result":"1","data":"lv:5"}.
	 */
	private static String dataBaseResult(String mode, String result, String data) {
		JSONObject json = new JSONObject();;
		try {
			json.put("mode", mode);
			json.put("result", result);
			json.put("data", data);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * Reads the user node once. A missing node, or one that cannot be read as a map, still reports
	 * result "1" with empty data. Otherwise data holds {"key":<id>,"data":{...}} as a string.
	 */
	public static void getDataBaseUser( ) {
		Log.i(TAG, "getDataBaseUser");
		DatabaseReference myRef = dataBaseRefUserID( );
		if( myRef ==  null ){
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("get_user",  "0","db connect error, check login first."));
			return;
		}
		myRef.get().addOnCompleteListener(new OnCompleteListener<DataSnapshot>() {
			@Override
			public void onComplete(@NonNull Task<DataSnapshot> task) {
				if (!task.isSuccessful()) {
					Log.e(TAG, "getDataBaseUser getting data error: ", task.getException());
					// A failed read reports result "0" with the exception message as data.
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("get_user",  "0",task.getException().getMessage()));
				} else {
					String jsondata = "";
					try {
						GenericTypeIndicator<Map<String, Object>> gti = new GenericTypeIndicator<Map<String, Object>>() {
						};
						Map<String, Object> objectMap = task.getResult().getValue(gti);
						if (objectMap != null) {
							JSONObject jsonobj = new JSONObject(objectMap);
							JSONObject json = new JSONObject();
							json.put("key", task.getResult().getKey());
							json.put("data", jsonobj);
							jsondata = json.toString();
						}
					} catch (Exception e) {
						Log.e(TAG, "getDataBaseUser get json Value error: " + e.getLocalizedMessage());
					}
					Log.d(TAG, "getDataBaseUser success. json data: " + jsondata);
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("get_user","1",jsondata ));
				}
			}
		});
	}
	/**
	 * setValue replaces the whole user node, so children missing from the new JSON are deleted.
	 * Only the complete listener emits the event, echoing the original JSON on success. Text that
	 * fails to parse reports "0" at once.
	 */
	public static void setDataBaseUser(String _jsonValue) {
		Log.i(TAG, String.format("setDataBaseUser json value: %s",_jsonValue));
		DatabaseReference myRef = dataBaseRefUserID( );
		if( myRef ==  null ){
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
					"set_user",  "0","db connect error, check login first."));
			return;
		}
		try{
			JSONObject jsonObject = new JSONObject(_jsonValue);
			// The JSON object is converted to a map by XlUtil.JObjectToMap before the write.
			HashMap<String, Object> obj = XlUtil.JObjectToMap(jsonObject);
			Log.i(TAG, "obj: " + obj.toString() );
			myRef.setValue(obj).addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void _void) {
					Log.i(TAG, "setDataBaseUser onSuccess. " );
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					Log.i(TAG, "setDataBaseUser onFailure. " + e);
				}
			}).addOnCompleteListener(new OnCompleteListener<Void>() {
				@Override
				public void onComplete(@NonNull Task<Void> task) {
					if (task.isSuccessful()) {
						Log.i(TAG, "setDataBaseUser onComplete.");
						JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
								"set_user",  "1",_jsonValue));
					} else {
						Log.i(TAG, "setDataBaseUser onComplete failed. " + task.getException());
						JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
								"set_user",  "0",task.getException().getMessage()) );
					}
				}
			});
		}catch (Exception e) {
			Log.e(TAG,"setDataBaseUser json data error: " + e.getLocalizedMessage());
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("set_user","0",e.getLocalizedMessage() ));
		}
	}
	/**
	 * Writes one child under the user node, always as a string, so "5" is stored as text. A key
	 * containing "/" writes a nested path.
	 */
	public static void updateDataBaseUser(final String _key,final String _value) {
		Log.i(TAG, String.format("updateDataBaseUser key: %s value: %s",_key,_value));
		DatabaseReference myRef = dataBaseRefUserID( );
		if( myRef ==  null ){
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
					"update_user",  "0","db connect error, check login first."));
			return;
		}
		myRef.child(_key).setValue(_value).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					Log.i(TAG, "updateDataBaseUser successfully." );
					// On success the data is key and value joined by a colon, so key "lv" with
					// value "5" gives "lv:5".
					String data = String.format("%s:%s",_key,_value);
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("update_user","1",data ));
				} else {
					Log.i(TAG, "updateDataBaseUser failed.", task.getException());
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
							"update_user",  "0",task.getException().getMessage()));
				}
			}
		});
	}
	/**
	 * Deletes one child of the user node; on success the data is the removed key.
	 */
	public static void removeDataBaseUser(final String _key ) {
		Log.i(TAG, String.format("removeDataBaseUser key: %s",_key));
		DatabaseReference myRef = dataBaseRefUserID( );
		if( myRef ==  null ){
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
					"remove_user",  "0","db connect error, check login first."));
			return;
		}
		myRef.child(_key).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(@NonNull Task<Void> task) {
				if (task.isSuccessful()) {
					Log.i(TAG, "removeDataBaseUser successfully." );
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("remove_user","1",_key ));
				} else {
					Log.i(TAG, "removeDataBaseUser failed.", task.getException());
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
							"remove_user","0",task.getException().getMessage()));
				}
			}
		});
	}

	/**
	 * Only one listener is kept. A second call reports "0" and leaves the first listener on its
	 * original path, even if the user id has changed since.
	 */
	public static void registerDataBaseListenerUser(  ) {
		if (m_DatabaseValueEventListenerUser != null) {
			Log.d(TAG,"registerDataBaseListenerUser already exist" );
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("listener_user","0","listener already exist" ));
			return;
		}
		Log.i(TAG,"registerDataBaseListenerUser");
		DatabaseReference myRef = dataBaseRefUserID( );
		if( myRef ==  null ){
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
					"listener_user",  "0","db connect error, check login first."));
			return;
		}
		m_DatabaseRefUser = myRef;
		// The listener fires once with the current value and then on every change, each time
		// emitting a listener_user event.
		m_DatabaseValueEventListenerUser = myRef.addValueEventListener(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				if (dataSnapshot == null) {
					Log.e(TAG, "registerDataBaseListenerUser dataSnapshot is null");
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
							"listener_user",  "0","listener dataSnapshot is null"));
				}else if (dataSnapshot.getValue() == null) {
					Log.e(TAG,  "registerDataBaseListenerUser No data available");
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult(
							"listener_user",  "0","listener data unavailable, create user data first."));
				} else {
					// This is Java's map text, not JSON; for example {lv=5, name=abc}, so
					// receivers cannot parse it as they parse getDataBaseUser data.
					String jsondata = String.valueOf( dataSnapshot.getValue() );
					JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("listener_user","1",jsondata ));
				}
			}
			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.d(TAG, "registerDataBaseListenerUser onCancelled: ", databaseError.toException());
				JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("listener_user",  "0", databaseError.toException().getMessage()));
			}
		});
	}

	/**
	 * The listener is removed from the path it was registered on, even if the user id has changed
	 * since.
	 */
	public static void unregisterDataBaseListenerUser( ) {
		// Calling with no listener registered reports "0" and changes nothing.
		if (m_DatabaseValueEventListenerUser == null) {
			Log.d(TAG,"unregisterDataBaseListenerUser already success");
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("unlistener_user","0","listener already disable" ));
			return;
		}
		Log.i(TAG,"unregisterDataBaseListenerUser");
		DatabaseReference myRef = m_DatabaseRefUser;
		if( myRef ==  null ){
			JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult( "unlistener_user",  "0","db connect error, check login first."));
			return;
		}
		myRef.removeEventListener( m_DatabaseValueEventListenerUser );
		// Both fields are cleared so registerDataBaseListenerUser can attach again, on the current
		// user's path.
		m_DatabaseValueEventListenerUser = null;
		m_DatabaseRefUser = null;
		JXLSDKMgr.OtherEventsCB( DATABASE_EVENT, dataBaseResult("unlistener_user","1","listener disable" ));
	}
	// cloud storage.
	private static StorageReference storageRef() {
		// Points at users/<id> in Cloud Storage, or returns null before Init or without a user id.
		if( m_AC != null && m_Storage != null ) {
			StorageReference myRef = m_Storage.getReference().child("users");;
			if (!GetUserID().isEmpty()) {
				myRef = myRef.child(GetUserID());
				Log.i(TAG, "storageRef: " + myRef.toString());
				return myRef;
			}else{
				Log.i(TAG, "storageRef Login first.");
			}
		}
		return null;
	}
	/**
	 * Same root, but the folder under users is the given name instead of the logged-in id; an
	 * empty name yields null.
	 */
	private static StorageReference storageRef(String idtoken) {
		if( m_AC != null && m_Storage != null ) {
			StorageReference myRef = m_Storage.getReference().child("users");;
			if (!idtoken.isEmpty()) {
				myRef = myRef.child(idtoken);
				Log.i(TAG, "storageRef: " + myRef.toString());
				return myRef;
			}else{
				Log.i(TAG, "storageRef UserID is empty");
			}
		}
		return null;
	}
	/**
	 * Uploads the whole array to users/<id>/<name>; iSize does not limit it. The success text
	 * shows the size in KB: 2048 bytes reads "2.00 KB", with the decimal mark following the
	 * default locale.
	 */
	public static void UploadData( byte[] _data, int iSize,String _destFileName ) {
		if( m_AC == null || _destFileName.isEmpty() ) {
			notifyOnStorageCloudListener(XL_STORAGE_UPLOAD,XL_STORAGE_FAIL, "fileName null".getBytes(),0 );
			return;
		}

		StorageReference myRef = storageRef();
		if( myRef != null ) {
			StorageReference uploadRef = myRef.child(_destFileName);
			UploadTask uploadTask = uploadRef.putBytes(_data);
			uploadTask.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception exception) {
					Log.i(TAG, "Upload failed: "+ exception.getLocalizedMessage());
					notifyOnStorageCloudListener(XL_STORAGE_UPLOAD,XL_STORAGE_FAIL, exception.getLocalizedMessage().getBytes(),0 );
				}
			}).addOnSuccessListener( new OnSuccessListener<UploadTask.TaskSnapshot>() {
				@Override
				public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
					String sData = String.format("Upload success: %s size: %.2f KB",taskSnapshot.getUploadSessionUri(),taskSnapshot.getTotalByteCount()/1024.0 );
					Log.i(TAG, sData );
					notifyOnStorageCloudListener(XL_STORAGE_UPLOAD,XL_STORAGE_SUCCESS, sData.getBytes(),0 );
				}
			});

		} else {
			notifyOnStorageCloudListener(XL_STORAGE_UPLOAD,XL_STORAGE_FAIL, "storageRef null".getBytes(),0 );
		}
	}
	/**
	 * A name with exactly one colon reads from another folder, so "abc:save.dat" fetches
	 * users/abc/save.dat; any other name is read from the caller's own folder.
	 */
	public static void DownloadData(String _remoteFileName ) {
		if( m_AC == null || _remoteFileName.isEmpty() ) {
			notifyOnStorageCloudListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, "fileName null".getBytes(), 0);
			return;
		}
		StorageReference myRef = null;
		String kRemoteFileName = _remoteFileName;
		String kDirectoryName;
		// split drops trailing empty pieces, so "a:" stays one part and is read as "a:" in the own
		// folder. "a:b:c" gives three parts and is read whole. ":b" gives an empty folder name,
		// which reports "storageRef null".
		String[] parts = _remoteFileName.split(":");
		if( parts.length == 2)
		{
			kDirectoryName = parts[0];
			kRemoteFileName = parts[1];
			myRef = storageRef(kDirectoryName);
		}
		else
		{
			myRef = storageRef();
		}
		if( myRef != null ) {
			StorageReference islandRef = myRef.child(kRemoteFileName);
			final String tempfilename = islandRef.getName();
			// getBytes fails when the file exceeds this limit of 1,048,576 bytes, and the failure
			// listener then reports it.
			long ONE_MEGABYTE = 1024 * 1024;
			islandRef.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
				@Override
				public void onSuccess(byte[] bytes) {
					Log.i(TAG, String.format("Download success: %s size: %.2f KB",tempfilename,bytes.length/1024.0 ) );
					notifyOnStorageCloudListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_SUCCESS, bytes, bytes.length);
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception _exception) {
					String sData = "Download failed: " + _exception.getLocalizedMessage();
					Log.i(TAG,sData );
					notifyOnStorageCloudListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, sData.getBytes(), 0);
				}
			});
		}else{
			notifyOnStorageCloudListener(XL_STORAGE_DOWNLOAD, XL_STORAGE_FAIL, "storageRef null".getBytes(), 0);
		}
	}
	/**
	 * Deletes only from the caller's own folder; the colon folder syntax of DownloadData is not
	 * applied here.
	 */
	public static void DeleteData( String _fileName ){
		if( m_AC == null || _fileName.isEmpty() ) {
			notifyOnStorageCloudListener(XL_STORAGE_DELETE,XL_STORAGE_FAIL, "fileName null".getBytes(),0 );
			return;
		}
		StorageReference myRef = storageRef();
		if( myRef != null ){
			myRef = myRef.child(_fileName);
			final String tempfilename = myRef.getName();
			myRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void _void) {
					String sData = "Delete success: " + tempfilename;
					Log.i(TAG,sData);
					notifyOnStorageCloudListener(XL_STORAGE_DELETE,XL_STORAGE_SUCCESS, sData.getBytes(),0 );
				}
			}).addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					String sData = "Delete failed: " + e.getLocalizedMessage();
					Log.i(TAG,sData);
					notifyOnStorageCloudListener(XL_STORAGE_DELETE,XL_STORAGE_FAIL, sData.getBytes(),0 );
				}
			});
		}else{
			notifyOnStorageCloudListener(XL_STORAGE_DELETE,XL_STORAGE_FAIL, "storageRef null".getBytes(),0 );
		}
	}
	// Performance Trace
	private static Map<String,Trace> m_kTraceList;
	/**
	 * The trace map is created lazily. Starting a name already in the map replaces the stored
	 * entry, so later metric and stop calls reach only the newest trace with that name.
	 */
	public static void performanceTraceStart(String traceName, Map<String,String> _traceAttribute )
	{
		if( m_AC == null ) return;
		Log.i(TAG,"performanceTraceStart: "+traceName );
		if( m_kTraceList == null )
			m_kTraceList = new HashMap<String, Trace>();

		final Trace trace;
		trace = FirebasePerformance.getInstance().newTrace(traceName);
		// Attributes are set before start, and entries with null values are skipped.
		if( _traceAttribute != null) {
			for( String key:_traceAttribute.keySet()) {
				String value = _traceAttribute.get(key);
				if( value != null) {
					trace.putAttribute(key, value);
				}
			}
		}
		m_kTraceList.put(traceName,trace);
		trace.start();
	}
	/**
	 * Adds the increment to the named metric of a started trace. An unknown name is only logged.
	 */
	public static void performanceTraceMetric( String traceName, String metricName, int increment)
	{
		if( m_AC == null ) return;
		Log.i(TAG,"performanceTraceMetric: "+traceName + " metricName: " + metricName + " increment: " + increment );
		if( m_kTraceList != null ) {
			Trace trace = m_kTraceList.get(traceName);
			if( trace != null) trace.incrementMetric(metricName, increment);
			else Log.i(TAG,"Trace not found.");
		}
	}
	public static void performanceTraceStop( String traceName )
	{
		if( m_AC == null ) return;
		Log.i(TAG,"performanceTraceStop: "+traceName );
		if( m_kTraceList != null ) {
			Trace trace = m_kTraceList.get(traceName);
			if( trace != null) {
				// The trace is stopped and then removed, so its name can be started again.
				trace.stop();
				m_kTraceList.remove(traceName);
			}
		}
	}
}
