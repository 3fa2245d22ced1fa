// Stand-in for Audience Network's InterstitialAdListener (audience-network-sdk): the ad service isn't
// reachable here.
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
