// Stand-in for Google Sign-In's GoogleSignInClient: sign-in services and Play services aren't on these
// machines. The sign-in intent carries the options; handed back to Auth.GoogleSignInApi it signs the
// device's person in (see StandInGoogleAccount).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity m_Activity;
    private final GoogleSignInOptions m_Options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        m_Activity = activity;
        m_Options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        intent.setPackage(m_Activity.getPackageName());
        intent.putExtra(StandInGoogleAccount.EXTRA_SIGN_IN, true);
        intent.putExtra(StandInGoogleAccount.EXTRA_CLIENT_ID, m_Options.m_kServerClientId);
        intent.putExtra(StandInGoogleAccount.EXTRA_REQUEST_EMAIL, m_Options.m_bRequestEmail);
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
