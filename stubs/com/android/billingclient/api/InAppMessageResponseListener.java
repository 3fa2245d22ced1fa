// Stand-in for Play Billing's InAppMessageResponseListener (billing service not on these machines).
package com.android.billingclient.api;

public interface InAppMessageResponseListener {
    void onInAppMessageResponse(InAppMessageResult inAppMessageResult);
}
