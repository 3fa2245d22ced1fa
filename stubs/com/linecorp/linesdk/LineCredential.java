// Stand-in for the LINE SDK's LineCredential (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk;

public class LineCredential {
	final LineAccessToken m_AccessToken;

	public LineCredential(LineAccessToken accessToken) {
		m_AccessToken = accessToken;
	}

	public LineAccessToken getAccessToken() {
		return m_AccessToken;
	}
}
