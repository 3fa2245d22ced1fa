// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase): the reason a listener was cancelled.
package com.google.firebase.database;

public class DatabaseError {
	private final String m_Message;

	DatabaseError(String message) {
		m_Message = message;
	}

	public Exception toException() {
		return new Exception(m_Message);
	}
}
