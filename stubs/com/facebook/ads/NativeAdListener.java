// Stand-in for Audience Network's NativeAdListener (audience-network-sdk): the ad service isn't
// reachable here.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
