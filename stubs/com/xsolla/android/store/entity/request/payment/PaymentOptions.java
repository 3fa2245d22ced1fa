// Stand-in for the Xsolla Store SDK's payment options (Xsolla billing is not served here).
package com.xsolla.android.store.entity.request.payment;

import java.util.Map;

public class PaymentOptions {
    public final String currency;
    public final String locale;
    public final boolean isSandbox;
    public final PaymentProjectSettings settings;
    public final Map<String, Object> customParameters;

    public PaymentOptions(String currency, String locale, boolean isSandbox, PaymentProjectSettings settings, Map<String, Object> customParameters) {
        this.currency = currency;
        this.locale = locale;
        this.isSandbox = isSandbox;
        this.settings = settings;
        this.customParameters = customParameters;
    }
}
