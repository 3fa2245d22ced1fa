// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (billing service not on these machines).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
