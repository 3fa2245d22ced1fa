// Stand-in for Play Games Services v2's GamesSignInClient: Play services and the Play Games app aren't
// on these machines. signIn signs the device's player in (a player id made on first sign-in);
// isAuthenticated answers whether the player has signed in to this app.
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class GamesSignInClient {
    private final SharedPreferences m_Prefs;

    GamesSignInClient(SharedPreferences prefs) { m_Prefs = prefs; }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(m_Prefs.getBoolean("signed_in", false)));
    }

    public Task<AuthenticationResult> signIn() {
        synchronized (GamesSignInClient.class) {
            if (m_Prefs.getString("player_id", null) == null) {
                SecureRandom random = new SecureRandom();
                StringBuilder sb = new StringBuilder("g");
                for (int i = 0; i < 20; i++)
                    sb.append(random.nextInt(10));
                m_Prefs.edit().putString("player_id", sb.toString()).commit();
            }
            m_Prefs.edit().putBoolean("signed_in", true).commit();
        }
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
