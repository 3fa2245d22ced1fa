// Stand-in for the Xsolla Payments SDK (Xsolla billing is not served here): the intent opens the
// stand-in Pay Station (PayStationActivity), whose result says cancelled unless a test sets testPaid.
package com.xsolla.android.payments;

import android.app.Activity;
import android.content.Intent;

import com.xsolla.android.payments.data.AccessToken;

public class XPayments {
    // Test hook: Pay Station answers COMPLETED instead of CANCELLED.
    public static boolean testPaid = false;

    static final String EXTRA_TOKEN = "xsolla_token";
    static final String EXTRA_SANDBOX = "xsolla_sandbox";
    static final String EXTRA_STATUS = "xsolla_status";
    static final String EXTRA_INVOICE = "xsolla_invoice_id";

    public enum Status { COMPLETED, CANCELLED, UNKNOWN }

    public static IntentBuilder createIntentBuilder(Activity activity) {
        return new IntentBuilder(activity);
    }

    public static class IntentBuilder {
        private final Activity m_kActivity;
        private String m_kToken = "";
        private boolean m_bSandbox;

        IntentBuilder(Activity activity) {
            m_kActivity = activity;
        }

        public IntentBuilder accessToken(AccessToken token) {
            m_kToken = token.getToken();
            return this;
        }

        public IntentBuilder isSandbox(boolean sandbox) {
            m_bSandbox = sandbox;
            return this;
        }

        // The stand-in Pay Station is one screen, whichever way the real one would open.
        public IntentBuilder useWebview(boolean webview) {
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(m_kActivity, PayStationActivity.class);
            intent.putExtra(EXTRA_TOKEN, m_kToken);
            intent.putExtra(EXTRA_SANDBOX, m_bSandbox);
            return intent;
        }
    }

    public static class Result {
        private final Status m_eStatus;
        private final String m_kInvoiceId;

        Result(Status status, String invoiceId) {
            m_eStatus = status;
            m_kInvoiceId = invoiceId;
        }

        public static Result fromResultIntent(Intent intent) {
            if (intent == null || intent.getStringExtra(EXTRA_STATUS) == null) {
                return new Result(Status.UNKNOWN, null);
            }
            return new Result(Status.valueOf(intent.getStringExtra(EXTRA_STATUS)), intent.getStringExtra(EXTRA_INVOICE));
        }

        public Status getStatus() {
            return m_eStatus;
        }

        public String component2() {
            return m_kInvoiceId;
        }

        @Override
        public String toString() {
            return "Result(status=" + m_eStatus + ", invoiceId=" + m_kInvoiceId + ")";
        }
    }
}
