// Stand-in for Twitter Kit's TwitterSession (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

public class TwitterSession {
	final TwitterAuthToken m_AuthToken;
	final long m_UserId;
	final String m_UserName;

	public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
		if (authToken == null) {
			throw new IllegalArgumentException("AuthToken must not be null.");
		}
		m_AuthToken = authToken;
		m_UserId = userId;
		m_UserName = userName;
	}

	public long getId() {
		return m_UserId;
	}

	public long getUserId() {
		return m_UserId;
	}

	public String getUserName() {
		return m_UserName;
	}

	public TwitterAuthToken getAuthToken() {
		return m_AuthToken;
	}
}
