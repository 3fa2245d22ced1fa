// Stand-in for Audience Network's AdSize (audience-network-sdk): the ad service isn't reachable here.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int m_HeightDp;

    private AdSize(int heightDp) {
        m_HeightDp = heightDp;
    }
}
