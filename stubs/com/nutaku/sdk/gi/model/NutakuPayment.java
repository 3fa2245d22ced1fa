// Stand-in for the Nutaku SDK's payment record (Nutaku billing is not served here): its id and the
// transaction page it opens in the browser. The SDK's payment calls make these; the project makes none
// of those calls (it only declares NutakuSDK._latestPayment), so none is made here.
package com.nutaku.sdk.gi.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NutakuPayment {
    private final String m_kPaymentId;
    private final String m_kTransactionUrl;

    private NutakuPayment(String paymentId, String transactionUrl) {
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
