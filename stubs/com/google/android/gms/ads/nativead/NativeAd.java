// Stand-in for Google Mobile Ads' NativeAd: ad services aren't on these machines. Its assets are made
// from the ad unit id; the impression and clicks are reported to the AdLoader's AdListener when a
// NativeAdView shows it and its views are tapped (main thread), until it is destroyed.
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.ResponseInfo;

public class NativeAd {
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {
        private final Drawable m_Drawable;

        Image(Drawable drawable) { m_Drawable = drawable; }

        public Drawable getDrawable() { return m_Drawable; }
    }

    private final String m_kAdUnitId;
    private final AdListener m_Listener;
    private final ResponseInfo m_ResponseInfo;
    private final int m_nColor;
    private boolean m_bImpression = false;
    private boolean m_bDestroyed = false;

    private NativeAd(String adUnitId, AdListener listener) {
        m_kAdUnitId = adUnitId;
        m_Listener = listener;
        m_ResponseInfo = new ResponseInfo(adUnitId);
        int h = adUnitId.hashCode();
        m_nColor = Color.rgb((h >> 16) & 0x7f, (h >> 8) & 0x7f, h & 0x7f);
    }

    /** Stand-in factory, used by the stand-in AdLoader. */
    public static NativeAd make(String adUnitId, AdListener listener) {
        return new NativeAd(adUnitId, listener);
    }

    public ResponseInfo getResponseInfo() { return m_ResponseInfo; }

    public String getHeadline() { return "Ad " + m_kAdUnitId.substring(m_kAdUnitId.lastIndexOf('/') + 1); }

    public String getBody() { return "A plain ad served for ad unit " + m_kAdUnitId + "."; }

    public String getCallToAction() { return "Open"; }

    /** The publisher part of the ad unit id, or null when it has none. */
    public String getAdvertiser() {
        int slash = m_kAdUnitId.indexOf('/');
        return slash > 0 ? m_kAdUnitId.substring(0, slash) : null;
    }

    public Double getStarRating() { return 3.0 + ((m_kAdUnitId.hashCode() & 0x7fffffff) % 5) / 2.0; }

    public Image getIcon() { return new Image(new ColorDrawable(m_nColor)); }

    public void destroy() { m_bDestroyed = true; }

    int color() { return m_nColor; }

    void recordImpression() {
        if (m_bDestroyed || m_bImpression)
            return;
        m_bImpression = true;
        m_Listener.onAdImpression();
    }

    void recordClick() {
        if (!m_bDestroyed)
            m_Listener.onAdClicked();
    }
}
