// Stand-in for the Xsolla Pay Station screen (Xsolla billing is not served here): answers the payment
// for its token at once, CANCELLED unless a test set XPayments.testPaid, UNKNOWN without a token.
package com.xsolla.android.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class PayStationActivity extends Activity {
    static final String TAG = "XsollaPayStation";
    private static final AtomicLong m_kNextInvoice = new AtomicLong(System.currentTimeMillis() / 1000);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra(XPayments.EXTRA_TOKEN);
        Intent result = new Intent();
        if (token == null || token.isEmpty()) {
            result.putExtra(XPayments.EXTRA_STATUS, XPayments.Status.UNKNOWN.name());
        } else if (XPayments.testPaid) {
            result.putExtra(XPayments.EXTRA_STATUS, XPayments.Status.COMPLETED.name());
            result.putExtra(XPayments.EXTRA_INVOICE, String.valueOf(m_kNextInvoice.getAndIncrement()));
        } else {
            result.putExtra(XPayments.EXTRA_STATUS, XPayments.Status.CANCELLED.name());
        }
        Log.i(TAG, "token " + token + " sandbox " + getIntent().getBooleanExtra(XPayments.EXTRA_SANDBOX, false) + " -> " + result.getStringExtra(XPayments.EXTRA_STATUS));
        setResult(RESULT_OK, result);
        finish();
    }
}
