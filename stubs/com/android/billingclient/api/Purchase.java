// Stand-in for Play Billing's Purchase (billing service not on these machines): read from its original
// JSON, which the stand-in BillingClient writes (purchaseState 0 there means purchased).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String m_kOriginalJson;
    private final JSONObject m_kJson;

    Purchase(String originalJson) throws JSONException {
        m_kOriginalJson = originalJson;
        m_kJson = new JSONObject(originalJson);
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    public String getOriginalJson() { return m_kOriginalJson; }

    public String getOrderId() { return m_kJson.optString("orderId", null); }

    public String getPurchaseToken() { return m_kJson.optString("purchaseToken"); }

    public List<String> getProducts() {
        List<String> list = new ArrayList<>();
        list.add(m_kJson.optString("productId"));
        return list;
    }

    /**
     * JSON state 0 gives PURCHASED; any other or missing value gives 0, so a purchase never reads
     * as pending here.
     */
    public int getPurchaseState() {
        return m_kJson.optInt("purchaseState", -1) == 0 ? PurchaseState.PURCHASED : 0;
    }

    public boolean isAcknowledged() { return m_kJson.optBoolean("acknowledged", false); }

    public boolean isAutoRenewing() { return m_kJson.optBoolean("autoRenewing", false); }

    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(m_kJson.optString("obfuscatedProfileId", null));
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + m_kOriginalJson;
    }
}
