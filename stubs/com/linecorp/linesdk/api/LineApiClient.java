// Stand-in for the LINE SDK's LineApiClient (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.auth.LineAuthenticationActivity;

public class LineApiClient {
	final String m_ChannelId;

	LineApiClient(String channelId) {
		m_ChannelId = channelId;
	}

	// Revokes the channel's current access token; false when there was none.
	public boolean logout() {
		return LineAuthenticationActivity.revoke(m_ChannelId);
	}
}
