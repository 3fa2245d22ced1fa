// Stand-in for Play Billing 7.x ProductDetailsResponseListener (billing service not on these machines).
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
