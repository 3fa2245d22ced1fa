// Stand-in for Google Mobile Ads' AdView (banner): ad services aren't on these machines. A load with a
// size and an ad unit id fills the view with a plain banner naming the unit and reports loaded (then
// an impression once it is on screen); without an ad unit id the load fails. Callbacks on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler m_Main = new Handler(Looper.getMainLooper());
    private AdSize m_AdSize;
    private String m_kAdUnitId;
    private AdListener m_Listener;
    private boolean m_bDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { m_AdSize = adSize; }

    public void setAdUnitId(String adUnitId) { m_kAdUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { m_Listener = listener; }

    public void loadAd(AdRequest request) {
        m_Main.post(new Runnable() {
            @Override
            public void run() {
                if (m_bDestroyed)
                    return;
                if (m_AdSize == null || m_kAdUnitId == null || m_kAdUnitId.isEmpty()) {
                    if (m_Listener != null)
                        m_Listener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad size and ad unit ID must be set before loadAd is called.", null));
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView banner = new TextView(getContext());
                banner.setText("Ad · " + m_kAdUnitId);
                banner.setGravity(Gravity.CENTER);
                banner.setTextColor(Color.WHITE);
                banner.setBackgroundColor(Color.DKGRAY);
                removeAllViews();
                addView(banner, new LayoutParams((int) (m_AdSize.m_nWidth * density), (int) (m_AdSize.m_nHeight * density)));
                if (m_Listener != null)
                    m_Listener.onAdLoaded();
                m_Main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!m_bDestroyed && getParent() != null && m_Listener != null)
                            m_Listener.onAdImpression();
                    }
                });
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        m_bDestroyed = true;
        removeAllViews();
    }
}
