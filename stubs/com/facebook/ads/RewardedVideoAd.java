// Stand-in for Audience Network's RewardedVideoAd (audience-network-sdk): the ad service isn't
// reachable here. Loads and shows a plain full-screen ad (its "video" ends as soon as it is shown) and
// reports to the listener of its load config.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends PlainFullScreenAd<RewardedVideoAdListener> {
    public static class RewardedVideoLoadAdConfig {
        final RewardedVideoAdListener m_Listener;

        RewardedVideoLoadAdConfig(RewardedVideoAdListener listener) {
            m_Listener = listener;
        }
    }

    public static class RewardedVideoAdLoadConfigBuilder {
        private RewardedVideoAdListener m_Listener;

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdListener listener) {
            m_Listener = listener;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return new RewardedVideoLoadAdConfig(m_Listener);
        }
    }

    public RewardedVideoAd(Context context, String placementId) {
        super(context, placementId);
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    public void loadAd() {
        load(null);
    }

    public void loadAd(RewardedVideoLoadAdConfig config) {
        load(config.m_Listener);
    }

    @Override
    void onDisplayed() {
        if (m_Listener != null) {
            m_Listener.onLoggingImpression(this);
            m_Main.post(() -> {
                if (m_Listener != null) {
                    m_Listener.onRewardedVideoCompleted();
                }
            });
        }
    }

    @Override
    void onClosed() {
        if (m_Listener != null) {
            m_Listener.onRewardedVideoClosed();
        }
    }
}
