// Stand-in for Firebase Auth's AuthResult (see FirebaseAuth): the user a sign-in or link gave.
package com.google.firebase.auth;

public class AuthResult {
	private final FirebaseUser m_User;

	AuthResult(FirebaseUser user) {
		m_User = user;
	}

	public FirebaseUser getUser() {
		return m_User;
	}
}
