// Stand-in for Facebook's LoginResult (facebook-login): the sign-in service isn't reachable here.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken m_AccessToken;

    LoginResult(AccessToken accessToken) {
        m_AccessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return m_AccessToken;
    }
}
