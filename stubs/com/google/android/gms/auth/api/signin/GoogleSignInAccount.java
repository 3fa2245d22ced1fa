// Stand-in for Google Sign-In's GoogleSignInAccount: sign-in services and Play services aren't on
// these machines. Made by StandInGoogleAccount.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String m_kId;
    private final String m_kIdToken;
    private final String m_kEmail;
    private final String m_kDisplayName;

    GoogleSignInAccount(String id, String idToken, String email, String displayName) {
        m_kId = id;
        m_kIdToken = idToken;
        m_kEmail = email;
        m_kDisplayName = displayName;
    }

    public String getId() { return m_kId; }

    public String getIdToken() { return m_kIdToken; }

    public String getEmail() { return m_kEmail; }

    public String getDisplayName() { return m_kDisplayName; }
}
