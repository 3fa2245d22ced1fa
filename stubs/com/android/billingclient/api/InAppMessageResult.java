// Stand-in for Play Billing's InAppMessageResult (billing service not on these machines).
package com.android.billingclient.api;

public class InAppMessageResult {
    private final int m_nResponseCode;
    private final String m_kPurchaseToken;

    InAppMessageResult(int responseCode, String purchaseToken) {
        m_nResponseCode = responseCode;
        m_kPurchaseToken = purchaseToken;
    }

    public @interface InAppMessageResponseCode {
        int NO_ACTION_NEEDED = 0;
        int SUBSCRIPTION_STATUS_UPDATED = 1;
    }

    public int getResponseCode() { return m_nResponseCode; }

    public String getPurchaseToken() { return m_kPurchaseToken; }
}
