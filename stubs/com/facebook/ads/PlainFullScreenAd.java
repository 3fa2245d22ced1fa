// Part of the Audience Network stand-in (the ad service isn't reachable here): a full-screen ad that
// loads on the main thread (an error when there is no placement id) and shows as a plain view over
// the activity, with a close button tagged "fb_ad_close". A load asked while one is in progress is
// refused (logged), as Audience Network does ("An ad load is already in progress").
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class PlainFullScreenAd<L extends AdListener> implements Ad {
    // A loaded ad (this one, or a NativeAd) can be shown for an hour.
    static final long VALID_MS = 60 * 60 * 1000L;

    final Context m_Context;
    final String m_PlacementId;
    final Handler m_Main = new Handler(Looper.getMainLooper());
    L m_Listener;
    private boolean m_Loaded;
    private boolean m_Loading;
    private long m_LoadedAt;

    PlainFullScreenAd(Context context, String placementId) {
        m_Context = context;
        m_PlacementId = placementId;
    }

    // A load without a listener keeps the one given by an earlier load.
    void load(L listener) {
        if (listener != null) {
            m_Listener = listener;
        }
        if (m_Loading) {
            Log.w("AudienceNetwork", "An ad load is already in progress: " + m_PlacementId);
            return;
        }
        m_Loading = true;
        m_Main.post(() -> {
            m_Loading = false;
            if (m_PlacementId == null || m_PlacementId.isEmpty()) {
                m_Loaded = false;
                if (m_Listener != null) {
                    m_Listener.onError(this, new AdError("No placement id"));
                }
                return;
            }
            m_Loaded = true;
            m_LoadedAt = SystemClock.elapsedRealtime();
            if (m_Listener != null) {
                m_Listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return m_Loaded;
    }

    public boolean isAdInvalidated() {
        return m_Loaded && SystemClock.elapsedRealtime() - m_LoadedAt > VALID_MS;
    }

    // A loaded ad shows once; then it has to be loaded again.
    public boolean show() {
        if (!m_Loaded || isAdInvalidated() || !(m_Context instanceof Activity)) {
            return false;
        }
        m_Loaded = false;
        m_Main.post(() -> {
            final Activity activity = (Activity) m_Context;
            final FrameLayout view = new FrameLayout(activity);
            view.setBackgroundColor(Color.DKGRAY);
            TextView text = new TextView(activity);
            text.setText("Ad " + m_PlacementId);
            text.setTextColor(Color.WHITE);
            view.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            Button close = new Button(activity);
            close.setText("X");
            close.setTag("fb_ad_close");
            view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            view.setOnClickListener(v -> {
                if (m_Listener != null) {
                    m_Listener.onAdClicked(this);
                }
            });
            close.setOnClickListener(v -> {
                ((ViewGroup) view.getParent()).removeView(view);
                onClosed();
            });
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            onDisplayed();
        });
        return true;
    }

    abstract void onDisplayed();

    abstract void onClosed();
}
