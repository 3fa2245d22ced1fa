// Stand-in for Play Billing's QueryProductDetailsParams (billing service not on these machines).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class QueryProductDetailsParams {
    final List<Product> m_kProductList;

    private QueryProductDetailsParams(List<Product> list) { m_kProductList = list; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private List<Product> m_kProductList = new ArrayList<>();

        public Builder setProductList(List<Product> productList) { m_kProductList = new ArrayList<>(productList); return this; }

        /**
         * Unlike Play Billing's builder, this stub does not reject an empty list or a list of
         * mixed product types.
         */
        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(m_kProductList); }
    }

    public static class Product {
        final String m_kProductId;
        final String m_kProductType;

        private Product(String productId, String productType) {
            m_kProductId = productId;
            m_kProductType = productType;
        }

        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            private String m_kProductId;
            private String m_kProductType;

            public Builder setProductId(String productId) { m_kProductId = productId; return this; }

            public Builder setProductType(String productType) { m_kProductType = productType; return this; }

            public Product build() {
                if (m_kProductId == null || m_kProductType == null)
                    throw new IllegalArgumentException("Product id and product type must be provided.");
                return new Product(m_kProductId, m_kProductType);
            }
        }
    }
}
