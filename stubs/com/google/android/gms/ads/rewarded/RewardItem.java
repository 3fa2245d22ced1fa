// Stand-in for Google Mobile Ads' RewardItem: ad services aren't on these machines.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String m_kType;
    private final int m_nAmount;

    RewardItem(String type, int amount) {
        m_kType = type;
        m_nAmount = amount;
    }

    public String getType() { return m_kType; }

    public int getAmount() { return m_nAmount; }
}
