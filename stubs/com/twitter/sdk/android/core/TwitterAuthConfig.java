// Stand-in for Twitter Kit's TwitterAuthConfig (Twitter Kit is not served; Twitter sign-in is a sign-in service).
// The sign-in screen needs the consumer key; no request is signed here, so the secret is not kept.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
	public static final int DEFAULT_AUTH_REQUEST_CODE = 140;

	final String m_ConsumerKey;

	public TwitterAuthConfig(String consumerKey, String consumerSecret) {
		m_ConsumerKey = consumerKey == null ? "" : consumerKey.trim();
	}

	public String getConsumerKey() {
		return m_ConsumerKey;
	}
}
