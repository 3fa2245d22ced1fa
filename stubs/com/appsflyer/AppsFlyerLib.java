// Stand-in for the AppsFlyer SDK (the real 6.13.0 fails to load under the JVM's verifier and never calls
// back): records events (m_Events, read by tests) and the uninstall token, answers start and the
// conversion data on the main thread, and makes the AppsFlyer UID once per install. The user and
// privacy settings only shape what the real one sends to its servers, so they are only accepted.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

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

        LoggedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final AppsFlyerLib m_kInstance = new AppsFlyerLib();

    public final List<LoggedEvent> m_Events = Collections.synchronizedList(new ArrayList<>());
    public String m_kUninstallToken;
    private String m_kDevKey;
    private AppsFlyerConversionListener m_kConversionListener;

    public static AppsFlyerLib getInstance() {
        return m_kInstance;
    }

    public String getSdkVersion() {
        return "6.13.0 (stand-in)";
    }

    public void setCollectIMEI(boolean collect) { }
    public void setAndroidIdData(String androidId) { }
    public void setCustomerUserId(String userId) { }
    public void setDebugLog(boolean debug) { }
    public void anonymizeUser(boolean anonymize) { }
    public void setCurrencyCode(String currency) { }
    public void setUserEmails(AppsFlyerProperties.EmailsCryptType type, String... emails) { }

    public void updateServerUninstallToken(Context context, String token) { m_kUninstallToken = token; }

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
        m_Events.add(new LoggedEvent(eventName, values));
        Log.i(TAG, "logEvent " + eventName + " " + values);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
    }
}
