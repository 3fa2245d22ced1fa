// Stand-in for the Nutaku SDK's API calls (the Nutaku platform is not served here): the heartbeat of the
// signed-in user is logged; the game handshake has no Nutaku server to forward it, so it fails.
package com.nutaku.sdk;

import android.util.Log;

import com.nutaku.sdk.gi.gamehandshake.NutakuGameHandshakeResponse;

public class NutakuApi {
    public static void sendHeartbeat() {
        if (NutakuCurrentUser.getUserId() == 0) {
            Log.i(NutakuAndroidSdk.TAG, "sendHeartbeat: no user");
            return;
        }
        Log.i(NutakuAndroidSdk.TAG, "sendHeartbeat user " + NutakuCurrentUser.getUserId());
    }

    public static NutakuGameHandshakeResponse postGameHandshake() {
        if (!NutakuCurrentUser.isValidAndFresh()) {
            return new NutakuGameHandshakeResponse(false, 401, "no signed-in user", "", 0, "");
        }
        return new NutakuGameHandshakeResponse(false, 503, "game handshake is not served here", "", 0, "");
    }
}
