// Stand-in for the Xsolla Store SDK (Xsolla billing is not served here): creates an order for the item
// and hands back a Pay Station token for it; the order stays unpaid until Pay Station (XPayments).
package com.xsolla.android.store;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class XStore {
    static final String TAG = "XStore";

    private static int m_nProjectId;
    private static String m_kToken = "";
    private static final AtomicInteger m_kNextOrderId = new AtomicInteger(1);

    public static void init(int projectId, String token) {
        m_nProjectId = projectId;
        m_kToken = token == null ? "" : token;
    }

    public static void createOrderByItemSku(final CreateOrderCallback callback, final String itemSku, final PaymentOptions options, final long quantity) {
        final String error;
        if (m_kToken.isEmpty()) {
            error = "Unauthorized: no user token";
        } else if (itemSku == null || itemSku.isEmpty()) {
            error = "Item not found: empty sku";
        } else if (quantity < 1) {
            error = "Invalid quantity: " + quantity;
        } else {
            error = null;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                Log.i(TAG, "createOrderByItemSku " + itemSku + ": " + error);
                callback.onError(new IllegalStateException(error), error);
                return;
            }
            int orderId = m_kNextOrderId.getAndIncrement();
            // Order ids count from 1 per process and the Pay Station token is made locally instead
            // of by the Store API.
            String payToken = m_nProjectId + "-" + orderId + "-" + UUID.randomUUID().toString().replace("-", "");
            // options is only read for this log line.
            Log.i(TAG, "order " + orderId + " for " + quantity + " x " + itemSku + (options != null && options.isSandbox ? " (sandbox)" : ""));
            callback.onSuccess(new CreateOrderResponse(orderId, payToken));
        });
    }
}
