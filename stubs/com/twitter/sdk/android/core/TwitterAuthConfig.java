// Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

	final String m_ConsumerKey;
	final String m_ConsumerSecret;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		m_ConsumerKey = consumerKey == null ? "" : consumerKey.trim();
		m_ConsumerSecret = consumerSecret == null ? "" : consumerSecret.trim();
	}

	public String getConsumerKey() {
		return m_ConsumerKey;
	}
}
