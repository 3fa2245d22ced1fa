// Stand-in for Play Games Services v2's AuthenticationResult: Play services aren't on these machines.
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean m_bAuthenticated;

    AuthenticationResult(boolean authenticated) { m_bAuthenticated = authenticated; }

    public boolean isAuthenticated() { return m_bAuthenticated; }
}
