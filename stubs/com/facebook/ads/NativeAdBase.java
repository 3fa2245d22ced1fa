// Stand-in for Audience Network's NativeAdBase (audience-network-sdk): the ad service isn't reachable
// here. Holds the native ad's load config types.
package com.facebook.ads;

public abstract class NativeAdBase implements Ad {
    /**
     * Only ALL is defined here; Audience Network's MediaCacheFlag also has NONE.
     */
    public enum MediaCacheFlag { ALL }

    public static class NativeLoadAdConfig {
        final NativeAdListener m_Listener;
        final MediaCacheFlag m_MediaCacheFlag;

        NativeLoadAdConfig(NativeAdListener listener, MediaCacheFlag flag) {
            m_Listener = listener;
            m_MediaCacheFlag = flag;
        }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener m_Listener;
        private MediaCacheFlag m_MediaCacheFlag;

        public NativeAdLoadConfigBuilder withMediaCacheFlag(MediaCacheFlag flag) {
            m_MediaCacheFlag = flag;
            return this;
        }

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
            m_Listener = listener;
            return this;
        }

        public NativeLoadAdConfig build() {
            return new NativeLoadAdConfig(m_Listener, m_MediaCacheFlag);
        }
    }
}
