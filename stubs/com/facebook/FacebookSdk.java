// Stand-in for Facebook's FacebookSdk (facebook-core): the sign-in service isn't reachable and the SDK
// doesn't resolve here. It keeps the app context and loads the signed-in person's token saved on the device.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context s_Context;

    public static synchronized void sdkInitialize(Context context) {
        s_Context = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(s_Context);
    }

    public static Context getApplicationContext() {
        return s_Context;
    }

    // Data collection settings: the stand-in collects nothing, so they are only accepted.
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void setAutoLogAppEventsEnabled(boolean enabled) {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
    }

    public static String getSdkVersion() {
        return "18.3.0";
    }
}
