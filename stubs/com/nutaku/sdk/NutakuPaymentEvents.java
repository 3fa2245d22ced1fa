// Stand-in for the Nutaku SDK's payment events (Nutaku billing is not served here): listeners get each
// payment outcome on the main thread; a payment is unpaid unless a test sets testPaid.
package com.nutaku.sdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NutakuPaymentEvents {
    // Test hook: payment return links answer paid (onCompletePayment) instead of cancelled.
    public static boolean testPaid = false;

    public interface NutakuPaymentEventListener {
        void onCompletePayment(String paymentId);
        void onErrorFromGamePaymentHandlerServer(String paymentId);
        void onCancelPayment(String paymentId);
        void onGenericPaymentFailure(String paymentId, String debugMessage);
    }

    private static final NutakuPaymentEvents m_kInstance = new NutakuPaymentEvents();
    private static final List<NutakuPaymentEventListener> m_kListeners = new CopyOnWriteArrayList<>();

    public static NutakuPaymentEvents getInstance() {
        return m_kInstance;
    }

    public static void addEventListener(NutakuPaymentEventListener listener) {
        m_kListeners.add(listener);
    }

    void onCompletePayment(final String paymentId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (NutakuPaymentEventListener l : m_kListeners) l.onCompletePayment(paymentId);
        });
    }

    public void onCancelPayment(final String paymentId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (NutakuPaymentEventListener l : m_kListeners) l.onCancelPayment(paymentId);
        });
    }
}
