// Stand-in for Audience Network's InterstitialAd (audience-network-sdk): the ad service isn't
// reachable here. Loads and shows a plain full-screen ad and reports to the listener of its load config.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends PlainFullScreenAd<InterstitialAdListener> {
    public static class InterstitialLoadAdConfig {
        final InterstitialAdListener m_Listener;

        InterstitialLoadAdConfig(InterstitialAdListener listener) {
            m_Listener = listener;
        }
    }

    public static class InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener m_Listener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            m_Listener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(m_Listener);
        }
    }

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd() {
        load(null);
    }

    /**
     * Any non-empty placement id loads without any request here; Audience Network can answer with
     * no fill.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        load(config.m_Listener);
    }

    @Override
    void onDisplayed() {
        if (m_Listener != null) {
            m_Listener.onInterstitialDisplayed(this);
            m_Listener.onLoggingImpression(this);
        }
    }

    @Override
    void onClosed() {
        if (m_Listener != null) {
            m_Listener.onInterstitialDismissed(this);
        }
    }
}
