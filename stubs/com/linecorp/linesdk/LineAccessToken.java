// Stand-in for the LINE SDK's LineAccessToken (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk;

public class LineAccessToken {
	final String m_Token;

	public LineAccessToken(String token) {
		m_Token = token;
	}

	public String getTokenString() {
		return m_Token;
	}
}
