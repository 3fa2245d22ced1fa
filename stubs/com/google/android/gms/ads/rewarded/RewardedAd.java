// Stand-in for Google Mobile Ads' RewardedAd: ad services aren't on these machines. A load with an ad
// unit id gives an ad, without one it fails. show() puts up the plain full-screen ad
// (StandInFullScreenAd) and reports shown; closing it counts as watched: reward earned, then
// dismissed. An ad shows once. Callbacks on the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedAd {
    private static final Handler s_Main = new Handler(Looper.getMainLooper());

    private final String m_kAdUnitId;
    private final ResponseInfo m_ResponseInfo;
    private FullScreenContentCallback m_Callback;
    private boolean m_bShown = false;

    private RewardedAd(String adUnitId) {
        m_kAdUnitId = adUnitId;
        m_ResponseInfo = new ResponseInfo(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        s_Main.post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty())
                    callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit ID.", null));
                else
                    callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() { return m_kAdUnitId; }

    public ResponseInfo getResponseInfo() { return m_ResponseInfo; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { m_Callback = callback; }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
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
        StandInFullScreenAd.show(activity, "Rewarded ad", m_kAdUnitId, new Runnable() {
            @Override
            public void run() {
                listener.onUserEarnedReward(new RewardItem("Reward", 1));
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
