// Stand-in for Google Mobile Ads' RewardedAd: ad services aren't on these machines. A load with an ad
// unit id gives an ad, without one it fails. show() puts up the plain full-screen ad
// (StandInFullScreenAd): shown; closing it counts as watched: reward earned, then dismissed.
// Callbacks on the main thread.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedAd extends StandInFullScreenAd {
    private final ResponseInfo m_ResponseInfo;

    private RewardedAd(String adUnitId) {
        super(adUnitId);
        m_ResponseInfo = new ResponseInfo(adUnitId);
    }

    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        s_Main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit ID.", null));
            else
                callback.onAdLoaded(new RewardedAd(adUnitId));
        });
    }

    public String getAdUnitId() { return m_kAdUnitId; }

    public ResponseInfo getResponseInfo() { return m_ResponseInfo; }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        show(activity, "Rewarded ad", () -> listener.onUserEarnedReward(new RewardItem("Reward", 1)));
    }
}
