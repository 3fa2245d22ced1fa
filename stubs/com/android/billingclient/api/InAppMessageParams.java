// Stand-in for Play Billing's InAppMessageParams (billing service not on these machines).
package com.android.billingclient.api;

import java.util.HashSet;
import java.util.Set;

public class InAppMessageParams {
    final Set<Integer> m_kCategories;

    private InAppMessageParams(Set<Integer> categories) { m_kCategories = categories; }

    public static Builder newBuilder() { return new Builder(); }

    public @interface InAppMessageCategoryId {
        int TRANSACTIONAL = 2;
    }

    public static class Builder {
        private final Set<Integer> m_kCategories = new HashSet<>();

        public Builder addInAppMessageCategoryToShow(int categoryId) { m_kCategories.add(categoryId); return this; }

        public InAppMessageParams build() { return new InAppMessageParams(m_kCategories); }
    }
}
