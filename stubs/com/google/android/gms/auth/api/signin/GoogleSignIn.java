// Stand-in for Google Sign-In's GoogleSignIn: sign-in services and Play services aren't on these machines.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignIn {
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        StandInGoogleAccount.setContext(activity);
        return new GoogleSignInClient(activity, options);
    }
}
