// Stand-in for Audience Network's BuildConfigApi (audience-network-sdk): the ad SDK isn't served here.
// Answers the SDK version the app was built with (the app logs "FAN version: 6.21.0").
package com.facebook.ads.internal.api;

import android.content.Context;

public final class BuildConfigApi {
    public static String getVersionName(Context context) {
        return "6.21.0";
    }
}
