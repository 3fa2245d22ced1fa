// Stand-in for Firebase Remote Config: the real one doesn't resolve here and its server can't be had.
// fetch() reads the parameters published in m_Published (the console's part, filled by a test), activate()
// makes the fetched values the active ones, and the getters answer from the active values.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.StandInFirebase;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class FirebaseRemoteConfig {
	private static FirebaseRemoteConfig s_Instance;
	private final FirebaseApp m_App;

	// Test hook: the parameters published in the Firebase console.
	public final Map<String, String> m_Published = new HashMap<>();
	private Map<String, String> m_Fetched;	// fetched and not yet activated
	private Map<String, String> m_Active = new HashMap<>();
	private long m_FetchTime;

	private FirebaseRemoteConfig(FirebaseApp app) {
		m_App = app;
	}

	public static synchronized FirebaseRemoteConfig getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseRemoteConfig(app);
		return s_Instance;
	}

	/** Within the interval of the last fetch the earlier fetched values are kept. */
	public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
		return StandInFirebase.later(() -> {
			long now = System.currentTimeMillis();
			if (m_FetchTime == 0 || now - m_FetchTime >= minimumFetchIntervalInSeconds * 1000) {
				m_Fetched = new HashMap<>(m_Published);
				m_FetchTime = now;
			}
			return null;
		});
	}

	/** true when this call activated fetched values, false when there were none left to activate. */
	public Task<Boolean> activate() {
		return StandInFirebase.later(() -> {
			if (m_Fetched == null) return false;
			m_Active = m_Fetched;
			m_Fetched = null;
			return true;
		});
	}

	public Set<String> getKeysByPrefix(String prefix) {
		Set<String> keys = new TreeSet<>();
		for (String key : m_Active.keySet())
			if (key.startsWith(prefix == null ? "" : prefix)) keys.add(key);
		return keys;
	}

	public String getString(String key) {
		String value = m_Active.get(key);
		return value == null ? "" : value;
	}

	public boolean getBoolean(String key) {
		String value = getString(key).trim().toLowerCase();
		return value.equals("1") || value.equals("true") || value.equals("t") || value.equals("yes")
				|| value.equals("y") || value.equals("on");
	}
}
