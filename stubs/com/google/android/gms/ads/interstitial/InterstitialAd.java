// Stand-in for Google Mobile Ads' InterstitialAd: ad services aren't on these machines. A load with an
// ad unit id gives an ad, without one it fails. show() puts up the plain full-screen ad
// (StandInFullScreenAd): shown, then dismissed when it is closed. Callbacks on the main thread.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {
    private InterstitialAd(String adUnitId) { super(adUnitId); }

    public static void load(Context context, final String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        s_Main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty())
                callback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: missing ad unit ID.", null));
            else
                callback.onAdLoaded(new InterstitialAd(adUnitId));
        });
    }

    public void show(Activity activity) {
        show(activity, "Interstitial ad", () -> { });
    }
}
