// Stand-in for Google Sign-In's GoogleSignInApi (reached as Auth.GoogleSignInApi): sign-in services
// and Play services aren't on these machines.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
