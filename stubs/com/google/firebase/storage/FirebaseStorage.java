// Stand-in for Firebase Cloud Storage: it isn't served here and Firebase's servers can't be had.
// Objects are kept as files under the app's files dir (firebase-storage/<path>).
package com.google.firebase.storage;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
	private static FirebaseStorage s_Instance;
	private final FirebaseApp m_App;
	final File m_Dir;
	final String m_Bucket;

	private FirebaseStorage(FirebaseApp app) {
		m_App = app;
		m_Dir = new File(app.getApplicationContext().getFilesDir(), "firebase-storage");
		m_Bucket = app.getApplicationContext().getPackageName();
	}

	public static synchronized FirebaseStorage getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseStorage(app);
		return s_Instance;
	}

	public StorageReference getReference() {
		return new StorageReference(this, "");
	}
}
