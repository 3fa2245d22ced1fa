package com.xl.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStatus;
import com.xl.sdk.ibridge.JXLSDKMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers shared by the whole SDK: resources looked up by name, device and app facts,
 * language, dialogs and the loading overlay, browser and store intents, preferences, permissions,
 * and the install-time / on-demand asset packs.
 */
final public class XlUtil
{
	static final String TAG = "XlUtil";

	static final String STORE_NAME = "xl_Util_Prefs";
	static final String STORE_KEY_LANGUAGE = "xlLanguage";
	static final String STORE_KEY_DEVICEID = "xlDeviceID";
	static final String STORE_KEY_APPVERSION = "xlAppVersion";
	static final String STORE_KEY_ACCOUNT = "xlSavedAccount";
	static final String STORE_KEY_PASSWORD = "xlSavedPassword";

	static final String INSTALLTIME_FLAG = "aab_installtime_assetpack";
	// Asset folder of the install-time pack when the flag names none (the folder
	// CopyInstallTimePackToSDCard copies as well).
	static final String INSTALLTIME_DEFAULT_PACK = "assetpack";
	static final String INSTALLTIME_DIR = "installtime";

	static final int PERMISSION_REQUEST_CODE = 1010;

	// EEA countries, the UK and Switzerland: where the consent page is required.
	static final List<String> EU_COUNTRIES = Arrays.asList(
			"AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV",
			"LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

	static final String[] EMULATOR_MARKERS = {
			"goldfish", "ranchu", "sdk_gphone", "android sdk built for", "emulator", "genymotion", "vbox86",
			"bluestacks", "nox", "ldplayer", "mumu", "generic" };

	static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * Verbose logging of server replies in the account screens.
	 */
	public static boolean DEBUG_LOG = false;

	/**
	 * Asset pack progress, read through GetAssetPackDownloadInfo: status as AssetPackStatus
	 * (2 downloading, 4 completed, 5 failed), bytes copied so far, transfer percentage.
	 */
	public static volatile int m_nAssetPackStatus = AssetPackStatus.UNKNOWN;
	public static volatile long m_nBytesDownloaded = 0;
	public static volatile int m_nTransferProgressPercentage = 0;

	static Activity m_MainAC = null;
	static XlProgressDialog m_ProgressDialog = null;
	static String m_kProgressMsgColor = "";
	static String m_kProgressBarColor = "";
	static AssetPackManager m_AssetPackManager = null;

	/**
	 * Remembers the game's activity for the helpers that take no context (isEU,
	 * checkExactAlarmsSetting, showScheduleExactAlarmDialog, configRequestedOrientation).
	 */
	public static void setActivity(Activity ac)
	{
		m_MainAC = ac;
		Log.i(TAG, "setActivity: " + ac);
	}

	static void runOnMainThread(Runnable r)
	{
		if(Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}

	//---------------------------------------------------------
	// Resources by name

	/**
	 * The id of a resource of the app's package, 0 when there is none.
	 */
	public static int GetResourseIdByName(Context ctx, String type, String name)
	{
		if(ctx == null)
			return 0;
		return GetResourseIdByName(ctx, ctx.getPackageName(), type, name);
	}

	public static int GetResourseIdByName(Context ctx, String pkg, String type, String name)
	{
		if(ctx == null || name == null || name.isEmpty())
			return 0;
		int id = ctx.getResources().getIdentifier(name, type, pkg);
		if(id == 0)
			Log.d(TAG, "resource not found: " + type + "/" + name);
		return id;
	}

	/**
	 * The string resource, or the literal "" when it is missing or empty (callers compare with ==
	 * "" as well as isEmpty).
	 */
	public static String GetStringResourceByName(Context ctx, String name)
	{
		int id = GetResourseIdByName(ctx, "string", name);
		if(id == 0)
			return "";
		String value = ctx.getResources().getString(id);
		return value.isEmpty() ? "" : value;
	}

	/**
	 * The integer resource, 0 when it is missing.
	 */
	public static int GetIntResourceByName(Context ctx, String name)
	{
		int id = GetResourseIdByName(ctx, "integer", name);
		if(id == 0)
			return 0;
		return ctx.getResources().getInteger(id);
	}

	static Bundle getMetaData(Context ctx)
	{
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData;
		} catch(Exception e) {
			Log.i(TAG, "getMetaData: " + e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * A manifest meta-data value as text ("" when absent). A value aapt stored as a number is
	 * turned into its digits.
	 */
	public static String getStringMetaData(Context ctx, String key)
	{
		Bundle data = getMetaData(ctx);
		if(data == null || data.get(key) == null)
			return "";
		return String.valueOf(data.get(key));
	}

	public static boolean getBooleanMetaData(Context ctx, String key)
	{
		Bundle data = getMetaData(ctx);
		if(data == null || data.get(key) == null)
			return false;
		Object value = data.get(key);
		if(value instanceof Boolean)
			return (Boolean) value;
		return Boolean.parseBoolean(String.valueOf(value));
	}

	//---------------------------------------------------------
	// App and device facts

	public static String getPackageName(Context ctx)
	{
		return ctx.getPackageName();
	}

	static PackageInfo getPackageInfo(Context ctx)
	{
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch(Exception e) {
			Log.i(TAG, "getPackageInfo: " + e.getLocalizedMessage());
			return null;
		}
	}

	public static String getVersionName(Context ctx)
	{
		PackageInfo info = getPackageInfo(ctx);
		if(info == null || info.versionName == null)
			return "";
		return info.versionName;
	}

	public static long getVersionCode(Context ctx)
	{
		PackageInfo info = getPackageInfo(ctx);
		if(info == null)
			return 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			return info.getLongVersionCode();
		return info.versionCode;
	}

	public static String getApplicationName(Context ctx)
	{
		return ctx.getApplicationInfo().loadLabel(ctx.getPackageManager()).toString();
	}

	public static String getAndroidID(Context ctx)
	{
		String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * A stable id of this device for this app: ANDROID_ID, or a random UUID when the device gives
	 * none; kept in the preferences so it never changes.
	 */
	public static String getDeviceID(Context ctx)
	{
		Context c = (ctx != null) ? ctx : m_MainAC;
		if(c == null)
			return "";
		SharedPreferences prefs = c.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		String id = prefs.getString(STORE_KEY_DEVICEID, "");
		if(!id.isEmpty())
			return id;
		id = getAndroidID(c);
		// 9774d56d682e549c is the id many old devices share.
		if(id.isEmpty() || id.equals("9774d56d682e549c"))
			id = UUID.randomUUID().toString();
		prefs.edit().putString(STORE_KEY_DEVICEID, id).apply();
		Log.i(TAG, "DeviceID: " + id);
		return id;
	}

	public static String getDeviceModel()
	{
		return Build.MODEL;
	}

	public static String getDeviceOS()
	{
		return Build.VERSION.RELEASE;
	}

	/**
	 * 0: language code with country ("zh-TW", "en-US"), 1: language ("zh"), 2: country ("TW").
	 */
	public static String getDeviceLanguage(int mode)
	{
		Locale locale = Locale.getDefault();
		switch(mode) {
			case 0:
				if(locale.getCountry().isEmpty())
					return locale.getLanguage();
				return locale.getLanguage() + "-" + locale.getCountry();
			case 1:
				return locale.getLanguage();
			case 2:
				return locale.getCountry();
			default:
				return locale.toString();
		}
	}

	public static String getTimeZone()
	{
		return TimeZone.getDefault().getID();
	}

	public static String GetTimeZone()
	{
		return getTimeZone();
	}

	/**
	 * Unix time in seconds.
	 */
	public static String getTimeStamp()
	{
		return String.valueOf(getTimeStampLong());
	}

	public static long getTimeStampLong()
	{
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Available memory in MB.
	 */
	public static long getMemoryAvailable(Context ctx)
	{
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem / (1024 * 1024);
	}

	/**
	 * Free external storage in MB.
	 */
	public static long getExternalStorageAvailable()
	{
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch(Exception e) {
			Log.i(TAG, "getExternalStorageAvailable: " + e.getLocalizedMessage());
			return 0;
		}
	}

	/**
	 * The emulator the build properties point at ("goldfish", "bluestacks", ...), "" on a device.
	 */
	public static String getEmulator()
	{
		String props = (Build.FINGERPRINT + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.HARDWARE
				+ "|" + Build.PRODUCT + "|" + Build.BRAND).toLowerCase(Locale.ROOT);
		for(String marker : EMULATOR_MARKERS) {
			if(props.contains(marker))
				return marker;
		}
		return "";
	}

	public static boolean isEmulator()
	{
		return !getEmulator().isEmpty();
	}

	public static String getABIs()
	{
		return String.join(",", Build.SUPPORTED_ABIS);
	}

	public static boolean hasGooglePlayServices(Context ctx)
	{
		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx);
		Log.i(TAG, "hasGooglePlayServices: " + result);
		return result == ConnectionResult.SUCCESS;
	}

	/**
	 * True when the SIM, the network or, failing both, the device locale is in the EEA, the UK or
	 * Switzerland.
	 */
	public static boolean isEU()
	{
		String country = "";
		if(m_MainAC != null) {
			TelephonyManager tm = (TelephonyManager) m_MainAC.getSystemService(Context.TELEPHONY_SERVICE);
			if(tm != null) {
				country = tm.getSimCountryIso();
				if(country == null || country.isEmpty())
					country = tm.getNetworkCountryIso();
			}
		}
		if(country == null || country.isEmpty())
			country = getDeviceLanguage(2);
		boolean eu = EU_COUNTRIES.contains(country.toUpperCase(Locale.ROOT));
		Log.i(TAG, "isEU country: " + country + " " + eu);
		return eu;
	}

	public static String getMD5(String text)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch(Exception e) {
			Log.e(TAG, "getMD5: " + e.getLocalizedMessage());
			return "";
		}
	}

	public static String GetRandomString(int length)
	{
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < length; i++)
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		return sb.toString();
	}

	//---------------------------------------------------------
	// Language

	/**
	 * The language the game set with setLanguage, else the device's (getDeviceLanguage(0)).
	 */
	public static String loadLanguage(Context ctx)
	{
		if(ctx == null)
			return getDeviceLanguage(0);
		SharedPreferences prefs = ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		String lang = prefs.getString(STORE_KEY_LANGUAGE, "");
		if(lang.isEmpty())
			return getDeviceLanguage(0);
		return lang;
	}

	static Locale toLocale(String lang)
	{
		Locale locale = Locale.forLanguageTag(lang.replace('_', '-'));
		if(locale.getLanguage().isEmpty())
			return Locale.getDefault();
		return locale;
	}

	/**
	 * Saves lang (when it differs from the one in use) and applies it: the resources of ctx
	 * itself are updated, for callers that read strings from it next, and a context configured
	 * for the language is returned, for attachBaseContext / onAttach.
	 */
	public static Context setLanguage(Context ctx, String lang)
	{
		if(ctx == null)
			return ctx;
		String current = loadLanguage(ctx);
		if(lang == null || lang.isEmpty()) {
			lang = current;
		} else if(!lang.equals(current)) {
			ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit().putString(STORE_KEY_LANGUAGE, lang).apply();
			Log.i(TAG, "setLanguage: " + lang);
		}

		Resources res = ctx.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(toLocale(lang));
		res.updateConfiguration(config, res.getDisplayMetrics());
		return ctx.createConfigurationContext(config);
	}

	/**
	 * Applies the saved language to the activity's resources.
	 */
	public static void readLanguage(Context ctx)
	{
		String lang = loadLanguage(ctx);
		Log.i(TAG, "readLanguage: " + lang);
		setLanguage(ctx, lang);
	}

	//---------------------------------------------------------
	// Screen

	/**
	 * Text keeps its designed size whatever the system font scale.
	 */
	public static void DisableFontScale(Activity ac)
	{
		Resources res = ac.getResources();
		Configuration config = res.getConfiguration();
		if(config.fontScale != 1.0f) {
			Configuration fixed = new Configuration(config);
			fixed.fontScale = 1.0f;
			res.updateConfiguration(fixed, res.getDisplayMetrics());
		}
	}

	public static float getDensity(Context ctx)
	{
		return ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * The SDK's own activities take the game activity's orientation.
	 */
	public static void configRequestedOrientation(Activity ac)
	{
		if(ac == null || m_MainAC == null || ac == m_MainAC)
			return;
		ac.setRequestedOrientation(m_MainAC.getRequestedOrientation());
	}

	/**
	 * Keeps the window out of the display cutout.
	 */
	public static void AvoidDisplayCutoutArea(final Activity ac)
	{
		if(ac == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
			return;
		ac.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams lp = ac.getWindow().getAttributes();
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
				ac.getWindow().setAttributes(lp);
				Log.i(TAG, "AvoidDisplayCutoutArea");
			}
		});
	}

	/**
	 * Dims a button while it is pressed; the click itself is left to the button.
	 */
	public static void setBtnTouchEffect(View v)
	{
		if(v == null)
			return;
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						view.setAlpha(0.6f);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						view.setAlpha(1.0f);
						break;
				}
				return false;
			}
		});
	}

	public static void hideSoftKeyboard(Activity ac, View v)
	{
		if(ac == null)
			return;
		InputMethodManager imm = (InputMethodManager) ac.getSystemService(Context.INPUT_METHOD_SERVICE);
		IBinder token = (v != null) ? v.getWindowToken() : null;
		if(token == null && ac.getCurrentFocus() != null)
			token = ac.getCurrentFocus().getWindowToken();
		if(token == null)
			token = ac.getWindow().getDecorView().getWindowToken();
		if(imm != null && token != null)
			imm.hideSoftInputFromWindow(token, 0);
	}

	//---------------------------------------------------------
	// Input

	interface CharRule
	{
		boolean allow(char c);
	}

	static InputFilter charFilter(final CharRule rule)
	{
		return new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				StringBuilder kept = new StringBuilder();
				for(int i = start; i < end; i++) {
					if(rule.allow(source.charAt(i)))
						kept.append(source.charAt(i));
				}
				if(kept.length() == end - start)
					return null;
				return kept.toString();
			}
		};
	}

	/**
	 * Account names: ASCII letters, digits and _ . @ -. Length is left to the screens' own checks.
	 */
	public static InputFilter[] GetAccountInputFilter()
	{
		return new InputFilter[] { charFilter(new CharRule() {
			@Override
			public boolean allow(char c) {
				return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
						|| c == '_' || c == '.' || c == '@' || c == '-';
			}
		}) };
	}

	/**
	 * Passwords: printable ASCII without spaces.
	 */
	public static InputFilter[] GetPasswordInputFilter()
	{
		return new InputFilter[] { charFilter(new CharRule() {
			@Override
			public boolean allow(char c) {
				return c > ' ' && c <= '~';
			}
		}) };
	}

	/**
	 * Keeps the account and password last typed into a screen that signed in with them.
	 */
	public static void SavePassword(Context ctx, String account, String password)
	{
		if(ctx == null)
			return;
		ctx.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE).edit()
				.putString(STORE_KEY_ACCOUNT, account)
				.putString(STORE_KEY_PASSWORD, password)
				.apply();
		Log.i(TAG, "SavePassword: " + account);
	}

	//---------------------------------------------------------
	// JSON and URIs

	/**
	 * Nested objects become HashMaps, arrays Lists, JSON null null.
	 */
	public static HashMap<String, Object> JObjectToMap(JSONObject json)
	{
		HashMap<String, Object> map = new HashMap<>();
		if(json == null)
			return map;
		Iterator<String> keys = json.keys();
		while(keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonValue(json.opt(key)));
		}
		return map;
	}

	static Object jsonValue(Object value)
	{
		if(value == null || value == JSONObject.NULL)
			return null;
		if(value instanceof JSONObject)
			return JObjectToMap((JSONObject) value);
		if(value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<>();
			for(int i = 0; i < array.length(); i++)
				list.add(jsonValue(array.opt(i)));
			return list;
		}
		return value;
	}

	/**
	 * The query parameters of uri, decoded once (empty for a null uri).
	 */
	public static Map<String, String> SplitQuery(Activity ac, Uri uri)
	{
		Map<String, String> map = new LinkedHashMap<>();
		if(uri == null || uri.getEncodedQuery() == null)
			return map;
		for(String pair : uri.getEncodedQuery().split("&")) {
			if(pair.isEmpty())
				continue;
			int idx = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(idx > 0 ? pair.substring(0, idx) : pair, "UTF-8");
				String value = (idx > 0 && idx + 1 < pair.length()) ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : "";
				map.put(key, value);
			} catch(Exception e) {
				Log.i(TAG, "SplitQuery: " + e.getLocalizedMessage());
			}
		}
		return map;
	}

	//---------------------------------------------------------
	// Dialogs and loading overlay

	/**
	 * A dialog builder with the SDK's dialog theme; the caller adds the buttons and shows it.
	 */
	public static AlertDialog.Builder GetDialog(Context ctx, String title, String msg)
	{
		int style = GetResourseIdByName(ctx, "style", "HoloLightDialogTheme");
		AlertDialog.Builder builder = (style != 0) ? new AlertDialog.Builder(ctx, style) : new AlertDialog.Builder(ctx);
		if(title != null && !title.isEmpty())
			builder.setTitle(title);
		if(msg != null && !msg.isEmpty())
			builder.setMessage(msg);
		builder.setCancelable(false);
		return builder;
	}

	/**
	 * A message with an OK button; may be called from any thread.
	 */
	public static void showMsgDialog(final Activity ac, final String msg)
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(ac == null || ac.isFinishing())
					return;
				String ok = GetStringResourceByName(ac, "x_ok");
				GetDialog(ac, "", msg).setPositiveButton(ok.isEmpty() ? "OK" : ok, null).show();
			}
		});
	}

	/**
	 * Asks the user to allow exact alarms (Android 12+); the answer goes to the game as
	 * XLSDK_EXACT_ALARM_DIALOG "1" (settings opened) or "0".
	 */
	public static void showScheduleExactAlarmDialog()
	{
		final Activity ac = m_MainAC;
		if(ac == null)
			return;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(ac.isFinishing())
					return;
				String title = GetStringResourceByName(ac, "x_notice");
				String setting = GetStringResourceByName(ac, "x_setting");
				String cancel = GetStringResourceByName(ac, "x_cancel");
				GetDialog(ac, title, "Please allow alarms & reminders so that notifications arrive on time.")
						.setPositiveButton(setting.isEmpty() ? "Setting" : setting, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
								intent.setData(Uri.parse("package:" + ac.getPackageName()));
								try {
									ac.startActivity(intent);
								} catch(ActivityNotFoundException e) {
									Log.i(TAG, "exact alarm setting: " + e.getLocalizedMessage());
								}
								JXLSDKMgr.OtherEventsCB(JXLSDKMgr.XL_EVENT_EXACT_ALARM_DIALOG, "1");
							}
						})
						.setNegativeButton(cancel.isEmpty() ? "Cancel" : cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								JXLSDKMgr.OtherEventsCB(JXLSDKMgr.XL_EVENT_EXACT_ALARM_DIALOG, "0");
							}
						}).show();
			}
		});
	}

	public static boolean checkExactAlarmsSetting()
	{
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S || m_MainAC == null)
			return true;
		AlarmManager am = (AlarmManager) m_MainAC.getSystemService(Context.ALARM_SERVICE);
		return am.canScheduleExactAlarms();
	}

	/**
	 * Shows the loading overlay (XlProgressDialog) over ac; may be called from any thread. An
	 * empty msg keeps the current text.
	 */
	public static void ShowLoadingProgress(final Activity ac, final String msg)
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(ac == null || ac.isFinishing())
					return;
				if(m_ProgressDialog == null || m_ProgressDialog.m_Activity != ac) {
					if(m_ProgressDialog != null)
						m_ProgressDialog.dismiss();
					m_ProgressDialog = new XlProgressDialog(ac, GetResourseIdByName(ac, "style", "xlRealTimeDialog"));
					if(!m_kProgressMsgColor.isEmpty())
						m_ProgressDialog.setMessageColor(m_kProgressMsgColor);
					applyBarColor();
				}
				if(msg != null && !msg.isEmpty())
					m_ProgressDialog.setMessage(msg);
				m_ProgressDialog.show();
				Log.i(TAG, "ShowLoadingProgress: " + msg);
			}
		});
	}

	public static void HideLoadingProgress(Activity ac)
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(m_ProgressDialog != null)
					m_ProgressDialog.dismiss();
				Log.i(TAG, "HideLoadingProgress");
			}
		});
	}

	public static void SetLoadingProgressMsg(Activity ac, final String msg)
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if(m_ProgressDialog != null)
					m_ProgressDialog.setMessage(msg);
			}
		});
	}

	/**
	 * Colour as "#RRGGBB"; kept for later overlays too.
	 */
	public static void SetLoadingProgressMsgColor(Activity ac, final String color)
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				m_kProgressMsgColor = (color == null) ? "" : color;
				if(m_ProgressDialog != null)
					m_ProgressDialog.setMessageColor(m_kProgressMsgColor);
			}
		});
	}

	public static void SetLoadingProgressBarColor(Activity ac, final String color)
	{
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				m_kProgressBarColor = (color == null) ? "" : color;
				applyBarColor();
			}
		});
	}

	static void applyBarColor()
	{
		if(m_ProgressDialog == null || m_kProgressBarColor.isEmpty())
			return;
		try {
			m_ProgressDialog.setBarColor(m_kProgressBarColor);
		} catch(Exception e) {
			Log.i(TAG, "bad bar color: " + m_kProgressBarColor);
		}
	}

	//---------------------------------------------------------
	// Outside apps

	static void startView(Activity ac, Uri uri)
	{
		if(ac == null || uri == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			ac.startActivity(intent);
			Log.i(TAG, "open: " + uri);
		} catch(ActivityNotFoundException e) {
			Log.i(TAG, "no app for " + uri + ": " + e.getLocalizedMessage());
		}
	}

	public static void OpenBrowser(Activity ac, Uri uri)
	{
		startView(ac, uri);
	}

	public static void openExternalBrowser(Activity ac, Uri uri)
	{
		startView(ac, uri);
	}

	public static void openURL(Activity ac, Uri uri)
	{
		startView(ac, uri);
	}

	/**
	 * The store page of pkg: the Play Store app when there is one, else the web page.
	 */
	public static void openGoogleStore(Activity ac, String pkg)
	{
		if(ac == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		if(intent.resolveActivity(ac.getPackageManager()) != null) {
			startView(ac, intent.getData());
		} else {
			startView(ac, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
		}
	}

	public static boolean IsAppInstalled(Context ctx, String pkg)
	{
		try {
			ctx.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch(PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Opens url in the app pkg when it is installed (its launcher when url is empty); otherwise
	 * url in the browser, or pkg's store page when there is no url.
	 */
	public static void openSocialApp(Activity ac, String pkg, String url)
	{
		if(ac == null)
			return;
		Log.i(TAG, "openSocialApp: " + pkg + " " + url);
		boolean hasUrl = (url != null && !url.isEmpty());
		if(pkg != null && !pkg.isEmpty() && IsAppInstalled(ac, pkg)) {
			Intent intent;
			if(hasUrl) {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				intent.setPackage(pkg);
			} else {
				intent = ac.getPackageManager().getLaunchIntentForPackage(pkg);
			}
			if(intent != null) {
				try {
					ac.startActivity(intent);
					return;
				} catch(ActivityNotFoundException e) {
					Log.i(TAG, "openSocialApp: " + e.getLocalizedMessage());
				}
			}
		}
		if(hasUrl)
			startView(ac, Uri.parse(url));
		else if(pkg != null && !pkg.isEmpty())
			openGoogleStore(ac, pkg);
	}

	/**
	 * Starts the activity cls of the app pkg for a result, with data in the extra "data"; when that
	 * app is missing its store page opens instead.
	 */
	public static void openAppActivity(Activity ac, String pkg, String cls, int requestCode, String data)
	{
		if(ac == null)
			return;
		Intent intent = new Intent();
		intent.setClassName(pkg, cls);
		intent.putExtra("data", data);
		try {
			ac.startActivityForResult(intent, requestCode);
			Log.i(TAG, "openAppActivity: " + cls);
		} catch(ActivityNotFoundException e) {
			Log.i(TAG, "openAppActivity: " + e.getLocalizedMessage());
			openGoogleStore(ac, pkg);
		}
	}

	//---------------------------------------------------------
	// Clipboard

	/**
	 * "1" when text is on the clipboard, else "0".
	 */
	public static String clipboard_copy(Context ctx, String label, String text)
	{
		try {
			ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(label, text));
			return "1";
		} catch(Exception e) {
			Log.i(TAG, "clipboard_copy: " + e.getLocalizedMessage());
			return "0";
		}
	}

	public static String clipboard_paste(Context ctx)
	{
		try {
			ClipboardManager cm = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = cm.getPrimaryClip();
			if(clip == null || clip.getItemCount() == 0)
				return "";
			CharSequence text = clip.getItemAt(0).coerceToText(ctx);
			return text == null ? "" : text.toString();
		} catch(Exception e) {
			Log.i(TAG, "clipboard_paste: " + e.getLocalizedMessage());
			return "";
		}
	}

	//---------------------------------------------------------
	// Permissions

	public static boolean check_permission(Context ctx, String permission)
	{
		return ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void request_permission(final Activity ac, final String[] permissions)
	{
		if(ac == null)
			return;
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				ac.requestPermissions(permissions, PERMISSION_REQUEST_CODE);
			}
		});
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		for(int i = 0; i < permissions.length && i < grantResults.length; i++) {
			Log.i(TAG, String.format("onRequestPermissionsResult %d %s: %s", requestCode, permissions[i],
					grantResults[i] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		}
	}

	//---------------------------------------------------------
	// Preferences

	public static void savePrefs(Context ctx, String file, String key, String value)
	{
		if(ctx == null)
			return;
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * "" when the key is absent (never null).
	 */
	public static String getPrefs(Context ctx, String file, String key)
	{
		if(ctx == null)
			return "";
		String value = ctx.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
		return value == null ? "" : value;
	}

	public static void clearPrefs(Context ctx, String file, String key)
	{
		if(ctx == null)
			return;
		ctx.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply();
	}

	/**
	 * Stored as a JSON array.
	 */
	public static void saveListPrefs(Context ctx, String file, String key, List<String> list)
	{
		if(ctx == null)
			return;
		JSONArray array = new JSONArray();
		if(list != null) {
			for(String item : list)
				array.put(item);
		}
		savePrefs(ctx, file, key, array.toString());
	}

	/**
	 * An empty list when nothing was saved.
	 */
	public static List<String> getListPrefs(Context ctx, String file, String key)
	{
		List<String> list = new ArrayList<>();
		String value = getPrefs(ctx, file, key);
		if(value.isEmpty())
			return list;
		try {
			JSONArray array = new JSONArray(value);
			for(int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
		} catch(Exception e) {
			Log.i(TAG, "getListPrefs " + key + ": " + e.getLocalizedMessage());
		}
		return list;
	}

	//---------------------------------------------------------
	// Files and assets

	public static boolean isFileExist(String path)
	{
		return path != null && !path.isEmpty() && new File(path).exists();
	}

	public static byte[] readFileToBytes(File file)
	{
		return kotlinUtil.Companion.readFileToBytes(file);
	}

	public static boolean removeDir(File dir)
	{
		return XlFileHandler.deleteDir(dir);
	}

	static long copyAsset(AssetManager assets, String path, File out) throws IOException
	{
		if(out.getParentFile() != null)
			out.getParentFile().mkdirs();
		long size = 0;
		byte[] buffer = new byte[8192];
		InputStream in = assets.open(path);
		OutputStream os = null;
		try {
			os = new FileOutputStream(out);
			int read;
			while((read = in.read(buffer)) != -1) {
				os.write(buffer, 0, read);
				size += read;
			}
		} finally {
			in.close();
			if(os != null)
				os.close();
		}
		return size;
	}

	/**
	 * Copies one file of the app's assets to destPath; false when there is no such asset.
	 */
	public static boolean copyAssetFile(Context ctx, String assetPath, String destPath)
	{
		File out = new File(destPath);
		try {
			copyAsset(ctx.getAssets(), assetPath, out);
			return true;
		} catch(IOException e) {
			out.delete();
			return false;
		}
	}

	/**
	 * Copies the assets folder assetDir into destPath; the bytes copied are added to
	 * m_nBytesDownloaded. False when the folder is missing or a copy fails.
	 */
	public static boolean copyAssetFolder(Context ctx, String assetDir, String destPath)
	{
		try {
			AssetManager assets = ctx.getAssets();
			String[] entries = assets.list(assetDir);
			if(entries == null || entries.length == 0) {
				Log.i(TAG, "copyAssetFolder: no assets folder " + assetDir);
				return false;
			}
			new File(destPath).mkdirs();
			for(String entry : entries) {
				String child = assetDir + "/" + entry;
				String[] sub = assets.list(child);
				if(sub != null && sub.length > 0) {
					if(!copyAssetFolder(ctx, child, destPath + File.separator + entry))
						return false;
				} else {
					m_nBytesDownloaded += copyAsset(assets, child, new File(destPath, entry));
				}
			}
			return true;
		} catch(IOException e) {
			Log.i(TAG, "copyAssetFolder " + assetDir + ": " + e.getLocalizedMessage());
			return false;
		}
	}

	//---------------------------------------------------------
	// Asset packs. Install-time packs are folders of the app's assets, copied out to
	// getInstalltimePath() so the game can read them as files; on-demand packs go through
	// Play Asset Delivery.

	/**
	 * Where install-time packs are copied to, ending with a separator.
	 */
	public static String getInstalltimePath(Context ctx)
	{
		File base = ctx.getExternalFilesDir(null);
		if(base == null)
			base = ctx.getFilesDir();
		return base.getAbsolutePath() + File.separator + INSTALLTIME_DIR + File.separator;
	}

	/**
	 * At app start: logs the assets the APK holds, and drops the install-time copies made by an
	 * earlier version of the app so they are copied again from the new assets.
	 */
	public static void aabInstallAssetList(Activity ac)
	{
		try {
			String[] entries = ac.getAssets().list("");
			Log.i(TAG, "assets: " + (entries == null ? "[]" : Arrays.toString(entries)));
		} catch(IOException e) {
			Log.i(TAG, "aabInstallAssetList: " + e.getLocalizedMessage());
		}

		SharedPreferences prefs = ac.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
		long version = getVersionCode(ac);
		if(prefs.getLong(STORE_KEY_APPVERSION, -1) != version) {
			File dir = new File(getInstalltimePath(ac));
			if(dir.exists()) {
				removeDir(dir);
				Log.i(TAG, "old install-time copy removed");
			}
			prefs.edit().putLong(STORE_KEY_APPVERSION, version).apply();
		}
	}

	static String packValue(String pack, String flag)
	{
		return pack.isEmpty() ? flag : flag + ":" + pack;
	}

	/**
	 * Copies the assets folder of an install-time pack to destPath through a temporary folder, so
	 * destPath only appears once complete.
	 */
	static boolean copyPackTo(Context ctx, String pack, String destPath)
	{
		String assetDir = pack.isEmpty() ? INSTALLTIME_DEFAULT_PACK : pack;
		File dest = new File(destPath);
		// Beside the install-time folder, not in it: that folder existing means "ready".
		File tmp = new File(new File(getInstalltimePath(ctx)).getParentFile(), INSTALLTIME_DIR + ".tmp" + File.separator + assetDir);
		removeDir(tmp);
		m_nAssetPackStatus = AssetPackStatus.DOWNLOADING;
		m_nBytesDownloaded = 0;
		m_nTransferProgressPercentage = 0;
		boolean ok = copyAssetFolder(ctx, assetDir, tmp.getAbsolutePath());
		if(ok) {
			removeDir(dest);
			if(dest.getParentFile() != null)
				dest.getParentFile().mkdirs();
			ok = tmp.renameTo(dest);
		}
		if(!ok) {
			removeDir(tmp);
			m_nAssetPackStatus = AssetPackStatus.FAILED;
			Log.i(TAG, "install-time pack copy failed: " + assetDir);
			return false;
		}
		m_nTransferProgressPercentage = 100;
		m_nAssetPackStatus = AssetPackStatus.COMPLETED;
		Log.i(TAG, "install-time pack " + assetDir + " copied to " + destPath);
		return true;
	}

	/**
	 * Makes an install-time pack ready (run on a worker thread). For the flag
	 * "aab_installtime_assetpack" it is copied into getInstalltimePath() (the pack's own folder
	 * there when named); for other flags the caller copies it. Raises XLSDK_ASSETPACK_PREPARED with
	 * "flag[:pack]", or "" when the pack is not in the assets.
	 */
	public static void prepareInstalltimePack(Activity ac, String pack, String flag)
	{
		if(pack == null)
			pack = "";
		String assetDir = pack.isEmpty() ? INSTALLTIME_DEFAULT_PACK : pack;
		boolean ok;
		try {
			String[] entries = ac.getAssets().list(assetDir);
			ok = (entries != null && entries.length > 0);
		} catch(IOException e) {
			ok = false;
		}
		if(!ok) {
			Log.i(TAG, "prepareInstalltimePack: no assets folder " + assetDir);
		} else if(flag.startsWith(INSTALLTIME_FLAG)) {
			ok = copyPackTo(ac, pack, getInstalltimePath(ac) + pack);
		}
		JXLSDKMgr.OtherEventsCB(JXLSDKMgr.XL_ASSETPACK_PREPARED, ok ? packValue(pack, flag) : "");
	}

	/**
	 * Copies an install-time pack to destPath (run on a worker thread); raises
	 * XLSDK_ASSETPACK_COMPLETED with "flag[:pack]", or "" on failure.
	 */
	public static void copyInstalltimePack(Activity ac, String pack, String destPath, String flag)
	{
		if(pack == null)
			pack = "";
		boolean ok = copyPackTo(ac, pack, destPath);
		JXLSDKMgr.OtherEventsCB(JXLSDKMgr.XL_ASSETPACK_COMPLETED, ok ? packValue(pack, flag) : "");
	}

	static AssetPackManager getAssetPackManager(Context ctx)
	{
		if(m_AssetPackManager == null) {
			m_AssetPackManager = AssetPackManagerFactory.getInstance(ctx);
			m_AssetPackManager.registerListener(new AssetPackStateUpdateListener() {
				@Override
				public void onStateUpdate(AssetPackState state) {
					m_nAssetPackStatus = state.status();
					m_nBytesDownloaded = state.bytesDownloaded();
					m_nTransferProgressPercentage = state.transferProgressPercentage();
					Log.i(TAG, String.format("asset pack %s status %d %d/%d bytes %d%%", state.name(), state.status(),
							state.bytesDownloaded(), state.totalBytesToDownload(), state.transferProgressPercentage()));
					if(state.status() == AssetPackStatus.COMPLETED) {
						JXLSDKMgr.OtherEventsCB(JXLSDKMgr.XL_ASSETPACK_COMPLETED, state.name());
					} else if(state.status() == AssetPackStatus.FAILED) {
						Log.i(TAG, "asset pack " + state.name() + " failed: " + state.errorCode());
						JXLSDKMgr.OtherEventsCB(JXLSDKMgr.XL_ASSETPACK_COMPLETED, "");
					}
				}
			});
		}
		return m_AssetPackManager;
	}

	/**
	 * The folder of a downloaded on-demand pack, "" while it is not downloaded.
	 */
	public static String GetOndemandAssetPath(Activity ac, String pack)
	{
		AssetPackLocation location = getAssetPackManager(ac).getPackLocation(pack);
		if(location == null) {
			Log.i(TAG, "on-demand pack not downloaded: " + pack);
			return "";
		}
		return location.assetsPath();
	}

	/**
	 * Starts the download; progress lands in the m_n* fields, and the end is
	 * XLSDK_ASSETPACK_COMPLETED with the pack name ("" on failure).
	 */
	public static void DownloadOndemandAssetPack(Activity ac, final String pack)
	{
		m_nAssetPackStatus = AssetPackStatus.PENDING;
		m_nBytesDownloaded = 0;
		m_nTransferProgressPercentage = 0;
		getAssetPackManager(ac).fetch(Collections.singletonList(pack)).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				Log.i(TAG, "fetch " + pack + ": " + e.getLocalizedMessage());
			}
		});
	}

	public static void RemoveOndemandAssetPack(Activity ac, String pack)
	{
		getAssetPackManager(ac).removePack(pack);
		Log.i(TAG, "RemoveOndemandAssetPack: " + pack);
	}

	/**
	 * 0: status, 1: bytes downloaded, 2: transfer percentage; -1 for another type.
	 */
	public static long GetAssetPackDownloadInfo(int type)
	{
		switch(type) {
			case 0:
				return m_nAssetPackStatus;
			case 1:
				return m_nBytesDownloaded;
			case 2:
				return m_nTransferProgressPercentage;
			default:
				return -1;
		}
	}
}
