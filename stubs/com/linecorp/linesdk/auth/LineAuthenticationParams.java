// Stand-in for the LINE SDK's LineAuthenticationParams (LINE SDK is not served; LINE login is a sign-in service).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.List;

public class LineAuthenticationParams {
	final List<Scope> m_Scopes;

	LineAuthenticationParams(List<Scope> scopes) {
		m_Scopes = scopes;
	}

	public static class Builder {
		List<Scope> m_Scopes = new ArrayList<>();

		public Builder scopes(List<Scope> scopes) {
			m_Scopes = new ArrayList<>(scopes);
			return this;
		}

		public LineAuthenticationParams build() {
			return new LineAuthenticationParams(m_Scopes);
		}
	}
}
