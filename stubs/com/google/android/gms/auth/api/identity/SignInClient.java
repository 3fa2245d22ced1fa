// Stand-in for One Tap's SignInClient: sign-in services and Play services aren't on these machines.
// A Google id token is offered for the server client id (only once the person has signed in to it when
// filtering by authorized accounts); the stand-in keeps no saved passwords. The pending intent's intent
// comes back as the result data (see StandInGoogleAccount).
package com.google.android.gms.auth.api.identity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.StandInGoogleAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SignInClient {
    private final Activity m_Activity;

    SignInClient(Activity activity) { m_Activity = activity; }

    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        BeginSignInRequest.GoogleIdTokenRequestOptions options = request.m_GoogleIdTokenOptions;
        if (options.m_bSupported && options.m_kServerClientId != null
                && (!options.m_bFilterByAuthorizedAccounts || StandInGoogleAccount.hasAuthorized(options.m_kServerClientId))) {
            Intent intent = new Intent("com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN");
            intent.setPackage(m_Activity.getPackageName());
            intent.putExtra(StandInGoogleAccount.EXTRA_SIGN_IN, true);
            intent.putExtra(StandInGoogleAccount.EXTRA_CLIENT_ID, options.m_kServerClientId);
            PendingIntent pendingIntent = PendingIntent.getActivity(m_Activity, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            return Tasks.forResult(new BeginSignInResult(pendingIntent));
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED, "Cannot find a matching credential.")));
    }

    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null || !data.getBooleanExtra(StandInGoogleAccount.EXTRA_SIGN_IN, false))
            throw new ApiException(new Status(CommonStatusCodes.CANCELED));
        GoogleSignInAccount account = StandInGoogleAccount.signIn(data.getStringExtra(StandInGoogleAccount.EXTRA_CLIENT_ID), true);
        return new SignInCredential(account.getEmail(), account.getIdToken(), null);
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
