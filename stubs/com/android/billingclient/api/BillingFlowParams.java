// Stand-in for Play Billing's BillingFlowParams (billing service not on these machines).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class BillingFlowParams {
    final List<ProductDetailsParams> m_kProductDetailsParamsList;
    final String m_kObfuscatedAccountId;
    final String m_kObfuscatedProfileId;

    private BillingFlowParams(Builder b) {
        m_kProductDetailsParamsList = b.m_kProductDetailsParamsList;
        m_kObfuscatedAccountId = b.m_kObfuscatedAccountId;
        m_kObfuscatedProfileId = b.m_kObfuscatedProfileId;
    }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<ProductDetailsParams> m_kProductDetailsParamsList = new ArrayList<>();
        private String m_kObfuscatedAccountId;
        private String m_kObfuscatedProfileId;

        public Builder setProductDetailsParamsList(List<ProductDetailsParams> list) { m_kProductDetailsParamsList = new ArrayList<>(list); return this; }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) { m_kObfuscatedAccountId = obfuscatedAccountId; return this; }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) { m_kObfuscatedProfileId = obfuscatedProfileId; return this; }

        public BillingFlowParams build() {
            if (m_kProductDetailsParamsList.isEmpty())
                throw new IllegalArgumentException("Details of the products must be provided.");
            return new BillingFlowParams(this);
        }
    }

    public static class ProductDetailsParams {
        final ProductDetails m_kProductDetails;

        private ProductDetailsParams(ProductDetails details) { m_kProductDetails = details; }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private ProductDetails m_kProductDetails;

            public Builder setProductDetails(ProductDetails productDetails) { m_kProductDetails = productDetails; return this; }

            /** A subscription here has its one monthly offer, so there is no offer to pick. */
            public Builder setOfferToken(String offerToken) { return this; }

            public ProductDetailsParams build() {
                if (m_kProductDetails == null)
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                // The offer token given to ProductDetailsParams.Builder is dropped in this stub,
                // whereas Play Billing's class keeps it for the purchase flow.
                return new ProductDetailsParams(m_kProductDetails);
            }
        }
    }
}
