// Stand-in for the LINE SDK's LineApiClientBuilder (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
	final String m_ChannelId;

	public LineApiClientBuilder(Context context, String channelId) {
		if (channelId == null || channelId.isEmpty()) {
			throw new IllegalArgumentException("channel id is empty");
		}
		m_ChannelId = channelId;
	}

	public LineApiClient build() {
		return new LineApiClient(m_ChannelId);
	}
}
