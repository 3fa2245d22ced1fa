// Stand-in for Audience Network's RewardedVideoAdListener (audience-network-sdk): the ad service isn't
// reachable here.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
