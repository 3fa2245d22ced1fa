// Stand-in for Google Mobile Ads' NativeAdView: ad services aren't on these machines. setNativeAd fills
// the registered MediaView, makes the registered asset views report clicks, and reports the impression
// once the view is up (posted to the main thread).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the registered asset views and the current ad; setNativeAd makes each registered view
 * report clicks and posts an impression that is recorded only if that ad is still set and the view
 * has a parent by then.
 */
public class NativeAdView extends FrameLayout {
    private View m_HeadlineView;
    private View m_BodyView;
    private View m_CallToActionView;
    private View m_IconView;
    private View m_AdvertiserView;
    private View m_StarRatingView;
    private MediaView m_MediaView;
    private NativeAd m_Ad;

    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) { m_HeadlineView = view; }

    public void setBodyView(View view) { m_BodyView = view; }

    public void setCallToActionView(View view) { m_CallToActionView = view; }

    public void setIconView(View view) { m_IconView = view; }

    public void setAdvertiserView(View view) { m_AdvertiserView = view; }

    public void setStarRatingView(View view) { m_StarRatingView = view; }

    public void setMediaView(MediaView view) { m_MediaView = view; }

    public void setNativeAd(final NativeAd ad) {
        m_Ad = ad;
        if (m_MediaView != null)
            m_MediaView.show(ad);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) { ad.recordClick(); }
        };
        for (View v : new View[]{m_HeadlineView, m_BodyView, m_CallToActionView, m_IconView, m_AdvertiserView, m_StarRatingView, m_MediaView}) {
            if (v != null)
                v.setOnClickListener(click);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (m_Ad == ad && getParent() != null)
                    ad.recordImpression();
            }
        });
    }

    public void destroy() {
        m_Ad = null;
        removeAllViews();
    }
}
