// Stand-in for the Unity engine's player (the engine is not part of this project): a plain
// FrameLayout as the player view; lifecycle, input and permission calls are accepted and logged.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayerForActivityOrService {
    private static final String TAG = "UnityPlayer";

    public enum MemoryUsage { Low, Medium, High, Critical }

    private final FrameLayout m_kFrameLayout;
    private final IUnityPlayerLifecycleEvents m_kLifecycleEvents;

    public UnityPlayerForActivityOrService(Context context, IUnityPlayerLifecycleEvents events) {
        m_kLifecycleEvents = events;
        // No rendering surface is added, so the player is just a black focusable frame, while
        // Unity draws the game into a surface view.
        m_kFrameLayout = new FrameLayout(context);
        m_kFrameLayout.setBackgroundColor(Color.BLACK);
        m_kFrameLayout.setFocusable(true);
        m_kFrameLayout.setFocusableInTouchMode(true);
    }

    public FrameLayout getFrameLayout() { return m_kFrameLayout; }

    public void newIntent(Intent intent) { Log.i(TAG, "newIntent " + intent); }
    public void onStart() { Log.i(TAG, "onStart"); }
    public void onStop() { Log.i(TAG, "onStop"); }
    public void onPause() { Log.i(TAG, "onPause"); }
    public void onResume() { Log.i(TAG, "onResume"); }
    public void onTrimMemory(MemoryUsage usage) { Log.i(TAG, "onTrimMemory " + usage); }
    public void configurationChanged(Configuration config) { Log.i(TAG, "configurationChanged"); }
    public void windowFocusChanged(boolean hasFocus) { Log.i(TAG, "windowFocusChanged " + hasFocus); }
    public boolean injectEvent(InputEvent event) { Log.i(TAG, "injectEvent " + event); return true; }

    public void destroy() {
        Log.i(TAG, "destroy");
        if (m_kLifecycleEvents != null)
            m_kLifecycleEvents.onUnityPlayerQuitted();
    }

    public void addPermissionRequest(PermissionRequest request) {
        Context context = m_kFrameLayout.getContext();
        if (context instanceof Activity)
            ((Activity) context).requestPermissions(request.permissions, request.requestCode);
    }

    /**
     * The results only get logged and never reach the game, unlike Unity.
     */
    public void permissionResponse(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "permissionResponse " + requestCode);
    }
}
