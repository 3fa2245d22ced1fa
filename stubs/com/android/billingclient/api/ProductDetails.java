// Stand-in for Play Billing's ProductDetails (billing service not on these machines). Details are
// made from the product id: a plain USD price picked by the id, a name from its last segment, and for
// a subscription one monthly offer.
package com.android.billingclient.api;

import android.util.Base64;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ProductDetails {
    private static final long[] PRICE_MICROS = {990000L, 1990000L, 2990000L, 4990000L, 9990000L, 19990000L, 49990000L, 99990000L};

    private final String m_kProductId;
    private final String m_kProductType;
    private final String m_kName;
    private final String m_kTitle;
    private final long m_nPriceMicros;
    private final String m_kFormattedPrice;

    /**
     * Details are built from the product id alone, unlike Play Billing, where they come from the
     * store; a last id segment such as gold_pack gives the name "gold pack".
     */
    ProductDetails(String productId, String productType, String appName) {
        m_kProductId = productId;
        m_kProductType = productType;
        String last = productId.substring(productId.lastIndexOf('.') + 1);
        m_kName = last.replace('_', ' ');
        m_kTitle = m_kName + " (" + appName + ")";
        // Masking the sign bit keeps the index in 0..7 of the eight fixed prices; 990000 micros
        // then formats as $0.99.
        m_nPriceMicros = PRICE_MICROS[(productId.hashCode() & 0x7fffffff) % PRICE_MICROS.length];
        m_kFormattedPrice = NumberFormat.getCurrencyInstance(Locale.US).format(m_nPriceMicros / 1000000.0);
    }

    public String getProductId() { return m_kProductId; }

    public String getProductType() { return m_kProductType; }

    public String getTitle() { return m_kTitle; }

    public String getName() { return m_kName; }

    /**
     * Gives the name again rather than a separate description.
     */
    public String getDescription() { return m_kName; }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        if (!BillingClient.ProductType.INAPP.equals(m_kProductType))
            return null;
        return new OneTimePurchaseOfferDetails();
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        if (!BillingClient.ProductType.SUBS.equals(m_kProductType))
            return null;
        return Collections.singletonList(new SubscriptionOfferDetails());
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", m_kProductId);
            json.put("type", m_kProductType);
            json.put("title", m_kTitle);
            json.put("name", m_kName);
            json.put("description", m_kName);
            json.put("price", m_kFormattedPrice);
            json.put("price_amount_micros", m_nPriceMicros);
            json.put("price_currency_code", "USD");
        } catch (Exception e) {
            // put with a non-null name does not fail
        }
        return "ProductDetails{jsonString='" + json + "'}";
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() { return m_kFormattedPrice; }

        public long getPriceAmountMicros() { return m_nPriceMicros; }

        public String getPriceCurrencyCode() { return "USD"; }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            return Base64.encodeToString((m_kProductId + ":monthly").getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }

        public PricingPhases getPricingPhases() { return new PricingPhases(); }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            List<PricingPhase> list = new ArrayList<>();
            list.add(new PricingPhase());
            return list;
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() { return m_kFormattedPrice; }

        public long getPriceAmountMicros() { return m_nPriceMicros; }

        public String getPriceCurrencyCode() { return "USD"; }

        public String getBillingPeriod() { return "P1M"; }
    }
}
