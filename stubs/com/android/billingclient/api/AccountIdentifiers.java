// Stand-in for Play Billing's AccountIdentifiers (billing service not on these machines): the
// obfuscated profile id the app gave in BillingFlowParams.
package com.android.billingclient.api;

public class AccountIdentifiers {
    private final String m_kObfuscatedProfileId;

    AccountIdentifiers(String profileId) { m_kObfuscatedProfileId = profileId; }

    public String getObfuscatedProfileId() { return m_kObfuscatedProfileId; }
}
