// Stand-in for Twitter Kit's SessionManager (Twitter Kit is not served; Twitter sign-in is a sign-in service).
// Holds the active session for the life of the process.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
	private T m_Active;

	public synchronized T getActiveSession() {
		return m_Active;
	}

	public synchronized void setActiveSession(T session) {
		if (session == null) {
			throw new IllegalArgumentException("Session must not be null!");
		}
		m_Active = session;
	}

	public synchronized void clearActiveSession() {
		m_Active = null;
	}
}
