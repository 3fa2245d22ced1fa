// Stand-in for the LINE SDK's LineApiError (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk;

public class LineApiError {
	final String m_Message;

	public LineApiError(String message) {
		m_Message = message;
	}

	@Override
	public String toString() {
		return "LineApiError{message='" + m_Message + "'}";
	}
}
