// Stand-in for the Xsolla Store SDK's Pay Station project settings (Xsolla billing is not served here):
// they shape the real Pay Station page, which isn't here, so they are only accepted.
package com.xsolla.android.store.entity.request.payment;

public class PaymentProjectSettings {
    public PaymentProjectSettings(UiProjectSetting ui, Integer paymentMethod, String returnUrl, SettingsRedirectPolicy redirectPolicy) {
    }
}
