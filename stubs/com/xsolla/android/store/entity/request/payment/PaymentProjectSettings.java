// Stand-in for the Xsolla Store SDK's Pay Station project settings (Xsolla billing is not served here).
package com.xsolla.android.store.entity.request.payment;

public class PaymentProjectSettings {
    public final UiProjectSetting ui;
    public final Integer paymentMethod;
    public final String returnUrl;
    public final SettingsRedirectPolicy redirectPolicy;

    public PaymentProjectSettings(UiProjectSetting ui, Integer paymentMethod, String returnUrl, SettingsRedirectPolicy redirectPolicy) {
        this.ui = ui;
        this.paymentMethod = paymentMethod;
        this.returnUrl = returnUrl;
        this.redirectPolicy = redirectPolicy;
    }
}
