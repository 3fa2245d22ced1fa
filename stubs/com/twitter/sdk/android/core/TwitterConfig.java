// Stand-in for Twitter Kit's TwitterConfig (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

import android.content.Context;

public class TwitterConfig {
	final DefaultLogger m_Logger;
	final TwitterAuthConfig m_AuthConfig;
	final boolean m_Debug;

	TwitterConfig(Builder b) {
		m_Logger = b.m_Logger;
		m_AuthConfig = b.m_AuthConfig;
		m_Debug = b.m_Debug;
	}

	public static class Builder {
		DefaultLogger m_Logger = new DefaultLogger(android.util.Log.INFO);
		TwitterAuthConfig m_AuthConfig;
		boolean m_Debug;

		/**
		 * The context is only checked, not kept, while Twitter Kit's builder keeps the application
		 * context.
		 */
		public Builder(Context context) {
			if (context == null) {
				throw new IllegalArgumentException("Context must not be null.");
			}
		}

		public Builder logger(DefaultLogger logger) {
			m_Logger = logger;
			return this;
		}

		public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
			m_AuthConfig = authConfig;
			return this;
		}

		public Builder debug(boolean debug) {
			m_Debug = debug;
			return this;
		}

		public TwitterConfig build() {
			return new TwitterConfig(this);
		}
	}
}
