// Stand-in for Firebase Realtime Database's DatabaseError (see FirebaseDatabase): the reason a listener was
// cancelled. Nothing is denied locally, so the stand-in never cancels a listener and makes none.
package com.google.firebase.database;

public class DatabaseError {
	private final String m_Message;

	private DatabaseError(String message) {
		m_Message = message;
	}

	public Exception toException() {
		return new Exception(m_Message);
	}
}
