// Stand-in for the Nutaku SDK's payment record (Nutaku billing is not served here): its id and the
// transaction page it opens in the browser.
package com.nutaku.sdk.gi.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NutakuPayment {
    private final String m_kPaymentId;
    private final String m_kTransactionUrl;

    public NutakuPayment(String paymentId, String transactionUrl) {
        m_kPaymentId = paymentId;
        m_kTransactionUrl = transactionUrl;
    }

    public String getPaymentId() {
        return m_kPaymentId;
    }

    public void openTransactionUrlInBrowser(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_kTransactionUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
