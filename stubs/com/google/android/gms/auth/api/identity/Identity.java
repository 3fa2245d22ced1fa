// Stand-in for Google Identity Services' Identity entry point (One Tap): sign-in services and Play
// services aren't on these machines.
package com.google.android.gms.auth.api.identity;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.StandInGoogleAccount;

public final class Identity {
    public static SignInClient getSignInClient(Activity activity) {
        StandInGoogleAccount.setContext(activity);
        return new SignInClient(activity);
    }
}
