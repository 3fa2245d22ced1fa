// Stand-in for Google Mobile Ads' InterstitialAd: ad services aren't on these machines. A load with an
// ad unit id gives an ad, without one it fails. show() puts up the plain full-screen ad
// (StandInFullScreenAd) and reports shown, then dismissed when it is closed. An ad shows once.
// Callbacks on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd {
    private static final Handler s_Main = new Handler(Looper.getMainLooper());

    private final String m_kAdUnitId;
    private FullScreenContentCallback m_Callback;
    private boolean m_bShown = false;

    private InterstitialAd(String adUnitId) { m_kAdUnitId = adUnitId; }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        s_Main.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty())
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit ID.", null));
                else
                    callback.onAdLoaded(new InterstitialAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { m_Callback = callback; }

    public void show(Activity activity) {
        if (m_bShown || activity == null || activity.isFinishing()) {
            final AdError error = new AdError(m_bShown ? 1 : 3, m_bShown ? "The ad has already been shown." : "The ad can not be shown: no activity.");
            s_Main.post(new Runnable() {
                @Override
                public void run() {
                    if (m_Callback != null)
                        m_Callback.onAdFailedToShowFullScreenContent(error);
                }
            });
            return;
        }
        m_bShown = true;
        StandInFullScreenAd.show(activity, "Interstitial ad", m_kAdUnitId, new Runnable() {
            @Override
            public void run() {
                if (m_Callback != null)
                    m_Callback.onAdDismissedFullScreenContent();
            }
        });
        s_Main.post(new Runnable() {
            @Override
            public void run() {
                if (m_Callback != null)
                    m_Callback.onAdShowedFullScreenContent();
            }
        });
    }
}
