// Stand-in for Play Billing's ConsumeParams (billing service not on these machines).
package com.android.billingclient.api;

public class ConsumeParams {
    final String m_kPurchaseToken;

    private ConsumeParams(String token) { m_kPurchaseToken = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String m_kPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) { m_kPurchaseToken = purchaseToken; return this; }

        public ConsumeParams build() {
            if (m_kPurchaseToken == null)
                throw new IllegalArgumentException("Purchase token must be set");
            return new ConsumeParams(m_kPurchaseToken);
        }
    }
}
