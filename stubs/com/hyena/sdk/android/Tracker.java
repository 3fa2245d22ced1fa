// Stand-in for the Hyena analytics tracker (the Hyena SDK is not served here): records login, logout
// and charge in m_Events, which tests read, and answers true.
package com.hyena.sdk.android;

import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

public class Tracker {
    static final String TAG = "HyenaTracker";

    public final List<String> m_Events = Collections.synchronizedList(new ArrayList<>());
    private final String m_kPackageName;
    private final String m_kAppKey;
    private String m_kMembership = "";

    Tracker(String packageName, String appKey) {
        m_kPackageName = packageName;
        m_kAppKey = appKey;
    }

    public boolean login(String membershipName, String type) {
        m_kMembership = membershipName;
        return record("login:" + membershipName + ":" + type);
    }

    public boolean logout() {
        String event = "logout:" + m_kMembership;
        m_kMembership = "";
        return record(event);
    }

    public boolean charge(String itemName, String packageName, int price, String isPurchased) {
        return record("charge:" + m_kMembership + ":" + itemName + ":" + packageName + ":" + price + ":" + isPurchased);
    }

    private boolean record(String event) {
        m_Events.add(event);
        Log.i(TAG, m_kAppKey + "@" + m_kPackageName + " " + event);
        return true;
    }
}
