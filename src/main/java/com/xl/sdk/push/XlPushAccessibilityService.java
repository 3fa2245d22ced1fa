/*
 * Records which app is in the foreground and starts the push service on accessibility callbacks.
 * On connect, and again on every event, it asks XlPushMgr to start XlPushService; XlPushMgr does
 * this only when its store holds at least one entry. Window-state-change events update a static
 * package name, which isForeground compares against.
 */
package com.xl.sdk.push;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class XlPushAccessibilityService extends AccessibilityService {
    static final String TAG = "XlPushAccessibilityService";
    /**
     * Static and shared by every caller of isForeground. It is written only by
     * TYPE_WINDOW_STATE_CHANGED events that carry a package name.
     */
    static String m_kForegroundPackageName = "";

    @Override
    protected void onServiceConnected() {
        Log.d(TAG, "onServiceConnected");
        XlPushMgr.startPushService(getApplicationContext(), XlPushMgr.INTENT_ACTION_SHOWEVENTS);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        processAccessibilityEnvent(accessibilityEvent);
    }

    @Override
    public void onInterrupt() {
        Log.d(TAG, "onInterrupt");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        return START_STICKY_COMPATIBILITY;
    }

    private void processAccessibilityEnvent(AccessibilityEvent accessibilityEvent) {
        final int eventType = accessibilityEvent.getEventType();
        Log.i(TAG, AccessibilityEvent.eventTypeToString(eventType));
        // Runs for every event type, not only window changes.
        XlPushMgr.startPushService(this.getApplicationContext());

        switch (eventType) {
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                // Events without a package name keep the previous foreground value.
                if (accessibilityEvent.getPackageName() == null) break;
                m_kForegroundPackageName = accessibilityEvent.getPackageName().toString();
            }
            break;
        }

    }


    static public boolean isForeground(String packageName) {
        // packageName must be non-null. The match is exact and case-sensitive against the last
        // recorded window package.
        return packageName.equals(m_kForegroundPackageName);
    }

}
