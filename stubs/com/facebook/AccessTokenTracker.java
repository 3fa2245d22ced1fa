// Stand-in for Facebook's AccessTokenTracker (facebook-core): the Facebook SDK doesn't resolve here.
// Tracks from construction until stopTracking; told of changes on the main thread.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    static final List<AccessTokenTracker> s_Trackers = new CopyOnWriteArrayList<>();

    public AccessTokenTracker() {
        s_Trackers.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void stopTracking() {
        s_Trackers.remove(this);
    }
}
