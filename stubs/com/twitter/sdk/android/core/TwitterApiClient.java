// Stand-in for Twitter Kit's TwitterApiClient (Twitter Kit is not served; Twitter sign-in is a sign-in service).
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.MediaService;

public class TwitterApiClient {
	final TwitterSession m_Session;

	public TwitterApiClient(TwitterSession session) {
		m_Session = session;
	}

	public MediaService getMediaService() {
		return new MediaService(m_Session);
	}
}
