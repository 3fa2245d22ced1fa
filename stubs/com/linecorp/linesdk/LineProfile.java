// Stand-in for the LINE SDK's LineProfile (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk;

import android.net.Uri;

public class LineProfile {
	final String m_UserId;
	final String m_DisplayName;
	final Uri m_PictureUrl;

	public LineProfile(String userId, String displayName, Uri pictureUrl) {
		m_UserId = userId;
		m_DisplayName = displayName;
		m_PictureUrl = pictureUrl;
	}

	public String getUserId() {
		return m_UserId;
	}

	public String getDisplayName() {
		return m_DisplayName;
	}

	public Uri getPictureUrl() {
		return m_PictureUrl;
	}
}
