// Stand-in for Firebase Auth's AuthCredential (see FirebaseAuth): a provider with the id and secret given to it.
package com.google.firebase.auth;

public class AuthCredential {
	final String m_Provider;	// "google.com" or "password"
	final String m_Id;			// Google id token, or e-mail address
	final String m_Secret;		// password, null for Google

	AuthCredential(String provider, String id, String secret) {
		m_Provider = provider;
		m_Id = id;
		m_Secret = secret;
	}

	/** The account this credential names: one account per Google id token or e-mail address. */
	String key() {
		return m_Provider + ":" + m_Id;
	}
}
