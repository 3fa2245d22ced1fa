// Stand-in for Play Billing's BillingResult (billing service not on these machines): a response code
// and a debug message.
package com.android.billingclient.api;

public class BillingResult {
    private final int m_nResponseCode;
    private final String m_kDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        m_nResponseCode = responseCode;
        m_kDebugMessage = debugMessage;
    }

    public int getResponseCode() { return m_nResponseCode; }

    public String getDebugMessage() { return m_kDebugMessage; }

    @Override
    public String toString() {
        return "Response Code: " + m_nResponseCode + ", Debug Message: " + m_kDebugMessage;
    }
}
