// Stand-in for One Tap's BeginSignInRequest: sign-in services and Play services aren't on these machines.
// The stand-in keeps no saved passwords, so the password options are only accepted.
package com.google.android.gms.auth.api.identity;

/**
 * Keeps only the Google id token options, which SignInClient reads through package-visible fields;
 * unless they are set, build uses default options whose supported flag is false, so beginSignIn
 * offers no credential.
 */
public class BeginSignInRequest {
    final GoogleIdTokenRequestOptions m_GoogleIdTokenOptions;

    private BeginSignInRequest(GoogleIdTokenRequestOptions idToken) { m_GoogleIdTokenOptions = idToken; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private GoogleIdTokenRequestOptions m_GoogleIdTokenOptions = GoogleIdTokenRequestOptions.builder().build();

        public Builder setPasswordRequestOptions(PasswordRequestOptions options) { return this; }

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) { m_GoogleIdTokenOptions = options; return this; }

        public BeginSignInRequest build() { return new BeginSignInRequest(m_GoogleIdTokenOptions); }
    }

    public static final class PasswordRequestOptions {
        private PasswordRequestOptions() {
        }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            public Builder setSupported(boolean supported) { return this; }

            public PasswordRequestOptions build() { return new PasswordRequestOptions(); }
        }
    }

    public static final class GoogleIdTokenRequestOptions {
        final boolean m_bSupported;
        final String m_kServerClientId;
        final boolean m_bFilterByAuthorizedAccounts;

        private GoogleIdTokenRequestOptions(boolean supported, String serverClientId, boolean filter) {
            m_bSupported = supported;
            m_kServerClientId = serverClientId;
            m_bFilterByAuthorizedAccounts = filter;
        }

        public static Builder builder() { return new Builder(); }

        public static final class Builder {
            private boolean m_bSupported;
            private String m_kServerClientId;
            private boolean m_bFilterByAuthorizedAccounts = true;

            public Builder setSupported(boolean supported) { m_bSupported = supported; return this; }

            public Builder setServerClientId(String serverClientId) { m_kServerClientId = serverClientId; return this; }

            public Builder setFilterByAuthorizedAccounts(boolean filter) { m_bFilterByAuthorizedAccounts = filter; return this; }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(m_bSupported, m_kServerClientId, m_bFilterByAuthorizedAccounts);
            }
        }
    }
}
