// Stand-in for Facebook's ProfileTracker (facebook-core): the Facebook SDK doesn't resolve here.
// Tracks from construction until stopTracking; told of changes on the main thread.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProfileTracker {
    static final List<ProfileTracker> s_Trackers = new CopyOnWriteArrayList<>();

    public ProfileTracker() {
        s_Trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        s_Trackers.remove(this);
    }
}
