// Stand-in for Play Billing 7.x BillingClient: the Play Store billing service isn't on these machines.
// It connects at once and answers on the main thread. A purchase is not paid (USER_CANCELED) unless a
// test sets s_bTestPaid; a paid purchase is owned until consumed. Owned purchases are kept in
// SharedPreferences, as the Play account keeps them across app starts. A product id containing "sub"
// is a subscription, any other id a one-time product.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingClient {
    /** Test hook, set only by tests: true makes launchBillingFlow end paid instead of cancelled. */
    public static boolean s_bTestPaid = false;

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    private static final String PREFS = "standin_billing_owned";
    private static final SecureRandom s_Random = new SecureRandom();

    private final Context m_Context;
    private final PurchasesUpdatedListener m_Listener;
    private final Handler m_Main = new Handler(Looper.getMainLooper());
    private volatile boolean m_bReady = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        m_Context = context.getApplicationContext();
        m_Listener = listener;
    }

    public static Builder newBuilder(Context context) { return new Builder(context); }

    public static class Builder {
        private final Context m_Context;
        private PurchasesUpdatedListener m_Listener;
        private PendingPurchasesParams m_Pending;

        private Builder(Context context) { m_Context = context; }

        public Builder setListener(PurchasesUpdatedListener listener) { m_Listener = listener; return this; }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { m_Pending = params; return this; }

        public BillingClient build() {
            if (m_Context == null)
                throw new IllegalArgumentException("Please provide a valid Context.");
            if (m_Listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            if (m_Pending == null || !m_Pending.m_bOneTimeProducts)
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            return new BillingClient(m_Context, m_Listener);
        }
    }

    public boolean isReady() { return m_bReady; }

    /**
     * Setup never fails in this stub: the listener always gets OK on the main thread, whereas Play
     * Billing reports the outcome of binding to the Play Store's billing service, which can be
     * BILLING_UNAVAILABLE or SERVICE_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener listener) {
        m_Main.post(new Runnable() {
            @Override
            public void run() {
                m_bReady = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() { m_bReady = false; }

    /**
     * Details are made from the ids alone, each named after the app's label, while Play Billing
     * returns only the products set up for the app in Play Console, with their own titles and
     * prices; an id that merely has the asked type is never missing here.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> list = new ArrayList<>();
        final BillingResult result;
        if (!m_bReady) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        } else {
            String appName = m_Context.getApplicationInfo().loadLabel(m_Context.getPackageManager()).toString();
            for (QueryProductDetailsParams.Product p : params.m_kProductList) {
                // An id that is not of the asked type is left out, as the store does.
                if (typeOf(p.m_kProductId).equals(p.m_kProductType))
                    list.add(new ProductDetails(p.m_kProductId, p.m_kProductType, appName));
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        m_Main.post(new Runnable() {
            @Override
            public void run() { listener.onProductDetailsResponse(result, list); }
        });
    }

    /**
     * No purchase screen is shown and the activity argument is ignored: the outcome is decided at
     * once from the owned list and s_bTestPaid and posted to the listener, where Play Billing
     * first shows its purchase sheet to the person.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!m_bReady)
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");

        BillingFlowParams.ProductDetailsParams item = params.m_kProductDetailsParamsList.get(0);
        String productId = item.m_kProductDetails.getProductId();
        String type = item.m_kProductDetails.getProductType();
        final BillingResult result;
        final List<Purchase> purchases;
        if (findOwned(prefs(), productId) != null) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else if (!s_bTestPaid) {
            result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            purchases = null;
        } else {
            Purchase purchase = makePurchase(productId, type, params);
            addOwned(prefs(), type, purchase.getOriginalJson());
            result = new BillingResult(BillingResponseCode.OK, "");
            purchases = new ArrayList<>();
            purchases.add(purchase);
        }
        m_Main.post(new Runnable() {
            @Override
            public void run() { m_Listener.onPurchasesUpdated(result, purchases); }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>();
        final BillingResult result;
        if (!m_bReady) {
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        } else {
            JSONArray owned = loadOwned(prefs(), params.m_kProductType);
            for (int i = 0; i < owned.length(); i++) {
                try {
                    list.add(new Purchase(owned.getString(i)));
                } catch (Exception e) {
                    // the stand-in writes only valid JSON
                }
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        }
        m_Main.post(new Runnable() {
            @Override
            public void run() { listener.onQueryPurchasesResponse(result, list); }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.m_kPurchaseToken;
        final BillingResult result;
        if (!m_bReady)
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        else if (removeOwned(prefs(), ProductType.INAPP, token))
            result = new BillingResult(BillingResponseCode.OK, "");
        else
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        m_Main.post(new Runnable() {
            @Override
            public void run() { listener.onConsumeResponse(result, token); }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!m_bReady)
            result = new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        else if (acknowledgeOwned(prefs(), params.m_kPurchaseToken))
            result = new BillingResult(BillingResponseCode.OK, "");
        else
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        m_Main.post(new Runnable() {
            @Override
            public void run() { listener.onAcknowledgePurchaseResponse(result); }
        });
    }

    /** The stand-in account never has a subscription on hold, so there is never a message to show. */
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, final InAppMessageResponseListener listener) {
        if (!m_bReady)
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");
        m_Main.post(new Runnable() {
            @Override
            public void run() {
                listener.onInAppMessageResponse(new InAppMessageResult(InAppMessageResult.InAppMessageResponseCode.NO_ACTION_NEEDED, null));
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    // ---- the account's owned purchases ----

    private static String typeOf(String productId) {
        // The match ignores case, so "VIP_Sub_month" counts as a subscription too.
        return productId.toLowerCase(Locale.US).contains("sub") ? ProductType.SUBS : ProductType.INAPP;
    }

    private Purchase makePurchase(String productId, String type, BillingFlowParams params) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d",
                    s_Random.nextInt(10000), s_Random.nextInt(10000), s_Random.nextInt(10000), s_Random.nextInt(100000)));
            json.put("packageName", m_Context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", randomLetters(24) + "." + randomLetters(40));
            json.put("quantity", 1);
            json.put("autoRenewing", ProductType.SUBS.equals(type));
            json.put("acknowledged", false);
            if (params.m_kObfuscatedAccountId != null)
                json.put("obfuscatedAccountId", params.m_kObfuscatedAccountId);
            if (params.m_kObfuscatedProfileId != null)
                json.put("obfuscatedProfileId", params.m_kObfuscatedProfileId);
            return new Purchase(json.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomLetters(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append((char) ('a' + s_Random.nextInt(26)));
        return sb.toString();
    }

    private SharedPreferences prefs() {
        return m_Context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // Every client of the app shares one store, so these lock on the class.
    private static synchronized JSONArray loadOwned(SharedPreferences sp, String type) {
        try {
            return new JSONArray(sp.getString(type, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    private static synchronized void addOwned(SharedPreferences sp, String type, String json) {
        JSONArray owned = loadOwned(sp, type);
        owned.put(json);
        sp.edit().putString(type, owned.toString()).commit();
    }

    private static synchronized Purchase findOwned(SharedPreferences sp, String productId) {
        for (String type : new String[]{ProductType.INAPP, ProductType.SUBS}) {
            JSONArray owned = loadOwned(sp, type);
            for (int i = 0; i < owned.length(); i++) {
                try {
                    Purchase p = new Purchase(owned.getString(i));
                    if (p.getProducts().contains(productId))
                        return p;
                } catch (Exception e) {
                    // the stand-in writes only valid JSON
                }
            }
        }
        return null;
    }

    private static synchronized boolean removeOwned(SharedPreferences sp, String type, String token) {
        JSONArray owned = loadOwned(sp, type);
        JSONArray kept = new JSONArray();
        boolean found = false;
        for (int i = 0; i < owned.length(); i++) {
            String json = owned.optString(i);
            boolean match = false;
            try {
                match = token.equals(new JSONObject(json).optString("purchaseToken"));
            } catch (Exception e) {
                // the stand-in writes only valid JSON
            }
            if (match && !found)
                found = true;
            else
                kept.put(json);
        }
        if (found)
            sp.edit().putString(type, kept.toString()).commit();
        return found;
    }

    private static synchronized boolean acknowledgeOwned(SharedPreferences sp, String token) {
        for (String type : new String[]{ProductType.INAPP, ProductType.SUBS}) {
            JSONArray owned = loadOwned(sp, type);
            for (int i = 0; i < owned.length(); i++) {
                try {
                    JSONObject json = new JSONObject(owned.getString(i));
                    if (token.equals(json.optString("purchaseToken"))) {
                        json.put("acknowledged", true);
                        owned.put(i, json.toString());
                        sp.edit().putString(type, owned.toString()).commit();
                        return true;
                    }
                } catch (Exception e) {
                    // the stand-in writes only valid JSON
                }
            }
        }
        return false;
    }
}
