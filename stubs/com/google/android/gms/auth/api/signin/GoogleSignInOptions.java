// Stand-in for Google Sign-In's GoogleSignInOptions: sign-in services and Play services aren't on these
// machines. Holds what the app asks for: an id token for a server client id, the email.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false);

    final String m_kServerClientId;
    final boolean m_bRequestEmail;

    private GoogleSignInOptions(String serverClientId, boolean requestEmail) {
        m_kServerClientId = serverClientId;
        m_bRequestEmail = requestEmail;
    }

    public static final class Builder {
        private String m_kServerClientId;
        private boolean m_bRequestEmail;

        public Builder(GoogleSignInOptions options) {
            m_kServerClientId = options.m_kServerClientId;
            m_bRequestEmail = options.m_bRequestEmail;
        }

        public Builder requestIdToken(String serverClientId) { m_kServerClientId = serverClientId; return this; }

        public Builder requestEmail() { m_bRequestEmail = true; return this; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(m_kServerClientId, m_bRequestEmail); }
    }
}
