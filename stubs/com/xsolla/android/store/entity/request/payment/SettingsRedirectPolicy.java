// Stand-in for the Xsolla Store SDK's Pay Station redirect policy (Xsolla billing is not served here).
package com.xsolla.android.store.entity.request.payment;

public class SettingsRedirectPolicy {
    public final String redirectConditions;
    public final int delay;
    public final String statusForManualRedirection;
    public final String redirectButtonCaption;

    public SettingsRedirectPolicy(String redirectConditions, int delay, String statusForManualRedirection, String redirectButtonCaption) {
        this.redirectConditions = redirectConditions;
        this.delay = delay;
        this.statusForManualRedirection = statusForManualRedirection;
        this.redirectButtonCaption = redirectButtonCaption;
    }
}
