// Stand-in for play-services-base's GoogleApiAvailability: Google Play services isn't on these
// machines (the real class answers SERVICE_INVALID); the stand-ins of the gms family are, so this one
// reports Play services present.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability s_Inst = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() { return s_Inst; }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
