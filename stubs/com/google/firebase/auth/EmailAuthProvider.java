// Stand-in for Firebase Auth's EmailAuthProvider (see FirebaseAuth): wraps an e-mail address and password.
package com.google.firebase.auth;

public class EmailAuthProvider {
	public static AuthCredential getCredential(String email, String password) {
		return new AuthCredential("password", email, password);
	}
}
