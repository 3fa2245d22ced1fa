// Stand-in for Audience Network's AdSettings (audience-network-sdk): the ad service isn't reachable
// here. The plain ads have no video, so the autoplay settings are only accepted.
package com.facebook.ads;

public final class AdSettings {
    public static void setVideoAutoplay(boolean autoplay) {
    }

    public static void setVideoAutoplayOnMobile(boolean autoplay) {
    }
}
