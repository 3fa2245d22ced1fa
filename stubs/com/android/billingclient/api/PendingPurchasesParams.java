// Stand-in for Play Billing 7.x PendingPurchasesParams (billing service not on these machines).
package com.android.billingclient.api;

public class PendingPurchasesParams {
    final boolean m_bOneTimeProducts;

    private PendingPurchasesParams(boolean oneTimeProducts) { m_bOneTimeProducts = oneTimeProducts; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private boolean m_bOneTimeProducts;

        public Builder enableOneTimeProducts() { m_bOneTimeProducts = true; return this; }

        public PendingPurchasesParams build() { return new PendingPurchasesParams(m_bOneTimeProducts); }
    }
}
