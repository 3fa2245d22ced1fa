// Stand-in for Firebase's FirebaseApp: Firebase's servers and Google Play services aren't here, so the
// com.google.firebase stand-ins work locally; this one holds the app context they share.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp s_Default;
	private final Context m_Context;

	private FirebaseApp(Context context) {
		m_Context = context;
	}

	/** A new application (as in a new test) gets a new app, so the services start afresh with it. */
	public static FirebaseApp initializeApp(Context context) {
		Context app = context.getApplicationContext();
		if (s_Default == null || s_Default.m_Context != app)
			s_Default = new FirebaseApp(app);
		return s_Default;
	}

	public static FirebaseApp getInstance() {
		if (s_Default == null)
			throw new IllegalStateException("Default FirebaseApp is not initialized. Call FirebaseApp.initializeApp(Context) first.");
		return s_Default;
	}

	public Context getApplicationContext() {
		return m_Context;
	}
}
