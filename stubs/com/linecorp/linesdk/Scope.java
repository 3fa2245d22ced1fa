// Stand-in for the LINE SDK's Scope (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk;

public class Scope {
	public static final Scope PROFILE = new Scope("profile");

	final String m_Code;

	Scope(String code) {
		m_Code = code;
	}

	public String getCode() {
		return m_Code;
	}
}
