// Stand-in for Twitter Kit's TwitterCore (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

public class TwitterCore {
	static TwitterCore s_Inst;

	final TwitterConfig m_Config;
	/**
	 * Sessions stay in memory only; Twitter Kit persists them in shared preferences.
	 */
	final SessionManager<TwitterSession> m_SessionManager = new SessionManager<>();

	TwitterCore(TwitterConfig config) {
		m_Config = config;
	}

	public static TwitterCore getInstance() {
		if (s_Inst == null) {
			throw new IllegalStateException("Must initialize Twitter before using getInstance()");
		}
		return s_Inst;
	}

	public String getVersion() {
		return "3.3.0";
	}

	public TwitterAuthConfig getAuthConfig() {
		return m_Config.m_AuthConfig;
	}

	public SessionManager<TwitterSession> getSessionManager() {
		return m_SessionManager;
	}

	public TwitterApiClient getApiClient(TwitterSession session) {
		return new TwitterApiClient(session);
	}
}
