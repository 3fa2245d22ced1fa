// Stand-in for Play Billing's InAppMessageParams (billing service not on these machines). The stand-in
// account has no message of any category to show (see BillingClient.showInAppMessages).
package com.android.billingclient.api;

public class InAppMessageParams {
    private InAppMessageParams() {
    }

    public static Builder newBuilder() { return new Builder(); }

    public @interface InAppMessageCategoryId {
        int TRANSACTIONAL = 2;
    }

    public static class Builder {
        public Builder addInAppMessageCategoryToShow(int categoryId) { return this; }

        public InAppMessageParams build() { return new InAppMessageParams(); }
    }
}
