// Stand-in for Firebase Crashlytics: the real one needs Google Play services and Firebase's servers.
// It keeps the custom keys in a public field a test reads back; the user id and recorded exceptions
// only make the real one's reports to Firebase's servers, so they are only accepted.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
	private static FirebaseCrashlytics s_Instance;
	private final FirebaseApp m_App;

	public final Map<String, String> m_Keys = new LinkedHashMap<>();

	private FirebaseCrashlytics(FirebaseApp app) {
		m_App = app;
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseCrashlytics(app);
		return s_Instance;
	}

	public void setUserId(String identifier) {
	}

	public synchronized void setCustomKey(String key, String value) {
		m_Keys.put(key, value);
	}

	public void recordException(Throwable throwable) {
	}
}
