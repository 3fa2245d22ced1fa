// Stand-in for Facebook's AppLinkData (facebook-applinks): the service that matches installs to ad
// clicks isn't reachable here, so there is never a deferred link; the handler is told so on a
// background thread, as the real one answers.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private AppLinkData() {
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(null);
            }
        }).start();
    }
}
