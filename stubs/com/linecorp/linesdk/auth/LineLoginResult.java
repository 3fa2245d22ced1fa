// Stand-in for the LINE SDK's LineLoginResult (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Carries no ID token, nonce or friendship status, unlike the LINE SDK's LineLoginResult.
 */
public class LineLoginResult {
	final LineApiResponseCode m_Code;
	final LineCredential m_Credential;
	final LineProfile m_Profile;
	final LineApiError m_Error;

	LineLoginResult(LineApiResponseCode code, LineCredential credential, LineProfile profile, LineApiError error) {
		m_Code = code;
		m_Credential = credential;
		m_Profile = profile;
		m_Error = error;
	}

	public LineApiResponseCode getResponseCode() {
		return m_Code;
	}

	public LineCredential getLineCredential() {
		return m_Credential;
	}

	public LineProfile getLineProfile() {
		return m_Profile;
	}

	public LineApiError getErrorData() {
		return m_Error;
	}
}
