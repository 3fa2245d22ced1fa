/*
 * Bridges an Android game to Xsolla payments through static state: Init stores the Activity,
 * project ID, merchant ID and API key, and sets the flag that every other entry point checks
 * first. A purchase starts either from StorePayment, which creates a Store order for an item SKU,
 * or from createPaymentUIToken, which asks the merchant API for a payment token. Both hand the
 * resulting token to Payment, which opens the Pay Station UI. The host Activity must forward its
 * onActivityResult here, where the returned status becomes a finish or fail event delivered
 * through OnCallback.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.xl.sdk.RequestCodes;
import com.xsolla.android.payments.XPayments;
import com.xsolla.android.payments.data.AccessToken;
import com.xsolla.android.store.XStore;
import com.xsolla.android.store.callbacks.CreateOrderCallback;
import com.xsolla.android.store.entity.request.payment.PaymentOptions;
import com.xsolla.android.store.entity.request.payment.PaymentProjectSettings;
import com.xsolla.android.store.entity.request.payment.SettingsRedirectPolicy;
import com.xsolla.android.store.entity.request.payment.UiProjectSetting;
import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class XSollaSDK {
    //region Constants
    final static String TAG = "XSollaSDK";
    //endregion

    // region Events & Callbacks
    public static final String  XSOLLA_EVENT_PAYMENT_FINISH = "XLSDK_XSOLLA_PAYMENT_FINISH";
    /**
     * FINISH carries the invoice ID, while FAIL carries a Store error message, the raw server
     * response, or a status word such as CANCELLED or UNKNOWN.
     */
    public static final String  XSOLLA_EVENT_PAYMENT_FAIL = "XLSDK_XSOLLA_PAYMENT_FAIL";

    public  interface IXSollaSDKCallBack {
        void  XSollaSDKCallback(final String event, final String message);
    }

    /**
     * Sends the event to the Java callback when the five-argument Init set one, and otherwise
     * forwards it to JXLSDKMgr.OtherEventsCB.
     */
    static void OnCallback(final String event, final String message) {
        if (m_JavaCallBack == null)
        {
            JXLSDKMgr.OtherEventsCB(event, message);
            return;
        }

        m_JavaCallBack.XSollaSDKCallback(event, message);
    }
    // endregion

    //region fields
    private static Activity m_AC;
    /**
     * Set only by a successful Init and never cleared. Payment, StorePayment, getServerJWT,
     * createPaymentUIToken and onActivityResult all return early while it is false.
     */
    private static boolean m_bIsInit;
    /**
     * Used both for XStore.init and as project_id in the merchant token request.
     */
    private static int m_nProjectID;
    private static String m_kMerchantID = "";
    private static String m_kApiKey = "";
    //endregion

    //region Callbacks
    public static IXSollaSDKCallBack m_JavaCallBack;
    //endregion

    //region Getter & Setter
    public static boolean IsInit() { return m_bIsInit; }
    //endregion

    //region Init
    public static void Init(final Activity _AC, final int nProjectID, final String kMerchantID, String kApiKey, final IXSollaSDKCallBack CallBack) {
        Log.i(TAG, "Init with java callback");
        if (_AC == null) {
            Log.i(TAG, "Activity is null");
            return;
        }
        // The callback is stored only after the Activity check, so a null Activity leaves any
        // earlier callback in place. A null CallBack switches delivery to the fallback in
        // OnCallback.
        m_JavaCallBack = CallBack;

        Init(_AC, nProjectID, kMerchantID, kApiKey);
    }

    /**
     * Calling this again replaces every stored value. With a null Activity nothing changes, so an
     * earlier successful init stays in effect.
     */
    public static void Init(final Activity _AC, final int nProjectID, final String kMerchantID, String kApiKey) {
        Log.i(TAG, "Init");
        if (_AC == null) {
            Log.i(TAG, "Activity is null");
            return;
        }

        m_AC = _AC;
        m_nProjectID = nProjectID;
        m_kMerchantID = kMerchantID;
        m_kApiKey = kApiKey;
        m_bIsInit = true;

        Log.i(TAG, "Init Success!");
    }
    //endregion


    public static void Payment(final boolean _bIsSandbox, String _kToken) {
        // The outcome does not come back as a return value; it arrives later through
        // onActivityResult.
        if (IsInit() == false) {
            Log.i(TAG, "Call Init first");
            return;
        }

        // The token comes from a StorePayment order, from a createPaymentUIToken response, or
        // directly from the caller.
        AccessToken accessToken = new AccessToken(_kToken);
        // Setup Xsolla Payments Intent builder. You should pass token to XsollaPayments Intent.Builder

        Intent intent = XPayments.createIntentBuilder(m_AC)
            .accessToken(accessToken)
            .isSandbox(_bIsSandbox)
            .useWebview(false) // Set false to open Xsolla UI in Custom Tabs
            .build();

        // The request code passed below is what onActivityResult compares against to recognize a
        // Pay Station result, so the two must stay the same constant.
        Log.i(TAG, intent.toString());
        // 777 is the request code checked again in onActivityResult
        m_AC.startActivityForResult(intent, RequestCodes.REQUEST_CODE_PAYSTATION);
    }

    /**
     * Creates a Store order for one SKU using the caller's token, then continues in Payment with
     * the order's own token.
     */
    public static void StorePayment(final boolean _bIsSandbox, final String _kItemSku, String _kToken) {
        if (IsInit() == false) {
            Log.i(TAG, "Call Init first");
            return;
        }

        UiProjectSetting ui = new UiProjectSetting();

        SettingsRedirectPolicy settingsRedirectPolicy = new SettingsRedirectPolicy("any", 0, "any", "Back to the Game");
        PaymentProjectSettings paymentProjectSettings = new PaymentProjectSettings(
            ui,
            null,
            String.format("app://xpayment.%s", m_AC.getApplication().getPackageName()),
            settingsRedirectPolicy);

        // Only the sandbox flag and the project settings are supplied; the other option slots are
        // left null.
        PaymentOptions paymentOptions = new PaymentOptions(
            null,
            null,
            _bIsSandbox,
            paymentProjectSettings,
            null);


        // XStore is initialized again on every call with the stored project ID and this call's
        // token, before the order is created.
        XStore.init(m_nProjectID, _kToken);
        XStore.createOrderByItemSku(new CreateOrderCallback() {
                @Override
                public void onSuccess(CreateOrderResponse response) {
                    //continue with Xsolla Pay Station
                    Log.i(TAG, "StorePayment Success!");
                    // Chains straight into Payment with the order's payment token, so a successful
                    // order opens Pay Station without further calls from the game.
                    Payment(_bIsSandbox, response.getToken());
                }

                @Override
                public void onError(Throwable throwable, String errorMessage) {
                    Log.i(TAG, "StorePayment onError: " + errorMessage);
                    // Order failures reach the game as a FAIL event that carries the Store error
                    // message.
                    OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, errorMessage);
                }
            }, _kItemSku, paymentOptions, 1L);
    }

    /**
     * Builds a form-encoded client_credentials request for the OAuth2 token endpoint and posts it
     * through XSollaHttpAsynTask.
     */
    static void getServerJWT(String _sClientID, String _sClientSecret) {
        if (IsInit() == false) {
            Log.i(TAG, "Call Init first");
            return;
        }

        String url = String.format("https://login.xsolla.com/api/oauth2/token");
        StringBuilder content = new StringBuilder();
        try {
            // Each value is URL-encoded so that characters such as & or = in the client ID or
            // secret cannot split the form fields. The body reads
            // grant_type=client_credentials&client_id=...&client_secret=...&redirect_uri=...
            content.append("grant_type=");
            content.append(URLEncoder.encode("client_credentials", "utf-8"));
            content.append("&client_id=");
            content.append(URLEncoder.encode(_sClientID, "utf-8"));
            content.append("&client_secret=");
            content.append(URLEncoder.encode(_sClientSecret, "utf-8"));
            content.append("&redirect_uri=");
            content.append(URLEncoder.encode("https://login.xsolla.com/api/blank", "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        XSollaHttpAsynTask task = new XSollaHttpAsynTask(m_AC, XSollaHttpAsynTask.eMethodType.Post, XSollaHttpAsynTask.ePostContentType.urlencoded);
        task.setOnTaskListener(new XSollaHttpAsynTask.OnTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "Result: " + result);
                if (result == null || result.length() == 0) {
                    Log.i(TAG, String.format("createPaymentUIToken Result is null"));
                    return;
                }

            }
        });

        // The task receives the URL first and the encoded form body second.
        task.execute(url, content.toString());
    }

    /**
     * Requests a Pay Station token for one user from the merchant API and, on success, passes it
     * to Payment.
     */
    static void createPaymentUIToken(final boolean _bIsSandbox, String _kUserID) {
        if (IsInit() == false) {
            Log.i(TAG, "Call Init first");
            return;
        }

        Log.i(TAG, String.format("createPaymentUIToken. UserID: %s", _kUserID));
        String url = String.format("https://api.xsolla.com/merchant/v2/merchants/%s/token", m_kMerchantID);
        // HTTP Basic credentials are merchantID:apiKey in Base64. NO_WRAP keeps the encoding on
        // one line, because a line break would corrupt the header value.
        String kAPIToken = String.format("Basic %s", Base64.encodeToString(String.format("%s:%s", m_kMerchantID, m_kApiKey).getBytes(), Base64.NO_WRAP));

        // Post Data
        JSONObject content = new JSONObject();
        try {
            // The body is shaped as
            // {"settings":{"project_id":id,"mode":"sandbox","ui":{"version":"mobile"}},"user":{"id":{"value":userID}}},
            // and mode is present only in sandbox.
            JSONObject settings = new JSONObject();
            settings.put("project_id", m_nProjectID);
            if (_bIsSandbox) {
                settings.put("mode", "sandbox"); // Enable sandbox mode
            }
            JSONObject ui = new JSONObject();
            ui.put("version", "mobile");

            settings.put("ui", ui);



            JSONObject user = new JSONObject();
            JSONObject value = new JSONObject();
            value.put("value", _kUserID);
            user.put("id", value);


            content.put("settings", settings);
            content.put("user", user);
        } catch (Exception e) {
            e.printStackTrace();
        }

        XSollaHttpAsynTask task = new XSollaHttpAsynTask(m_AC, XSollaHttpAsynTask.eMethodType.Post_Auth);
        task.setOnTaskListener(new XSollaHttpAsynTask.OnTaskListener() {
            @Override
            public void onCompleted(String result) {
                Log.i(TAG, "Result: " + result);
                // An empty or null response becomes a FAIL event with a fixed message, and no
                // parse is attempted.
                if (result == null || result.length() == 0) {
                    Log.i(TAG, String.format("createPaymentUIToken Result is null"));
                    OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, "createPaymentUIToken Result is null");
                    return;
                }

                try {
                    JSONObject resultObj = new JSONObject(result);
                    // getString throws when token is absent, for example on an error body. The
                    // catch below then reports the raw response text as the FAIL message.
                    String token = resultObj.getString("token");
                    Payment(_bIsSandbox, token);
                } catch (Exception e) {
                    e.printStackTrace();
                    OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, result);
                }
            }
        });

        // The arguments are the URL, the JSON body and the Authorization value, in that order.
        task.execute(url, content.toString(), kAPIToken);
    }


    // On Activity result. Usually be called in your Activity's onActivityResult
    public static void onActivityResult(int reqCode, int resCode, Intent returnedIntent) {
        // The host Activity's onActivityResult must call this for each result; other request codes
        // are ignored here.
        if (IsInit() == false) {
            Log.i(TAG, "Call Init first");
            return;
        }

        // Make sure the request was successful
        Log.i(TAG, String.format("onActivityResult - requestCode:%d resultCode:%d", reqCode, resCode));

        // Only RESULT_OK with the Pay Station request code produces an event; the other two
        // branches only log.
        if (resCode == -1 /* RESULT_OK */) {
            // Xsolla PayStation payment
            if (reqCode == RequestCodes.REQUEST_CODE_PAYSTATION) {
                // Get results
                XPayments.Result result = XPayments.Result.fromResultIntent(returnedIntent);

                // component2 is the second component of Result, read here as the invoice ID that
                // the FINISH event carries.
                String invoiceId = result.component2();
                Log.i(TAG, String.format("onActivityResult.  %s invoiceId: %s", result.toString(), invoiceId));

                // And handle it
                switch (result.getStatus()) {
                    case COMPLETED:
                        Log.i(TAG, "COMPLETED");
                        OnCallback(XSOLLA_EVENT_PAYMENT_FINISH, invoiceId);

                        break;
                    case CANCELLED:
                        Log.i(TAG, "CANCELLED");
                        OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, "CANCELLED");
                        break;
                    // UNKNOWN has no break and continues into default, so it and any unlisted
                    // status send FAIL with the text UNKNOWN.
                    case UNKNOWN:
                        Log.i(TAG, "UNKNOWN");
                    default:
                        OnCallback(XSOLLA_EVENT_PAYMENT_FAIL, "UNKNOWN");
                        break;
                }
            }
        } else if (resCode == 0 /* RESULT_CANCELED */) {
            Log.i(TAG, "Error during RESULT_CANCELED.");
        } else {
            Log.i(TAG, "Error during resolving recoverable error.");
        }
    }
}
