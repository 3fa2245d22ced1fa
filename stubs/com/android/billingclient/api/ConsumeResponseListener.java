// Stand-in for Play Billing's ConsumeResponseListener (billing service not on these machines).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
