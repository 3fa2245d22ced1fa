// Stand-in for Audience Network's NativeAd (audience-network-sdk): the ad service isn't reachable here.
// A plain native ad: it loads on the main thread (an error when there is no placement id), its texts
// name its placement, and the views registered for it report clicks and the impression.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class NativeAd extends NativeAdBase {
    private final String m_PlacementId;
    private NativeAdListener m_Listener;
    private boolean m_Loaded;
    private long m_LoadedAt;
    private final List<View> m_Registered = new ArrayList<>();

    public NativeAd(Context context, String placementId) {
        m_PlacementId = placementId;
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder();
    }

    public void loadAd(final NativeLoadAdConfig config) {
        m_Listener = config.m_Listener;
        new Handler(Looper.getMainLooper()).post(() -> {
            // Any non-empty placement id loads without any request, whereas Audience Network can
            // answer with no fill or an error.
            if (m_PlacementId == null || m_PlacementId.isEmpty()) {
                if (m_Listener != null) {
                    m_Listener.onError(this, new AdError("No placement id"));
                }
                return;
            }
            m_Loaded = true;
            m_LoadedAt = SystemClock.elapsedRealtime();
            if (m_Listener != null) {
                if (config.m_MediaCacheFlag == MediaCacheFlag.ALL) {
                    m_Listener.onMediaDownloaded(this);
                }
                m_Listener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdInvalidated() {
        return m_Loaded && SystemClock.elapsedRealtime() - m_LoadedAt > PlainFullScreenAd.VALID_MS;
    }

    /**
     * The texts here are made from the placement id (placement abc gives "Advertiser of abc"),
     * where Audience Network fills them from the served ad.
     */
    public String getAdvertiserName() {
        return m_Loaded ? "Advertiser of " + m_PlacementId : null;
    }

    public String getAdBodyText() {
        return m_Loaded ? "Ad for placement " + m_PlacementId : null;
    }

    public String getAdSocialContext() {
        return m_Loaded ? m_PlacementId : null;
    }

    public boolean hasCallToAction() {
        return m_Loaded;
    }

    public String getAdCallToAction() {
        return m_Loaded ? "Open" : null;
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        unregisterView();
        for (View v : clickableViews) {
            // A click only tells the listener; nothing is opened.
            v.setOnClickListener(c -> {
                if (m_Listener != null) {
                    m_Listener.onAdClicked(this);
                }
            });
            m_Registered.add(v);
        }
        // The impression is reported as soon as views are registered on a loaded ad, with no check
        // that they are on screen.
        if (m_Loaded && m_Listener != null) {
            m_Listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View v : m_Registered) {
            v.setOnClickListener(null);
        }
        m_Registered.clear();
    }

    public void destroy() {
        unregisterView();
        m_Loaded = false;
        m_Listener = null;
    }
}
