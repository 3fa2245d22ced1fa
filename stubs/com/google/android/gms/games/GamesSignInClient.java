// Stand-in for Play Games Services v2's GamesSignInClient: Play services and the Play Games app aren't
// on these machines. signIn signs the device's player in to this app (kept in SharedPreferences);
// isAuthenticated answers whether the player has signed in.
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private final SharedPreferences m_Prefs;

    GamesSignInClient(SharedPreferences prefs) { m_Prefs = prefs; }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(m_Prefs.getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        m_Prefs.edit().putBoolean("signed_in", true).commit();
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
