// Stand-in for the AppsFlyer SDK (the real 6.13.0 fails to load under the JVM's verifier and never calls
// back): records settings and events (m_Events, read by tests), answers start and the conversion data
// on the main thread, and makes the AppsFlyer UID once per install.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppsFlyerLib {
    static final String TAG = "AppsFlyer";

    public static class LoggedEvent {
        public final String name;
        public final Map<String, Object> values;
        public final String customerUserId;
        public final String currency;

        LoggedEvent(String name, Map<String, Object> values, String customerUserId, String currency) {
            this.name = name;
            this.values = values;
            this.customerUserId = customerUserId;
            this.currency = currency;
        }
    }

    private static final AppsFlyerLib m_kInstance = new AppsFlyerLib();

    public final List<LoggedEvent> m_Events = Collections.synchronizedList(new ArrayList<>());
    public String m_kCustomerUserId;
    public String m_kAndroidId;
    public String m_kCurrency;
    public String m_kUninstallToken;
    public final List<String> m_kEmailHashes = new ArrayList<>();
    public boolean m_bAnonymized;
    public boolean m_bCollectIMEI = true;
    public boolean m_bDebug;
    private String m_kDevKey;
    private AppsFlyerConversionListener m_kConversionListener;

    public static AppsFlyerLib getInstance() {
        return m_kInstance;
    }

    public String getSdkVersion() {
        return "6.13.0 (stand-in)";
    }

    public void setCollectIMEI(boolean collect) { m_bCollectIMEI = collect; }
    public void setAndroidIdData(String androidId) { m_kAndroidId = androidId; }
    public void setCustomerUserId(String userId) { m_kCustomerUserId = userId; }
    public void setDebugLog(boolean debug) { m_bDebug = debug; }
    public void anonymizeUser(boolean anonymize) { m_bAnonymized = anonymize; }
    public void setCurrencyCode(String currency) { m_kCurrency = currency; }
    public void updateServerUninstallToken(Context context, String token) { m_kUninstallToken = token; }

    public void setUserEmails(AppsFlyerProperties.EmailsCryptType type, String... emails) {
        m_kEmailHashes.clear();
        for (String email : emails) {
            m_kEmailHashes.add(sha256(email));
        }
    }

    // Made once per install and kept.
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = prefs(context);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + (new SecureRandom().nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        m_kDevKey = devKey;
        m_kConversionListener = listener;
        getAppsFlyerUID(context);
        return this;
    }

    // The launch is answered on the main thread; the first launch of an install is reported as an
    // organic install to the conversion listener, later ones as re-opens.
    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (devKey == null || devKey.isEmpty() || (m_kDevKey != null && !m_kDevKey.equals(devKey))) {
            final String error = "dev key is empty or differs from init";
            main.post(() -> {
                if (listener != null) listener.onError(41, error);
                if (m_kConversionListener != null) m_kConversionListener.onConversionDataFail(error);
            });
            return;
        }
        SharedPreferences prefs = prefs(context);
        long installTime = prefs.getLong("install_time", 0);
        final boolean firstLaunch = installTime == 0;
        if (firstLaunch) {
            installTime = System.currentTimeMillis();
            prefs.edit().putLong("install_time", installTime).apply();
        }
        final Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Organic");
        conversion.put("is_first_launch", firstLaunch);
        conversion.put("install_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(installTime)));
        final AppsFlyerConversionListener conversionListener = m_kConversionListener;
        main.post(() -> {
            if (listener != null) listener.onSuccess();
            if (conversionListener != null) conversionListener.onConversionDataSuccess(conversion);
        });
        Log.i(TAG, "start, first launch: " + firstLaunch);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Map<String, Object> values = eventValues == null ? null : new HashMap<>(eventValues);
        m_Events.add(new LoggedEvent(eventName, values, m_bAnonymized ? null : m_kCustomerUserId, m_kCurrency));
        Log.i(TAG, "logEvent " + eventName + " " + values);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
