// Stand-in for Play Billing's PurchasesResponseListener (billing service not on these machines).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
