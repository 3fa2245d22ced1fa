// Stand-in for Play Billing's PurchasesUpdatedListener (billing service not on these machines).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
