/*
 * Wraps the Play services reCAPTCHA client for one Activity and reports results to a single
 * listener. Init reads the client key and a web page URL from string resources, then asks the
 * client for a handle asynchronously. Verify runs a fixed action with that handle and passes the
 * token, or "" on failure, to the listener under XL_RECAPTCHA. onDestroy closes the handle, and
 * WebviewRecaptcha opens the web page instead, with player details in the query. The singleton,
 * the static Activity and the handle set by a callback are shared by every method, so Init must
 * finish before Verify or onDestroy can do more than log.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.recaptcha.Recaptcha;
import com.google.android.gms.recaptcha.RecaptchaAction;
import com.google.android.gms.recaptcha.RecaptchaActionType;
import com.google.android.gms.recaptcha.RecaptchaHandle;
import com.google.android.gms.recaptcha.RecaptchaResultData;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.xl.sdk.XlUtil;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.XlWebViewImp;

public class RecaptchaMgr {
    /**
     * Passed as kmethod on every listener call made by Verify, so one listener can tell these
     * results from other events.
     */
    private static final String XL_RECAPTCHA = "XLSDK_RECAPTCHA";
    static final String TAG = "RecaptchaMgr";

    /**
     * This is static and set when the instance is built, then replaced by each later non-null
     * Activity passed to getInstance.
     */
    private static Activity m_AC;
    private static RecaptchaMgr m_Inst;

    /**
     * Stays null until the init task succeeds. Verify and onDestroy both check it and return early
     * while it is null.
     */
    private RecaptchaHandle m_recapchahandle;
    /**
     * Left empty when the resource is missing. An empty key makes Init, Verify and onDestroy
     * return without touching the reCAPTCHA client.
     */
    String m_ClientKey = "";
    /**
     * An empty value makes WebviewRecaptcha do nothing.
     */
    String m_RecaptchaUrl = "";
    /**
     * Holds one listener only: a later setOnEventListener replaces it, and while it is null
     * notifyOnEventListener drops events silently.
     */
    OnEventListener m_OnEventListener = null;

    /**
     * Writes the shared static Activity, so building an instance directly, not through
     * getInstance, also changes the Activity the singleton uses.
     */
    RecaptchaMgr(Activity ac) {
        m_AC = ac;
    }
    /**
     * _ac builds the instance on the first call. Later calls return the existing instance and
     * make a non-null argument the current Activity.
     */
    public static RecaptchaMgr getInstance(Activity _ac) {
        if (m_Inst == null)
            m_Inst = new RecaptchaMgr(_ac);
        else if (_ac != null)
            m_AC = _ac;
        return m_Inst;
    }
    public void setOnEventListener(OnEventListener l) {
        m_OnEventListener = l;
    }
    /**
     * In this class kparams always has exactly one element: the token, or "" for every outcome
     * that yields no token.
     */
    void notifyOnEventListener(String kmethod, String... kparams) {
        if (m_OnEventListener != null) {
            m_OnEventListener.onEventCall(kmethod, kparams);
        }
    }
    /**
     * Reads both resources before checking the key, so the web view URL is still loaded when the
     * key is absent. The handle arrives later on the main thread, so a Verify made right after
     * Init can still find it null and report "".
     */
    public void Init() {
        // A result of 0 means the resource was not found, and the field keeps its earlier value,
        // which starts as "".
        int resID = XlUtil.GetResourseIdByName(m_AC, "string", "recaptcha_client_key");
        if (resID != 0) {
            m_ClientKey = m_AC.getResources().getString(resID);
        }
        resID = XlUtil.GetResourseIdByName(m_AC, "string", "xlrecaptcha_url");
        if (resID != 0) {
            m_RecaptchaUrl = m_AC.getResources().getString(resID);
        }
        //init recaptcha
        if (m_ClientKey.isEmpty()) {
            Log.i(TAG, "recaptcha_client_key not found.");
            // Returning here leaves the handle null, so only WebviewRecaptcha stays usable.
            return;
        }
        // The listeners are scoped to m_AC, so the Tasks API runs them on the main thread.
        Recaptcha.getClient(m_AC)
                .init(m_ClientKey)
                .addOnSuccessListener(
                        m_AC,
                        new OnSuccessListener<RecaptchaHandle>() {
                            @Override
                            public void onSuccess(RecaptchaHandle recaptchaHandle) {
                                m_recapchahandle = recaptchaHandle;
                                Log.i(TAG, "Recaptcha init success");
                            }
                        })
                .addOnFailureListener(
                        m_AC,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // A failed init is only logged. The handle stays null, and every
                                // later Verify reports "" at once.
                                if (e instanceof ApiException) {
                                    // An error occurred when communicating with the
                                    // reCAPTCHA service. Refer to the status code to
                                    // handle the error appropriately.
                                    ApiException apiException = (ApiException) e;
                                    int statusCode = apiException.getStatusCode();
                                    Log.d(TAG, "Error: " + CommonStatusCodes
                                            .getStatusCodeString(statusCode));
                                } else {
                                    // A different, unknown type of error occurred.
                                    e.printStackTrace();
                                }
                            }
                        });
    }
    /**
     * Releases the handle through the client. Neither early return notifies the listener.
     */
    public void onDestroy() {
        if (m_ClientKey.isEmpty()) {
            Log.i(TAG, "recaptcha_client_key not found.");
            return;
        }
        if (m_recapchahandle == null) {
            Log.i(TAG, "recaptcha handle not ready.");
            return;
        }
        // The Boolean result of close is only logged and changes no state here.
        Recaptcha.getClient(m_AC)
                .close(m_recapchahandle)
                .addOnSuccessListener(
                        m_AC,
                        new OnSuccessListener<Boolean>() {
                            @Override
                            public void onSuccess(Boolean recaptchaHandle) {
                                Log.i(TAG, "Recaptcha onDestroy Success");
                            }
                        })
                .addOnFailureListener(
                        m_AC,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                if (e instanceof ApiException) {
                                    // An error occurred when communicating with the
                                    // reCAPTCHA service. Refer to the status code to
                                    // handle the error appropriately.
                                    ApiException apiException = (ApiException) e;
                                    int statusCode = apiException.getStatusCode();
                                    Log.i(TAG, "Recaptcha onDestroy Failed. error: " + CommonStatusCodes
                                            .getStatusCodeString(statusCode));
                                } else {
                                    // A different, unknown type of error occurred.
                                    e.printStackTrace();
                                }
                            }
                        });
    }
    /**
     * Outcomes: with no key the listener gets nothing at all; with no handle it gets "" at once;
     * otherwise it later gets the token, or "" on failure or cancel.
     */
    public void Verify() {
        if (m_ClientKey.isEmpty()) {
            Log.i(TAG, "recaptcha_client_key not found.");
            return;
        }
        if (m_recapchahandle == null) {
            Log.i(TAG, "recaptcha handle not ready.");
            // Unlike a missing key, a handle that is not ready still tells the listener, so a
            // caller waiting for a result is not left hanging.
            notifyOnEventListener(XL_RECAPTCHA, "");
            return;
        }
        Recaptcha.getClient(m_AC)
                .execute(m_recapchahandle, new RecaptchaAction(new RecaptchaActionType("login")))
                .addOnSuccessListener(
                        m_AC,
                        new OnSuccessListener<RecaptchaResultData>() {
                            @Override
                            public void onSuccess(RecaptchaResultData recaptchaResultData) {
                                String userResponseToken = recaptchaResultData.getTokenResult();
                                // An empty token produces no listener call at all, unlike failure
                                // or cancel, which send "".
                                if (!userResponseToken.isEmpty()) {
                                    Log.d(TAG, "reCAPTCHA response token: " + userResponseToken);
                                    notifyOnEventListener(XL_RECAPTCHA, userResponseToken);
                                }
                            }
                        })
                .addOnFailureListener(
                        m_AC,
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                // The listener gets "" for any failure or a cancel.
                                if (e instanceof ApiException) {
                                    // An error occurred when communicating with the
                                    // reCAPTCHA service. Refer to the status code to
                                    // handle the error appropriately.
                                    ApiException apiException = (ApiException) e;
                                    int statusCode = apiException.getStatusCode();
                                    Log.d(TAG, "Error: " + CommonStatusCodes
                                            .getStatusCodeString(statusCode));
                                } else {
                                    // A different, unknown type of error occurred.
                                    e.printStackTrace();
                                }
                                notifyOnEventListener(XL_RECAPTCHA, "");
                            }
                        })
                .addOnCanceledListener(
                        m_AC,
                        new OnCanceledListener() {
                            @Override
                            public void onCanceled() {
                                Log.i(TAG, "user cancel");
                                notifyOnEventListener(XL_RECAPTCHA, "");
                            }
                        });
    }
    /**
     * _tag picks the path: 0 appends an empty segment, 1 appends "gre2", and any other value keeps
     * the base path. For example, tag 1 on a base path ending in /check gives /check/gre2 followed
     * by the five query parameters.
     */
    public void WebviewRecaptcha(int _tag) {
        if (m_RecaptchaUrl.isEmpty())
            return;
        Uri.Builder builder = Uri.parse(m_RecaptchaUrl).buildUpon();
        if (_tag == 0)
            builder.appendPath("");
        else if (_tag == 1)
            builder.appendPath("gre2");
        // The values are read from JXLSDKMgr at call time, so they describe the current user,
        // server and character. appendQueryParameter encodes each one.
        builder.appendQueryParameter("appid", JXLSDKMgr.GetAppid());
        builder.appendQueryParameter("os", "android");
        builder.appendQueryParameter("xluserid", JXLSDKMgr.GetUserID());
        builder.appendQueryParameter("server", JXLSDKMgr.GetWorldid());
        builder.appendQueryParameter("charid", JXLSDKMgr.GetCharid());
        Uri uri = builder.build();
        Log.i(TAG, "uri: " + uri);
        XlWebViewFragment.instanceView(m_AC, uri.toString(), XlWebViewImp.EUITYPE.RECAPTCHA, true);
    }
    /**
     * 内部回调接口
     */
    public interface OnEventListener {
        /**
         * Receives an event name and its parameters. From this class kMethod is always
         * XL_RECAPTCHA, and the task listeners deliver it on the main thread.
         */
        void onEventCall(String kMethod, String... kParams);
    }
}
