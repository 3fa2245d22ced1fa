// Stand-in for the Xsolla Store SDK's payment options (Xsolla billing is not served here). The stand-in
// store reads only whether the order is a sandbox one; the rest shapes the real Pay Station page.
package com.xsolla.android.store.entity.request.payment;

import java.util.Map;

public class PaymentOptions {
    public final boolean isSandbox;

    public PaymentOptions(String currency, String locale, boolean isSandbox, PaymentProjectSettings settings, Map<String, Object> customParameters) {
        this.isSandbox = isSandbox;
    }
}
