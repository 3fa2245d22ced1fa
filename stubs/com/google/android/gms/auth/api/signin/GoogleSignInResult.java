// Stand-in for Google Sign-In's GoogleSignInResult: sign-in services and Play services aren't on these
// machines. Success when it holds an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount m_Account;

    public GoogleSignInResult(GoogleSignInAccount account) { m_Account = account; }

    public boolean isSuccess() { return m_Account != null; }

    public GoogleSignInAccount getSignInAccount() { return m_Account; }
}
