// Stand-in for One Tap's SignInCredential: sign-in services and Play services aren't on these machines.
package com.google.android.gms.auth.api.identity;

public class SignInCredential {
    private final String m_kId;
    private final String m_kGoogleIdToken;
    private final String m_kPassword;

    SignInCredential(String id, String googleIdToken, String password) {
        m_kId = id;
        m_kGoogleIdToken = googleIdToken;
        m_kPassword = password;
    }

    public String getId() { return m_kId; }

    public String getGoogleIdToken() { return m_kGoogleIdToken; }

    public String getPassword() { return m_kPassword; }
}
