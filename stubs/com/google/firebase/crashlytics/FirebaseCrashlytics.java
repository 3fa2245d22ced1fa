// Stand-in for Firebase Crashlytics: the real one needs Google Play services and Firebase's servers.
// It keeps the user id, custom keys and recorded exceptions in public fields a test reads back.
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics {
	private static FirebaseCrashlytics s_Instance;
	private final FirebaseApp m_App;

	public String m_UserId;
	public final Map<String, String> m_Keys = new LinkedHashMap<>();
	public final List<Throwable> m_Exceptions = new ArrayList<>();

	private FirebaseCrashlytics(FirebaseApp app) {
		m_App = app;
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseCrashlytics(app);
		return s_Instance;
	}

	public synchronized void setUserId(String identifier) {
		m_UserId = identifier;
	}

	public synchronized void setCustomKey(String key, String value) {
		m_Keys.put(key, value);
	}

	public synchronized void recordException(Throwable throwable) {
		if (throwable != null) m_Exceptions.add(throwable);
	}
}
