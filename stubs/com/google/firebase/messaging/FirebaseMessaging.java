// Stand-in for Firebase Cloud Messaging: the real one needs Google Play services (it fails here).
// It makes a registration token once per install (kept in the app's preferences until deleteToken).
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.StandInFirebase;

import java.security.SecureRandom;

public class FirebaseMessaging {
	private static final String KEY_TOKEN = "token";
	private static FirebaseMessaging s_Instance;
	private final FirebaseApp m_App;
	private final SharedPreferences m_Prefs;

	private FirebaseMessaging(FirebaseApp app) {
		m_App = app;
		m_Prefs = app.getApplicationContext().getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
	}

	public static synchronized FirebaseMessaging getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseMessaging(app);
		return s_Instance;
	}

	public Task<String> getToken() {
		return StandInFirebase.later(() -> {
			String token = m_Prefs.getString(KEY_TOKEN, "");
			if (token.isEmpty()) {
				byte[] bytes = new byte[48];
				new SecureRandom().nextBytes(bytes);
				token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
				m_Prefs.edit().putString(KEY_TOKEN, token).commit();
			}
			return token;
		});
	}

	/** The next getToken makes a new token. */
	public Task<Void> deleteToken() {
		return StandInFirebase.later(() -> {
			m_Prefs.edit().remove(KEY_TOKEN).commit();
			return null;
		});
	}
}
