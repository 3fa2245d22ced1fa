// Stand-in for Play Games Services v2's PlayGamesSdk: Play services and the Play Games app aren't on
// these machines.
package com.google.android.gms.games;

import android.content.Context;
import android.util.Log;

public class PlayGamesSdk {
    public static void initialize(Context context) {
        Log.i("PlayGamesSdk", "initialize " + context.getPackageName());
    }
}
