// Stand-in for Facebook's Profile (facebook-core): the sign-in service isn't reachable here. The
// signed-in person's profile is made from their user id.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class Profile {
    private static Profile s_Current;

    private final String m_Id;
    private final String m_Name;

    Profile(String id, String name) {
        m_Id = id;
        m_Name = name;
    }

    static Profile forUser(String userId) {
        // The name is made up from the id, where the real profile has the person's name: id
        // 1234567 gives "Facebook User 4567".
        return new Profile(userId, "Facebook User " + userId.substring(Math.max(0, userId.length() - 4)));
    }

    public String getId() {
        return m_Id;
    }

    public String getName() {
        return m_Name;
    }

    static void setCurrentProfile(final Profile profile) {
        final Profile old;
        synchronized (Profile.class) {
            old = s_Current;
            s_Current = profile;
        }
        if (old == null ? profile == null : profile != null && old.m_Id.equals(profile.m_Id)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ProfileTracker t : ProfileTracker.s_Trackers) {
                    t.onCurrentProfileChanged(old, profile);
                }
            }
        });
    }
}
