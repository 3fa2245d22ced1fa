// Stand-in for the Xsolla Store SDK's Pay Station redirect policy (Xsolla billing is not served here):
// the stand-in Pay Station returns to the app at once, so the policy is only accepted.
package com.xsolla.android.store.entity.request.payment;

public class SettingsRedirectPolicy {
    public SettingsRedirectPolicy(String redirectConditions, int delay, String statusForManualRedirection, String redirectButtonCaption) {
    }
}
