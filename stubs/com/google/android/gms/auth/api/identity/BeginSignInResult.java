// Stand-in for One Tap's BeginSignInResult: sign-in services and Play services aren't on these machines.
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public class BeginSignInResult {
    private final PendingIntent m_PendingIntent;

    BeginSignInResult(PendingIntent pendingIntent) { m_PendingIntent = pendingIntent; }

    public PendingIntent getPendingIntent() { return m_PendingIntent; }
}
