// Stand-in for Play Billing's AccountIdentifiers (billing service not on these machines): the
// obfuscated ids the app gave in BillingFlowParams.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String m_kObfuscatedAccountId;
    private final String m_kObfuscatedProfileId;

    AccountIdentifiers(String accountId, String profileId) {
        m_kObfuscatedAccountId = accountId;
        m_kObfuscatedProfileId = profileId;
    }

    public String getObfuscatedAccountId() { return m_kObfuscatedAccountId; }

    public String getObfuscatedProfileId() { return m_kObfuscatedProfileId; }
}
