// Stand-in for the Xsolla Payments SDK's access token (Xsolla billing is not served here).
package com.xsolla.android.payments.data;

public class AccessToken {
    private final String m_kToken;

    public AccessToken(String token) {
        m_kToken = token;
    }

    public String getToken() {
        return m_kToken;
    }
}
