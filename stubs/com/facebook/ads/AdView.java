// Stand-in for Audience Network's AdView (audience-network-sdk): the ad service isn't reachable here.
// A plain banner view; it loads on the main thread (an error when there is no placement id) and
// reports to the listener of its load config, the impression once it is on screen.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout implements Ad {
    public static class AdViewLoadConfig {
        final AdListener m_Listener;

        AdViewLoadConfig(AdListener listener) {
            m_Listener = listener;
        }
    }

    public static class AdViewLoadConfigBuilder {
        private AdListener m_Listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            m_Listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(m_Listener);
        }
    }

    private final String m_PlacementId;
    private final TextView m_Text;
    private AdListener m_Listener;
    private boolean m_Loaded;
    private boolean m_Impression;
    private boolean m_Destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        m_PlacementId = placementId;
        setBackgroundColor(Color.LTGRAY);
        m_Text = new TextView(context);
        m_Text.setGravity(Gravity.CENTER);
        int height = (int) (adSize.m_HeightDp * context.getResources().getDisplayMetrics().density);
        addView(m_Text, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height, Gravity.CENTER));
        // A click only tells the listener; nothing is opened, unlike Audience Network, which opens
        // the ad's page.
        setOnClickListener(v -> {
            if (m_Loaded && m_Listener != null) {
                m_Listener.onAdClicked(this);
            }
        });
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    // A config without a listener keeps the one given by an earlier load.
    public void loadAd(AdViewLoadConfig config) {
        if (config.m_Listener != null) {
            m_Listener = config.m_Listener;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (m_Destroyed) {
                return;
            }
            // Any non-empty placement id loads without any request, whereas Audience Network asks
            // its server and can answer with no fill or an error.
            if (m_PlacementId == null || m_PlacementId.isEmpty()) {
                if (m_Listener != null) {
                    m_Listener.onError(this, new AdError("No placement id"));
                }
                return;
            }
            m_Loaded = true;
            m_Impression = false;
            m_Text.setText("Ad " + m_PlacementId);
            if (m_Listener != null) {
                m_Listener.onAdLoaded(this);
            }
            logImpression();
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        // The impression is reported once the loaded ad is attached to a window, with no check of
        // how much of it is visible.
        if (m_Loaded && !m_Impression && isAttachedToWindow() && m_Listener != null) {
            m_Impression = true;
            m_Listener.onLoggingImpression(this);
        }
    }

    public void destroy() {
        m_Destroyed = true;
        m_Loaded = false;
        m_Listener = null;
        m_Text.setText("");
    }
}
