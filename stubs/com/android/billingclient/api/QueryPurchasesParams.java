// Stand-in for Play Billing's QueryPurchasesParams (billing service not on these machines).
package com.android.billingclient.api;

public class QueryPurchasesParams {
    final String m_kProductType;

    private QueryPurchasesParams(String productType) { m_kProductType = productType; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private String m_kProductType;

        public Builder setProductType(String productType) { m_kProductType = productType; return this; }

        public QueryPurchasesParams build() {
            if (m_kProductType == null)
                throw new IllegalArgumentException("Product type must be set");
            return new QueryPurchasesParams(m_kProductType);
        }
    }
}
