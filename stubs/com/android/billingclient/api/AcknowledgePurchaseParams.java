// Stand-in for Play Billing's AcknowledgePurchaseParams (billing service not on these machines).
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    final String m_kPurchaseToken;

    private AcknowledgePurchaseParams(String token) { m_kPurchaseToken = token; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String m_kPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) { m_kPurchaseToken = purchaseToken; return this; }

        public AcknowledgePurchaseParams build() {
            if (m_kPurchaseToken == null)
                throw new IllegalArgumentException("Purchase token must be set");
            return new AcknowledgePurchaseParams(m_kPurchaseToken);
        }
    }
}
