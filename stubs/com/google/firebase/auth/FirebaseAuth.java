// Stand-in for Firebase Authentication: it isn't served here and Firebase's servers can't be had.
// It keeps the accounts it makes (one per Google id token or e-mail address, plus anonymous ones) in memory,
// signs users in and out, and completes its Tasks on the main thread.
package com.google.firebase.auth;

import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.StandInFirebase;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
	private static FirebaseAuth s_Instance;
	private final FirebaseApp m_App;
	final Map<String, FirebaseUser> m_Accounts = new HashMap<>();	// by AuthCredential.key()
	private final Map<FirebaseUser, String> m_Passwords = new HashMap<>();
	private FirebaseUser m_CurrentUser;

	private FirebaseAuth(FirebaseApp app) {
		m_App = app;
	}

	public static synchronized FirebaseAuth getInstance() {
		FirebaseApp app = FirebaseApp.getInstance();
		if (s_Instance == null || s_Instance.m_App != app)
			s_Instance = new FirebaseAuth(app);
		return s_Instance;
	}

	public FirebaseUser getCurrentUser() {
		return m_CurrentUser;
	}

	public void signOut() {
		m_CurrentUser = null;
	}

	/** An anonymous user already signed in stays; otherwise a new anonymous user is made. */
	public Task<AuthResult> signInAnonymously() {
		return StandInFirebase.later(() -> {
			if (m_CurrentUser == null || !m_CurrentUser.isAnonymous())
				m_CurrentUser = new FirebaseUser(this);
			return new AuthResult(m_CurrentUser);
		});
	}

	/** A Google credential signs in its account, made on first use; an e-mail one needs its password. */
	public Task<AuthResult> signInWithCredential(AuthCredential credential) {
		return StandInFirebase.later(() -> {
			check(credential);
			FirebaseUser user = m_Accounts.get(credential.key());
			if (credential.m_Secret != null) {
				if (user == null) throw new Exception("There is no user record corresponding to this identifier.");
				if (!credential.m_Secret.equals(m_Passwords.get(user)))
					throw new Exception("The password is invalid or the user does not have a password.");
			} else if (user == null) {
				user = new FirebaseUser(this);
				add(user, credential);
			}
			m_CurrentUser = user;
			return new AuthResult(user);
		});
	}

	public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
		AuthCredential credential = EmailAuthProvider.getCredential(email, password);
		return StandInFirebase.later(() -> {
			check(credential);
			if (m_Accounts.containsKey(credential.key()))
				throw new Exception("The email address is already in use by another account.");
			FirebaseUser user = new FirebaseUser(this);
			add(user, credential);
			m_CurrentUser = user;
			return new AuthResult(user);
		});
	}

	public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
		return signInWithCredential(EmailAuthProvider.getCredential(email, password));
	}

	void check(AuthCredential credential) throws Exception {
		if (credential == null || credential.m_Id == null || credential.m_Id.isEmpty())
			throw new Exception("The supplied auth credential is malformed or has expired.");
		if (credential.m_Secret != null) {
			if (!Patterns.EMAIL_ADDRESS.matcher(credential.m_Id).matches())
				throw new Exception("The email address is badly formatted.");
			if (credential.m_Secret.length() < 6)
				throw new Exception("The given password is invalid. [ Password should be at least 6 characters ]");
		}
	}

	void add(FirebaseUser user, AuthCredential credential) {
		m_Accounts.put(credential.key(), user);
		user.m_Providers.add(credential.m_Provider);
		if (credential.m_Secret != null) {
			user.m_Email = credential.m_Id;
			m_Passwords.put(user, credential.m_Secret);
		}
	}
}
