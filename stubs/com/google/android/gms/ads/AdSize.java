// Stand-in for Google Mobile Ads' AdSize: ad services aren't on these machines. Sizes in dp.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int m_nWidth;
    final int m_nHeight;

    public AdSize(int width, int height) {
        m_nWidth = width;
        m_nHeight = height;
    }
}
