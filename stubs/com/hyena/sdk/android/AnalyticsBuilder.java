// Stand-in for the Hyena analytics SDK's builder (the Hyena SDK is not served here): builds a Tracker
// for the app key.
package com.hyena.sdk.android;

import android.app.Activity;

public class AnalyticsBuilder {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Tracker build(Activity activity, String appKey) {
            return new Tracker(activity.getPackageName(), appKey);
        }
    }
}
