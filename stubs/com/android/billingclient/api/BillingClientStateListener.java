// Stand-in for Play Billing's BillingClientStateListener (billing service not on these machines).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
