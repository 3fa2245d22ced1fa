// Stand-in for Twitter Kit's Twitter entry point (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

public class Twitter {
	static final String TAG = "Twitter";

	public static synchronized void initialize(TwitterConfig config) {
		TwitterCore.s_Inst = new TwitterCore(config);
		if (config.m_Debug) {
			config.m_Logger.d(TAG, "initialized, consumer key set: "
				+ (config.m_AuthConfig != null && !config.m_AuthConfig.m_ConsumerKey.isEmpty()));
		}
	}
}
