// Stand-in for Google Mobile Ads' AdLoader (native ads): ad services aren't on these machines. A load
// with an ad unit id hands a NativeAd made for that unit to the native listener; without one the ad
// listener gets the failure. Callbacks on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String m_kAdUnitId;
    private final NativeAd.OnNativeAdLoadedListener m_NativeListener;
    private final AdListener m_AdListener;

    private AdLoader(Builder b) {
        m_kAdUnitId = b.m_kAdUnitId;
        m_NativeListener = b.m_NativeListener;
        m_AdListener = b.m_AdListener != null ? b.m_AdListener : new AdListener() { };
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_kAdUnitId == null || m_kAdUnitId.isEmpty() || m_NativeListener == null) {
                    m_AdListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit ID or native ad listener.", null));
                    return;
                }
                m_NativeListener.onNativeAdLoaded(NativeAd.make(m_kAdUnitId, m_AdListener));
            }
        });
    }

    public static class Builder {
        private final String m_kAdUnitId;
        private NativeAd.OnNativeAdLoadedListener m_NativeListener;
        private AdListener m_AdListener;

        public Builder(Context context, String adUnitId) {
            m_kAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) { m_NativeListener = listener; return this; }

        public Builder withAdListener(AdListener listener) { m_AdListener = listener; return this; }

        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
