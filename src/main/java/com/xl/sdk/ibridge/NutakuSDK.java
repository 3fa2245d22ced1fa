/*
 * Bridges the game's JXLSDKInterface calls onto the Nutaku Android SDK and the shared Xl helper
 * modules: account API, web views, age and agree views, and the HTTP event log. Inits must run
 * first. It stores the host activity in a static field that most other methods guard on, reads the
 * game id, initializes the Nutaku SDK and registers the payment and view listeners. Login runs
 * from OnLogin through a background auto-login attempt to either a cached user or a browser login,
 * whose result returns through onNewIntent. On success the token and user id are saved to
 * preferences and passed to ero_login on NutakuGameAccountAPI. Most other calls forward to
 * NutakuGameAccountAPI, XlUtil or XlHttpLog, and several return fixed values.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nutaku.sdk.NutakuAndroidSdk;
import com.nutaku.sdk.NutakuApi;
import com.nutaku.sdk.NutakuCurrentUser;
import com.nutaku.sdk.NutakuPaymentEvents;
import com.nutaku.sdk.gi.gamehandshake.NutakuGameHandshakeResponse;
import com.nutaku.sdk.gi.model.NutakuPayment;
import com.nutaku.sdk.util.NutakuUtil;
import com.xl.sdk.RequestCodes;
import com.xl.sdk.XlAgeView;
import com.xl.sdk.XlAgreeView;
import com.xl.sdk.XlFirstViewAPI;
import com.xl.sdk.XlHttpLog;
import com.xl.sdk.XlPhoto;
import com.xl.sdk.XlUtil;
import com.xl.sdk.XlWebView;
import com.xl.sdk.XlWebViewActivity;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.XlWebViewImp;

import java.util.Locale;

import org.json.JSONObject;

/**
 * The activity, token and dialogs are static fields shared by all instances, so the last Inits
 * call decides which activity every static helper uses; the user id, bind flag and patch start
 * time are per instance.
 */
public class NutakuSDK implements JXLSDKInterface {
    /**
     * Tag for android.util.Log output; Nutaku SDK log lines go through appendToSampleLogText
     * instead.
     */
    static final String TAG = "NutakuSDK";

    /**
     * Host activity, set by Inits before the game-id check; IsInit and the null guards read it,
     * and preference access, dialogs and UI-thread posts all use it.
     */
    private static Activity m_kActivity;
    /**
     * Filled from the string resource "nutaku_gameid"; an empty value makes Inits return before
     * the Nutaku SDK and the listeners are set up.
     */
    private static String m_kGameID = "";
    /**
     * In-memory copy of the NUGT token written by saveToken; GetLoginStatus reads this field
     * rather than the saved pref, so it is empty until a login succeeds in the current process.
     */
    private static String m_kToken = "";
    private String m_kOldUserID = "";
    private String m_kOldToken = "";

    /**
     * Start time recorded by EventLog_patch_start; zero means no start was seen, and
     * EventLog_patch_end then reports a duration of 0.
     */
    private long m_nPatchTimestamp = 0;

    /**
     * Static so that the static dismissNutakuPaymentWaitingOverlay can reach it from the payment
     * listener; each show replaces it with a new dialog.
     */
    private static ProgressDialog _paymentWaitingDialog;
    private static ProgressDialog _loginWaitingDialog;
    private NutakuPayment _latestPayment;
    /**
     * Public static flag read by onGenericPaymentFailure, which clears it, so once it is raised it
     * changes only the next generic failure message.
     */
    public static boolean waitingForPutPaymentApiResponse;

    /**
     * Writes both the static field and the "USER_TOKEN" pref; the field serves GetLoginStatus and
     * ero_login, while the pref lets getToken return the value after a restart.
     */
    void saveToken(String token){
        m_kToken = token;
        XlUtil.savePrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_TOKEN, token);
    }

    /**
     * Reads from preferences rather than m_kToken, so it returns the last saved token even in a
     * new process; m_kActivity must already be set.
     */
    static String getToken() {
        return XlUtil.getPrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_TOKEN);
    }

    /**
     * Stores the Nutaku user id, as text, in m_kUserID and in the "USER_ID" pref; this is separate
     * from SaveUserID, which stores the game account in NutakuGameAccountAPI.
     */
    void saveUserID(String token){
        m_kUserID = token;
        XlUtil.savePrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_ID, token);
    }
    static String getUserID() {
        return XlUtil.getPrefs(m_kActivity, PREFS_STORAGE, PREFS_KEY_USER_ID);
    }

    private final String PREFS_KEY_CONFIGS = "CONFIGS";
    private final String PREFS_KEY_API_URLS = "API_URLS";
    private final String PREFS_KEY_PAYMENT_URL = "PAYMENT_URL";
    /**
     * Static because the static getters getToken and getUserID use them.
     */
    private static final String PREFS_KEY_USER_TOKEN = "USER_TOKEN";
    private static final String PREFS_KEY_USER_ID = "USER_ID";
    private final String PREFS_KEY_USER_IS_BIND = "USER_IS_BIND";

    /**
     * Preference file name, also passed to NutakuGameAccountAPI.Init so that the account API uses
     * the same store.
     */
    private static final String PREFS_STORAGE = "Nutaku_Prefs";

    /**
     * Removes one key from the "Nutaku_Prefs" store; needs m_kActivity to be set.
     */
    void clearPrefs(String key)
    {
        XlUtil.clearPrefs(m_kActivity, PREFS_STORAGE, key);
    }

    /**
     * Becomes true as soon as Inits assigns the activity, which happens before the game-id check,
     * so it is also true when Nutaku initialization was skipped for an empty game id.
     */
    static boolean IsInit() {
        return m_kActivity != null;
    }

    @Override
    public String getSDKVersion() {
        // Returned by getSDKVersion and also passed to XlHttpLog.Init and to the final log line of
        // Inits.
        final String SDK_VERSION = "7.1.10";
        return SDK_VERSION;
    }

    @Override
    public String getAgeList() {
        return NutakuGameAccountAPI.getInstance().getShowAgeList();
    }

    @Override
    public String getMobileRedirUrl(String url) {
        return NutakuGameAccountAPI.getInstance().getMobileRedirUrl(url);
    }

    @Override
    public void showAPIConnectionErrDialog(Activity kActivity, String title, JSONObject json) {
        NutakuGameAccountAPI.getInstance().showAPIConnectionErrDialog(kActivity, title, json);
    }

    @Override
    public void callAccountNotifyOnEventListener(String type, String data) {
        NutakuGameAccountAPI.getInstance().notifyOnEventListener(type, data);
    }

    @Override
    public boolean isFragment() {
        return true;
    }

    @Override
    public int getUserOpenAppStatus() {
        return NutakuGameAccountAPI.getInstance().getUserOpenApp();
    }

    @Override
    public void saveUserOpenAppStatus() {
        NutakuGameAccountAPI.getInstance().saveUserOpenApp();
    }

    /**
     * Set by saveUserID after a login and passed to ero_login; empty until then.
     */
    private String m_kUserID = "";                  // current user id.
    /**
     * Read by GetLoginStatus, where true yields status 2.
     */
    private boolean m_bIsBind = false;              // current user had bind.

    @Override
    public String GetAppid() {
        return NutakuGameAccountAPI.getInstance().getAppID();
    }

    /**
     * Stores the game-side account id in NutakuGameAccountAPI; the Nutaku user id kept by
     * saveUserID is a separate value.
     */
    @Override
    public void SaveUserID(String id) {
        NutakuGameAccountAPI.getInstance().saveGameAccount(id);
    }

    /**
     * Returns the account API's game account, not m_kUserID.
     */
    @Override
    public String GetUserID() {
        return NutakuGameAccountAPI.getInstance().getGameAccount();
    }
    @Override
    public String GetCharid() {
        return NutakuGameAccountAPI.getInstance().getCharID();
    }

    @Override
    public String GetWorldid() {
        return NutakuGameAccountAPI.getInstance().getServerID();
    }

    @Override
    public String GetChannel() {
        return NutakuGameAccountAPI.getInstance().getChannel();
    }

    @Override
    public String GetSessionID() {
        return NutakuGameAccountAPI.getInstance().getSessionID();
    }

    /**
     * Reads the account API's public m_kADID field directly instead of going through a getter.
     */
    @Override
    public String GetADID() {
        return NutakuGameAccountAPI.getInstance().m_kADID;
    }

    @Override
    public void SaveEUConsentMode(String mode) {
        NutakuGameAccountAPI.getInstance().SaveEUConsentMode(mode);
    }

    @Override
    public String GetEUConsentMode() {
        return NutakuGameAccountAPI.getInstance().GetEUConsentMode();
    }

    /**
     * The parameter shadows the static m_kToken field, so the push token passed in is forwarded,
     * not the stored Nutaku token.
     */
    @Override
    public void sendPushTokenToXLSDKUrl(String m_kToken) {
        NutakuGameAccountAPI.getInstance().sendPushTokenToXLSDKUrl(m_kToken);
    }

    @Override
    public void SetRemotoConfigData(JSONObject data) {
        NutakuGameAccountAPI.getInstance().SetRemotoConfigData(data);
    }

    /**
     * The listeners registered here later drive the payment overlay, the age and agree view
     * callbacks, and the events sent on to JXLSDKMgr.
     */
    @Override
    public void Inits(Activity kActivity, ViewGroup uiGroup) {
        // Assigned first so that IsInit, preference access and dialogs work for the rest of Inits,
        // including the startup error dialog.
        m_kActivity = kActivity;
        XlUtil.setActivity(kActivity);

        // Looked up by resource name; if the value is empty, everything after this point is
        // skipped and no payment or view listeners exist.
        m_kGameID = XlUtil.GetStringResourceByName(kActivity, "nutaku_gameid");
        //Init
        if (m_kGameID.isEmpty()) {
            Log.i(TAG, "NutakuSDK disable! (GameID is empty)");
            return;
        }

        Log.i(TAG, "nutaku_gameid: " + m_kGameID);

        // A failure here only shows the startup exception dialog; the rest of Inits still
        // registers the listeners and modules.
        try {
            NutakuAndroidSdk.initialize(kActivity);
            String sdkVersion = "NutakuSdk 4.1.0-native. Env: " + NutakuAndroidSdk.getEnvironment() + "\nTitleId: " + NutakuAndroidSdk.getTitleId();

            Log.i(TAG, "Nutaku Init Start! Version: " + sdkVersion);

        }catch (Exception e)
        {
            showNutakuStartupLoginException(e);
        }

        // Subscribing to payment status updates.
        NutakuPaymentEvents.addEventListener(new NutakuPaymentEvents.NutakuPaymentEventListener() {
            // Each payment outcome first dismisses the payment waiting overlay and then logs
            // through the Nutaku SDK log.
            @Override
            public void onCompletePayment(String paymentId) {
                dismissNutakuPaymentWaitingOverlay();
                appendToSampleLogText("Payment successfully completed! ID: " + paymentId);
            }
            @Override
            public void onErrorFromGamePaymentHandlerServer(String paymentId) {
                dismissNutakuPaymentWaitingOverlay();
                appendToSampleLogText("!!!game payment handler server did not acknowledge the finalization request (PUT) for payment ID " + paymentId);
            }

            @Override
            public void onCancelPayment(String paymentId) {
                dismissNutakuPaymentWaitingOverlay();
                appendToSampleLogText("Payment Cancelled. ID: " + paymentId);
            }

            @Override
            public void onGenericPaymentFailure(String paymentId, String debugMessage) {
                dismissNutakuPaymentWaitingOverlay();
                // When waitingForPutPaymentApiResponse is raised, this failure is reported as a
                // failed finalization request; clearing the flag sends later failures to the
                // generic branch.
                if (waitingForPutPaymentApiResponse) {
                    waitingForPutPaymentApiResponse = false;
                    appendToSampleLogText("NutakuPutPayment failed for ID " + paymentId + ". Now is a good time to trigger openTransactionUrlInBrowser(). The Sample App does not do this automatically, for testing purposes it waits for user button press.");
                }
                else {
                    appendToSampleLogText("GenericPaymentFailure for ID: " + paymentId + ". If you want to show an error to the user, you can, but it is not mandatory. The user should already have informed in the browser about the error. Details: " + debugMessage);
                }
            }
        });

        // The account API shares the "Nutaku_Prefs" store and reports back through this listener;
        // unknown event types fall through the switch and are ignored.
        NutakuGameAccountAPI.getInstance().Init(m_kActivity, uiGroup, PREFS_STORAGE, new NutakuGameAccountAPI.OnEventListener() {
            @Override
            public void onEventCall(String type, Object... param) {
                switch (type) {
                    case "ageview_getquota": {
                        XlAgeView.getInstance().hideAgeView();                              // Close age verify view.
                        // param[0] and param[1] must be Strings, or the cast throws
                        // ClassCastException inside the callback.
                        JXLSDKMgr.onAgeViewQuotaCB((String) param[0], (String) param[1]);
                        break;
                    }
                    case "firstview_finish": {
                        // Expects a String followed by an Integer.
                        JXLSDKMgr.onFirstViewFinish((String)param[0], (Integer) param[1]);
                        break;
                    }
                    case "lang_translate": {
                        // Sent on to the game as the "XLSDK_LANG_TRANS" event, carrying the first
                        // parameter.
                        JXLSDKMgr.OtherEventsCB("XLSDK_LANG_TRANS", (String) param[0]);
                        break;
                    }
                }
            }
        });
        // The shared web view gets the same view group as the account API.
        XlWebView.getInstance().Init(m_kActivity, uiGroup);

        // age view
        XlAgeView.getInstance().Init(m_kActivity, uiGroup, new XlAgeView.OnEventListener() {
            @Override
            public void onEventCall(int type, String... content) {
                switch (type) {
                    // Type 1 passes five strings to onPayPrepare, so content must hold at least
                    // five entries; any other type is ignored.
                    case 1:
                        NutakuGameAccountAPI.getInstance().onPayPrepare(content[0], content[1], content[2], content[3], content[4]);
                        break;
                }
            }
        });
        // Agree view
        XlAgreeView.getInstance().Init(m_kActivity, uiGroup, new XlAgreeView.OnEventListener() {
            @Override
            public void onEventCall(int type, String... content) {
                switch (type) {
                    case 1: {
                        // Type 1 is reported to JXLSDKMgr through onAgreeViewOKCB; any other type
                        // is ignored.
                        JXLSDKMgr.onAgreeViewOKCB();
                        break;
                    }
                }
            }
        });

        // Init Http Log module.
        XlHttpLog.Init(m_kActivity, getSDKVersion(), XlUtil.GetStringResourceByName(m_kActivity, "nutaku_xllog"));

        // Reached only with a non-empty game id, even when Nutaku initialization threw.
        Log.i(TAG, "Init Success  " + getSDKVersion());
    }

    // Logs the text through the Nutaku SDK log on the UI thread.
    public static void appendToSampleLogText(String text) {
        // Before Inits there is no activity to post to, so the text is dropped.
        if (m_kActivity == null) {
            return;
        }

        final String textCopy = text;

        // Posting to the UI thread lets background threads, such as the handshake thread, call
        // this method, while the SDK log call itself runs on the main thread.
        m_kActivity.runOnUiThread(new Runnable() {
            public void run() {
                NutakuUtil.sdkLog(textCopy);
            }
        });
    }

    private void validateNutakuCurrentUserOrInitiateBrowserLogin() {
        // Checks if there is a valid user in the cache and - if not - opens up the
        // Nutaku login page in the default device browser.

        appendToSampleLogText("validateNutakuCurrentUserOrInitiateBrowserLogin()");

        // A cached user counts as valid only with a non-empty NUGT and a non-zero user id.
        if (!NutakuUtil.isEmpty(NutakuCurrentUser.getNUGT()) && NutakuCurrentUser.getUserId() != 0) {
            // currentUser is in cache and valid
            nutakuLoginSuccessCallbackToGame();
        }
        else {
            // currentUser is not loaded in cache
            showOverlayForWaitingOnNutakuBrowserLogin();
            // The login result comes back as a new intent, which onNewIntent handles by calling
            // nutakuLoginSuccessCallbackToGame.
            NutakuAndroidSdk.openApkLoginPageInBrowser();
        }
    }

    /**
     * Must run on the UI thread because it dismisses a dialog and shows a Toast.
     */
    private void nutakuLoginSuccessCallbackToGame()
    {
        appendToSampleLogText("nutakuLoginSuccessCallbackToGame()");

        dismissOverlayForWaitingOnNutakuBrowserLogin();

        Toast.makeText(m_kActivity.getApplicationContext(), "Nutaku Login Successful", Toast.LENGTH_LONG).show();
        showDataFrom_NutakuCurrentUser();

        // The Nutaku user signs in to the game server, which answers through OnLoginCB.
        saveToken(NutakuCurrentUser.getNUGT());
        // getUserId returns a number, which is stored as its decimal string; for example, 12345
        // becomes "12345".
        saveUserID(String.valueOf(NutakuCurrentUser.getUserId()));
        // Uses the fields just written by saveToken and saveUserID, so those two calls must come
        // first.
        NutakuGameAccountAPI.getInstance().ero_login(m_kUserID, m_kToken);


        // Only the production and stage environments get this Android log line.
        String mode = NutakuAndroidSdk.getEnvironment();
        if ("production".equals(mode)
                || "stage".equals(mode)) {
            Log.i(TAG, "Nutaku Login Successful");
        }
    }

    private void showDataFrom_NutakuCurrentUser() {
        // A user id of 0 means there is no user, which gives the warning text instead of the
        // details; the sandbox notes are added only when the environment is "sandbox".
        String info = NutakuCurrentUser.getUserId() == 0 ?
                "No user currently logged in.\nIf you see this, something went wrong!" :
                "showDataFrom_NutakuCurrentUser():"
                        + "\nUser ID: " + NutakuCurrentUser.getUserId()
                        + "\nNickname: " + NutakuCurrentUser.getUserNickname() +
                        "\nIsTestUser: " + (NutakuCurrentUser.isTestUser() ? "Yes" : "sandbox".equals(NutakuAndroidSdk.getEnvironment()) ? "No (always the case for sandbox)" : "No") +
                        "\nGrade: " + NutakuCurrentUser.getUserGrade() + ("sandbox".equals(NutakuAndroidSdk.getEnvironment()) ? " (always the case for sandbox)" : "") +
                        "\nLanguage: " + NutakuCurrentUser.getUserLanguage() +
                        (NutakuAndroidSdk.isN2I() ? "Running in N2I streaming ecosystem" : "");

        appendToSampleLogText(info);
    }

    /**
     * Cannot be closed by touching outside or with the back key; a successful login removes it
     * through dismissOverlayForWaitingOnNutakuBrowserLogin.
     */
    private void showOverlayForWaitingOnNutakuBrowserLogin() {
        appendToSampleLogText("showOverlayForWaitingOnNutakuBrowserLogin()");

        _loginWaitingDialog = new ProgressDialog(m_kActivity);
        _loginWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _loginWaitingDialog.setMessage("The game is waiting for you to login in the browser page that it opened. If you've closed that page, you can start it again using the button below.\n" +
                "If the login page appears as a blank page, please try with a different default browser, or logging out from nutaku website and closing all browser tabs before trying again.");
        _loginWaitingDialog.setCanceledOnTouchOutside(false);
        _loginWaitingDialog.setCancelable(false);

        // Lets the user reopen the browser login page if they closed it.
        _loginWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Open login page", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                NutakuAndroidSdk.openApkLoginPageInBrowser();
            }
        });

        _loginWaitingDialog.show();
    }
    private void dismissOverlayForWaitingOnNutakuBrowserLogin() {
        appendToSampleLogText("dismissOverlayForWaitingOnNutakuBrowserLogin()");

        // The null and isShowing checks make this harmless before any overlay was shown, or when
        // it is called twice.
        if (_loginWaitingDialog != null && _loginWaitingDialog.isShowing()) {
            _loginWaitingDialog.dismiss();
        }
    }

    /**
     * Shown when SDK initialization or login fails; its only button closes the app.
     */
    private void showNutakuStartupLoginException(Exception e)
    {
        appendToSampleLogText("showNutakuStartupLoginException()");

        AlertDialog.Builder builder = new AlertDialog.Builder(m_kActivity);
        builder.setTitle("Unexpected startup login exception");
        builder.setMessage("Please try again later or check if there is a newer game version available.\nIf the issue persists, please contact Game Support.\n\nError reason:\n" + e.getMessage());

        builder.setPositiveButton("OK (Close App)", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The steps run in order inside one try, and any Exception stops the remaining
                // steps and is ignored.
                try
                {
                    m_kActivity.moveTaskToBack(true);
                    m_kActivity.finishAffinity();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                catch (Exception e2)
                { }
            }
        });

        builder.show();
    }

    /**
     * Unlike the login overlay, this one can be closed with the back key, though not by touching
     * outside.
     */
    private void showNutakuPaymentWaitingOverlay() {
        appendToSampleLogText("showNutakuPaymentWaitingOverlay()");

        _paymentWaitingDialog = new ProgressDialog(m_kActivity);
        _paymentWaitingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        _paymentWaitingDialog.setMessage("The game is waiting for you to finalize or cancel your item payment in the browser page that the game opened. If you've closed that page but you want to make that payment, you can start it again using the button below.");
        _paymentWaitingDialog.setCanceledOnTouchOutside(false);
        _paymentWaitingDialog.setCancelable(true);

        _paymentWaitingDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Open payment page", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                _latestPayment.openTransactionUrlInBrowser(m_kActivity.getApplicationContext());
                // Dialog buttons close the dialog when clicked, so the overlay is rebuilt and
                // shown again after the payment page is reopened.
                showNutakuPaymentWaitingOverlay();
            }
        });

        _paymentWaitingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel payment", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismissNutakuPaymentWaitingOverlay();
                // Raises the cancel event for the latest payment id through the
                // NutakuPaymentEvents instance.
                NutakuPaymentEvents.getInstance().onCancelPayment(_latestPayment.getPaymentId());
            }
        });

        _paymentWaitingDialog.show();
    }

    /**
     * Static so that the anonymous payment listener created in Inits can call it; does nothing
     * when no overlay exists or it is already hidden.
     */
    public static void dismissNutakuPaymentWaitingOverlay() {
        appendToSampleLogText("dismissNutakuPaymentWaitingOverlay()");

        if (_paymentWaitingDialog != null && _paymentWaitingDialog.isShowing()) {
            _paymentWaitingDialog.dismiss();
        }
    }

    /**
     * Builds the dialog on the UI thread, so it can be called from any thread; because the dialog
     * is not cancelable, only Dismiss or Download close it.
     */
    private void showUpdateDialog()
    {
        appendToSampleLogText("showUpdateDialog()");

        m_kActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(m_kActivity);
                // set custom layout
                int updateDialogLayout = XlUtil.GetResourseIdByName(m_kActivity, "layout", "update_dialog_layout");
                // The layout and its root view are found by resource name at run time, so both
                // names must exist in the app's resources.
                View updateDialog = m_kActivity.getLayoutInflater().inflate(
                        updateDialogLayout,
                        (ViewGroup) m_kActivity.findViewById(m_kActivity.getResources().getIdentifier(
                                "update_dialog_root", "id", m_kActivity.getPackageName()
                        ))
                );
                builder.setView(updateDialog);

                builder.setTitle("A newer game version is available for download!\n (FOR TESTING PURPOSES THE SAMPLE EVALUATES .isNewerApkVersionAvailable() OPPOSITE AS WHAT IT NORMALLY SHOULD)");

                builder.setNegativeButton("Dismiss", null);

                builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        NutakuAndroidSdk.openApkUpdatePageInBrowser();
                    }
                });

                builder.setCancelable(false);

                builder.show();
            }
        });
    }

    //////////[lifecycle]////////////////////////////////////////
    public void onNewIntent(Intent intent){
        // All handling is skipped until Inits has stored the activity.
        if(!IsInit()) {
            return;
        }

        Log.i(TAG, "onNewIntent");

        // Replacing the activity's intent lets later getIntent calls, such as the one in OnLogin,
        // see this intent.
        if (m_kActivity != null) {
            m_kActivity.setIntent(intent);
        }

        // A successful browser login intent carries fresh NutakuCurrentUser data.
        if (NutakuAndroidSdk.tryGrabUserInfoFromIntent(intent)) {
            // The login is handled here, so the payment check below is skipped.
            appendToSampleLogText("MainActivity onNewIntent() was SuccessfulBrowserLoginIntent");
            nutakuLoginSuccessCallbackToGame();
            return;
        }

        // Otherwise it may be a payment outcome intent.
        appendToSampleLogText("MainActivity onNewIntent() was not SuccessfulBrowserLoginIntent, checking if payment intent");

        // Reached only when the intent did not carry login data; the boolean result is not used.
        NutakuAndroidSdk.tryGrabNutakuPaymentOutcomeFromIntent(intent);
    }
    /**
     * Each resume starts one new thread, and nothing tracks or joins it.
     */
    public void onResume(){
        if(!IsInit()) {
            return;
        }

        Log.i(TAG, "onResume");

        // Send the heartbeat off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NutakuApi.sendHeartbeat();
            }
        }).start();
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(!IsInit()) {
            return;
        }

        // Stays "null" when there is no intent or the intent has no extras; results, including
        // those of the consent web view activity, are only logged here.
        String strData = "null";
        if (data != null) {
            Bundle bundleRet = data.getExtras();
            if (bundleRet != null) {
                strData = bundleRet.toString();
            }
        }

        Log.i(TAG, String.format("onActivityResult! requestCode: %d resultCode: %d intent: %s", requestCode, resultCode, strData));
    }

    public void onStart(){
        if(!IsInit()) {
            return;
        }

        Log.i(TAG, "onStart");
    }
    public void onStop(){
        if(!IsInit()) {
            return;
        }

        Log.i(TAG, "onStop");
    }
    public void onPause() {
        if(!IsInit()) {
            return;
        }

        Log.i(TAG, "onPause");
    }
    /**
     * Guards on the parameter instead of IsInit, so the first-view and network cleanup runs even
     * if Inits never stored an activity.
     */
    public void onDestroy(Activity kActivity){
        if(kActivity == null) {
            return;
        }

        Log.i(TAG, "onDestroy");

        XlFirstViewAPI.onDestroy(kActivity);
        NetworkHandler.getInstance().onUnregisterNetworkReceiver();
    }
    /**
     * Runs the handshake on a background thread and sends every result line through
     * appendToSampleLogText; nothing is returned to the game.
     */
    public void PostGameHandshake() {
        if(!IsInit()) {
            return;
        }

        appendToSampleLogText("--PostGameHandshake--");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NutakuGameHandshakeResponse response = NutakuApi.postGameHandshake();
                    if (response.isSuccess()) {
                        // Response code from the Game Server that the Game Handshake was forwarded to.
                        appendToSampleLogText("Game Server response code: " + response.getDestinationResponseCode());

                        // Response body from the Game Server that the Game Handshake was forwarded to.
                        appendToSampleLogText("Game Server response body:\n" + response.getDestinationResponseBody());
                    }
                    else {
                        appendToSampleLogText("Handshake error. Nutaku Response Code: " + response.getResponseCode() + ". Nutaku Response message: " + response.getErrorMessage());
                    }

                    // Raw response regardless of success or failure.
                    appendToSampleLogText("Raw API Response Code: " + response.getResponseCode() + "\nRaw API Response Body: " + response.getBody());
                }
                catch (Exception e) {
                    // Any exception from the call or from reading the response only reaches the
                    // log.
                    appendToSampleLogText("Exception: " + e.getMessage());
                }
            }
        }).start();
    }
    //////////[login]////////////////////////////////////////
    @Override
    public void OnLogin() {
        if(!IsInit()) {
            return;
        }

        // Fast path: if the current activity intent carries user data, or the SDK reports a valid
        // and fresh cached user, login completes at once on the calling thread.
        try {
        if( (NutakuAndroidSdk.tryGrabUserInfoFromIntent(m_kActivity.getIntent())
                || NutakuCurrentUser.isValidAndFresh()) ) {
                    nutakuLoginSuccessCallbackToGame();
        } else {
                 // Otherwise the auto-login call runs on a new thread, and both the follow-up
                 // validation and any error dialog are posted back to the UI thread.
                 new Thread(new Runnable() {
                                   @Override
                                   public void run() {
                                         try{
                                                NutakuAndroidSdk.callAutoLoginApiIfNeeded();

                                                // all UI changes should be back in main thread afterwards
                                                m_kActivity.runOnUiThread(new Runnable() {
                                                   @Override
                                                   public void run() {
                                                          // After auto-login the cache is checked again; if it
                                                          // is still invalid, the browser login and its
                                                          // waiting overlay start.
                                                          validateNutakuCurrentUserOrInitiateBrowserLogin();
                                                    }
                                                });
                                           }catch (Exception e) {
                                                m_kActivity.runOnUiThread(new Runnable() {
                                                       @Override
                                                       public void run() {showNutakuStartupLoginException(e);}
                                                });
                                           }
                                    }
                                 }).start();
             }
        } catch (Exception e)
        {
            // Catches failures thrown on the calling thread, for example while reading the intent
            // or in the fast path; failures on the background thread are handled inside that
            // thread.
            showNutakuStartupLoginException(e);
        }

    }
    @Override
    public void OnAutoLogin(int LoginMode){
        // Only mode 0 triggers a login; any other mode does nothing.
        if(LoginMode == 0) { // relogin
            OnLogin();
        }
    }

    /**
     * The flag is ignored, and logout is handed to NutakuUtil.logoutAndExit with the host
     * activity.
     */
    @Override
    public void OnLogout(int flag) {
        NutakuUtil.logoutAndExit(m_kActivity);
    }
    /**
     * Returns 0 while m_kToken is empty, 2 if bound and 1 otherwise; for example, right after a
     * successful login with m_bIsBind false, the result is 1.
     */
    @Override
    public int GetLoginStatus() {
        if (m_kToken.isEmpty()) {
            return 0;
        }
        if (m_bIsBind) {
            return 2;
        }
        return 1;
    }

    @Override
    public void OnShowAgreeView() {
        XlAgreeView.getInstance().showAgreeView();
    }

    //////////[function]////////////////////////////////////////
    @Override
    public void openStoreComment(boolean shouldScheme) {
    }
    /**
     * Copies the character id, world id and name into public fields of NutakuGameAccountAPI; aid
     * only goes to BuglySDK and the log.
     */
    @Override
    public void OnCallGameStart(String aid, String cid, String sid, String cname) {
        if(!IsInit()) {
            return;
        }

        NutakuGameAccountAPI.getInstance().m_kCharid = cid;
        NutakuGameAccountAPI.getInstance().m_kWorldid = sid;
        NutakuGameAccountAPI.getInstance().m_kCharName = cname;

        BuglySDK.SetGameStart(aid, sid, cid);

        Log.i(TAG, "OnCallGameStart! aid:" + aid +" cid:"+ cid +" sid:"+ sid +" cname:"+ cname);
    }
    /**
     * Stores the ids first through the four-argument overload, then hands the extra JSON to the
     * account API.
     */
    @Override
    public void OnCallGameStart(String aid, String cid, String sid, String cname, String iJson) {
        if(!IsInit()) {
            return;
        }

        OnCallGameStart(aid, cid, sid, cname);
        NutakuGameAccountAPI.getInstance().parsingGameStartJSON(iJson);
    }
    @Override
    public void OnShowAgeView(String age, String check, String cancel, String terms, String para) {
    }
    @Override
    public void OnShowPayRuleView() {
    }
    /**
     * Stores the value unchanged in the account API's public m_nSubmittal field.
     */
    @Override
    public void SetSubmittal(int bSubmission) {
        NutakuGameAccountAPI.getInstance().m_nSubmittal = bSubmission;
        Log.i(TAG, "SetSubmittal " +bSubmission);
    }
    @Override
    public String GetDeviceLanguage(int iType) {
        return XlUtil.getDeviceLanguage(iType);
    }
    @Override
    public void SetLanguage(String languageCode) {
        if(m_kActivity == null) {
            return;
        }

        XlUtil.setLanguage(m_kActivity, languageCode);
    }
    @Override
    public String getUrlScheme() {
        return "";
    }
    @Override
    public String getDeviceID() {
        return XlUtil.getDeviceID(m_kActivity);
    }
    @Override
    public String getChannel() {
        return NutakuGameAccountAPI.getInstance().getChannel();
    }
    @Override
    public void LanguageTranslate(String from, String to) {
        NutakuGameAccountAPI.getInstance().translateAPI(from, to);
    }
    @Override
    public String GetIAPStoreList() {
        return "";
    }
    /**
     * Logs the purchase-call event, then asks the account API to check the payment using the token
     * read from preferences; type is only logged, and true is returned without waiting for any
     * result.
     */
    @Override
    public boolean IAP_OrderStart(String productId, String  payload, int type) {
        NutakuGameAccountAPI.getInstance().EventLog_purchase_callpayment();
        Log.i(TAG, String.format("IAP_OrderStart productid: %s payload: %s type: %d", productId, payload, type));
        NutakuGameAccountAPI.getInstance().ero_paycheck(getToken(), productId, payload);
        return true;
    }
    @Override
    public void IAP_OrderFinish(String orderid, String msg) {

    }
    @Override
    public void IAP_OrderRetry() {

    }
    @Override
    public String IAP_GetSubscribe() {
        return "";
    }
    @Override
    public String IAP_GetSubscribeReceipt() {
        return "";
    }
    @Override
    public void ShowLoadingProgress(String msg) {
        XlUtil.ShowLoadingProgress(m_kActivity, msg);
    }
    @Override
    public void HideLoadingProgress() {
        XlUtil.HideLoadingProgress(m_kActivity);
    }
    @Override
    public void SetLoadingProgressMsg(String msg) {
        XlUtil.SetLoadingProgressMsg(m_kActivity, msg);
    }
    @Override
    public void SetLoadingProgressMsgColor(String color) {
        XlUtil.SetLoadingProgressMsgColor(m_kActivity, color);
    }
    @Override
    public void SetLoadingProgressBarColor(String color) {
        XlUtil.SetLoadingProgressBarColor(m_kActivity, color);
    }
    /**
     * The three FirstView methods differ only in the mode string passed to openFirstView:
     * "default", "patched" or "logined".
     */
    @Override
    public void FirstView() {
        NutakuGameAccountAPI.getInstance().openFirstView("default");
    }
    public void FirstViewPatched() {
        NutakuGameAccountAPI.getInstance().openFirstView("patched");
    }
    public void FirstViewLogined() {
        NutakuGameAccountAPI.getInstance().openFirstView("logined");
    }
    @Override
    public void PermissionStartup(){ }
    @Override
    public void PermissionRequest(String type) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void LocalPushAdd(int id, String title, String content, String extra, String timestamp, String sound, boolean daily) {

    }
    @Override
    public void LocalPushAdd(int id, String title, String content, String timestamp, boolean daily) {
    }
    @Override
    public void LocalPushClear(int id) {
    }
    @Override
    public void LocalPushClearAll() {
    }
    /**
     * Always reports push as disabled.
     */
    @Override
    public boolean IsPushEnable() {
        return false;
    }
    @Override
    public void OnEnablePush() {

    }
    @Override
    public void OnDisablePush() {
    }

    @Override
    public void PlayGamesLogin()
    {

    }
    @Override
    public void PlayGamesLogout()
    {

    }
    @Override
    public boolean IsPlayGamesLogined()
    {
        return false;
    }

    @Override
    public void FBLogin() {

    }
    @Override
    public void FBLogout() {

    }
    @Override
    public boolean IsFBLogined() {
        return false;
    }

    //////////[util]////////////////////////////////////////
    @Override
    public void OpenSocialApp(String packageName, String url) {
        XlUtil.openSocialApp(m_kActivity, packageName, url);
    }
    /**
     * Opens the URL in a fragment web view with no extra UI type.
     */
    @Override
    public void OpenWebView(String url) {
        if(m_kActivity == null) {
            return;
        }

        XlWebViewFragment.instanceView(m_kActivity, url, XlWebViewImp.EUITYPE.NONE);
    }

    /**
     * type and show must be non-null, since contentEquals is called on them.
     */
    @Override
    public void OpenWebView(String type, String show) {
        if(m_kActivity == null) {
            return;
        }

        String kURL;

        // "eucmp" opens the bundled consent page, and show picks the host: "fragment", "subview",
        // or an activity for any other value.
        if(type.contentEquals("eucmp")) {
            if (show.contentEquals("fragment")) {
                kURL = "file:///android_asset/consent_dialog.html";
                XlWebViewFragment.instanceView(m_kActivity, kURL, XlWebViewImp.EUITYPE.EU_CONSENT_MODE, true);
                return;
            }

            if (show.contentEquals("subview")) {
                kURL = "file:///android_asset/consent_dialog.html";
                XlWebView.getInstance().showWebView(kURL, XlWebViewImp.EUITYPE.EU_CONSENT_MODE);
                return;
            }

            // open with activity as default
            kURL = "file:///android_asset/consent_dialog.html";
            // The activity starts for a result with WEBVIEW_REQUEST_CODE; if that result is
            // forwarded to onActivityResult here, it is only logged.
            Intent intent = new Intent(m_kActivity.getApplicationContext(), XlWebViewActivity.class);
            intent.putExtra("weburl", kURL);
            intent.putExtra("ui_type", XlWebViewImp.EUITYPE.EU_CONSENT_MODE);
            intent.putExtra("transparent", true);
            m_kActivity.startActivityForResult(intent, RequestCodes.WEBVIEW_REQUEST_CODE);
            return;
        }

        // Any other type is turned into a URL by getMobileRedirUrl(type, show) and opened through
        // the single-argument overload.
        OpenWebView(NutakuGameAccountAPI.getInstance().getMobileRedirUrl(type, show));
        return;
    }
    /**
     * A string with no "http" anywhere in it is treated as a redirect key instead of a URL; the
     * test is a case-insensitive substring check using Locale.ROOT, so it does not depend on the
     * device locale.
     */
    @Override
    public void OpenBrowserView(String url) {
        if(m_kActivity == null) {
            return;
        }

        //Is KH-URL?
        if( !url.toLowerCase(Locale.ROOT).contains("http") ) {
            // if contains ":" ,it's mean type is "KH-URL:pid".
            String type = url;
            String show = "";
            if(url.contains(":") ) {
                // With limit 2 the string splits only at the first colon: "KH-URL:pid" gives type
                // "KH-URL" and show "pid", and "a:b:c" gives "a" and "b:c"; without a colon, type
                // is the whole string and show stays empty.
                String[] urls = url.split(":", 2);
                if(urls.length > 1) {
                    type = urls[0];
                    show = urls[1];
                }
            }
            url = NutakuGameAccountAPI.getInstance().getMobileRedirUrl(type, show);
        }

        Log.i(TAG, "OpenBrowser: " + url);
        Uri uri = Uri.parse(url);

        XlUtil.openExternalBrowser(m_kActivity, uri);
    }
    /**
     * Returns an empty array, not null.
     */
    @Override
    public byte[] HttpsDownload(String url) {
        return new byte[0];
    }

    @Override
    public String SaveLog(String title, String content) {
        return "";
    }
    @Override
    public void SetCrashCustomLog(String key, String value) {
        BuglySDK.SetLog(key, value);
    }
    @Override
    public void SetNetworkCheckHostAddress(String address) {

    }
    @Override
    public void SetUploadLogPath(String address) {
    }
    /**
     * Keys "1", "2" and "3" pick the Java, native and ANR test crash; any other key falls back to
     * native, and a null key throws.
     */
    @Override
    public void NativeCrash(String key) {
        if( key.contentEquals("1") ) {
            BuglySDK.TestCrash(BuglySDK.TEST_JAVA_CRASH);
        }
        else if( key.contentEquals("2") ) {
            BuglySDK.TestCrash(BuglySDK.TEST_NATIVE_CRASH);
        }
        else if( key.contentEquals("3") ) {
            BuglySDK.TestCrash(BuglySDK.TEST_ANR_CRASH);
        }
        else {
            BuglySDK.TestCrash(BuglySDK.TEST_NATIVE_CRASH);
        }
    }
    public void ANR_Test(){
        BuglySDK.TestCrash(BuglySDK.TEST_ANR_CRASH);
    }
    /**
     * Only types 2, 3, 4, 6 and 7 are handled, and all others return "". Type 2 starts the album
     * path lookup but still returns "".
     */
    @Override
    public String GetQueryData(int type, String data) {
        String result = "";
        Log.i(TAG, "GetQueryData: "+ type);
        switch (type) {
            case 2:
                XlPhoto.getInstance(m_kActivity).GetAlbumPicturePath();
                break;
            // Gives "1" when XlUtil.isEU() is true and "0" otherwise; type 4 follows the same
            // pattern for the exact-alarm check.
            case 3: //EU check
                result = "0";
                if (XlUtil.isEU()) {
                    result = "1";
                }
                break;
            case 4:
                result = "0";
                if (XlUtil.checkExactAlarmsSetting()) {
                    result = "1";
                }
                break;
            case 6:
                 result = XlUtil.clipboard_copy(m_kActivity,"", data);
                break;
            case 7:
                result = XlUtil.clipboard_paste(m_kActivity);
                break;
        }
        return result;
    }
    @Override
    public void savePictureToAlbum(byte[] data, int type) {
    }
    //////////[module]////////////////////////////////////////
    @Override

    public void SetPatchProgress(int type) {

    }
    @Override
    public void LineShare(int type, String id, String extra_Id) {

    }
    @Override
    public void TwitterShare(int type, String key, String secret, String token) {

    }
    @Override
    public void PlayVideo(String url, int closeBut, boolean autohide, String id, int loops) {

    }
    @Override
    public void PlayVideo(String url, int closeBut, boolean autohide, int x, int y, int width, int height, String id, int loops) {

    }
    @Override
    public void StopVideo() {

    }
    //////////[social]///////////////////////////
    @Override
    public void SendFBInvite(String content, String other) {
    }
    @Override
    public void SocialShare(String kURL, String content, String callback) {
    }
    @Override
    public void FBShare(int type, String key, String kURL, String scheme, String callback) {

    }
    @Override
    public void PerformanceTraceMetric(String type, String code, int value) {
    }
    @Override
    public void Performance_TraceStart(String type, String value) {
    }
    @Override
    public void Performance_TraceStop(String type) {
    }
    @Override
    public void Analytics_SetUserPropety(String name, String value) {
    }
    @Override
    public void EventLog_levelup( int iLevel) {
    }

    @Override
    public void EventLog_purchase_checkout(float value, String currency, String productID) {
        if (m_kActivity == null) {
            return;
        }

        NutakuGameAccountAPI.getInstance().EventLog_purchase_checkout(value, currency, productID);
    }
    @Override
    public void EventLog_purchase_complete(float value, String currency, String productID) {
    }

    @Override
    public void EventLog_purchase_showlist(String list) {
        if (m_kActivity == null) {
            return;
        }

        NutakuGameAccountAPI.getInstance().EventLog_purchase_showlist(list);
    }

    @Override
    public void EventLog_SpentCredits(int amount, String itemUnit, String itemName) {

    }
    @Override
    public void EventLog_xlTutorial_begin(String tutorialID) {

    }

    @Override
    public void EventLog_xlTutorial_complete(String tutorialID) {

    }

    /**
     * A null or empty json is sent as "{}"; invalid JSON is logged at debug level and the event is
     * dropped.
     */
    @Override
    public void printGameEventLog(int type, String json) {
        if (m_kActivity == null) {
            return;
        }

        try {
            String kData = (json == null || json.isEmpty()) ? "{}" : json;
            XlHttpLog.OnEventLog(type, new JSONObject(kData));
        } catch (Exception E) {
            Log.d(TAG, "printGameEventLog: " + E.getLocalizedMessage());
        }
    }

    /**
     * Each "0" in targets sends the event once, so "0:2" sends it once and "0:0" sends it twice; a
     * null targets throws inside the try and is only logged.
     */
    @Override
    public void printGameEventLog(int type, String json, String targets) {
        if (m_kActivity == null) {
            return;
        }

        try {
            String kData = (json == null || json.isEmpty()) ? "{}" : json;
            JSONObject kJson = new JSONObject(kData);
            // Targets are ":"-separated; only "0" (Http log) is handled here.
            for (String target : targets.split(":")) {
                if (target.equals("0")) {
                    XlHttpLog.OnEventLog(type, kJson);
                }
            }
        } catch (Exception E) {
            Log.d(TAG, "printGameEventLog: " + E.getLocalizedMessage());
        }
    }

    @Override
    public void printGameEventLog(String name, String json) {
        if (m_kActivity == null) {
            return;
        }

        try {
            String kData = (json == null || json.isEmpty()) ? "{}" : json;
            XlHttpLog.OnEventLog(name, new JSONObject(kData));
        } catch (Exception E) {
            Log.d(TAG, "printGameEventLog: " + E.getLocalizedMessage());
        }
    }

    /**
     * Handles targets the same way as the int overload, but keys the event by name.
     */
    @Override
    public void printGameEventLog(String name, String json, String targets) {
        if (m_kActivity == null) {
            return;
        }

        try {
            String kData = (json == null || json.isEmpty()) ? "{}" : json;
            JSONObject kJson = new JSONObject(kData);
            // Targets are ":"-separated; only "0" (Http log) is handled here.
            for (String target : targets.split(":")) {
                if (target.equals("0")) {
                    XlHttpLog.OnEventLog(name, kJson);
                }
            }
        } catch (Exception E) {
            Log.d(TAG, "printGameEventLog: " + E.getLocalizedMessage());
        }
    }

    @Override
    public void EventLog_SetEnable(int setEnable) {
        // Forwards the value without checking it.
        XlHttpLog.SetEnable(setEnable);
    }

    /**
     * Each of these event methods sends a fixed numeric type to XlHttpLog, with null data unless a
     * JSON object is built, and does nothing before Inits.
     */
    @Override
    public void EventLog_TapToStart() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(3, null);
    }

    @Override
    public void EventLog_ShowAnnounce() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(15, null);
    }

    @Override
    public void EventLog_ShowServerList() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(16, null);
    }
    @Override
    public void EventLog_SelectServer() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(17, null);
    }
    /**
     * The server id is sent under the "serverid" key.
     */
    @Override
    public void EventLog_ClickEnterWorld(String serverId) {
        if (m_kActivity == null) {
            return;
        }

        Log.i(TAG,"EventLog_ClickEnterWorld: " +serverId);

        JSONObject kJson = new JSONObject();
        try {
            kJson.put("serverid", serverId);
        } catch (Exception E) {
            E.printStackTrace();
        }

        XlHttpLog.OnEventLog(18, kJson);
    }
    @Override
    public void EventLog_GetCharacterList() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(19, null);
    }

    @Override
    public void EventLog_ClickCreateCharacter() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(20, null);
    }
    /**
     * The values are sent under the keys "racetype" and "headPortrait".
     */
    @Override
    public void EventLog_CreateCharacterSucceed(String raceType, String headPortrait) {
        if (m_kActivity == null) {
            return;
        }

        JSONObject kJson = new JSONObject();
        try {
            kJson.put("racetype", raceType);
            kJson.put("headPortrait", headPortrait);
        } catch (Exception E) {
            E.printStackTrace();
        }
        XlHttpLog.OnEventLog(21, kJson);
    }

    @Override
    public void EventLog_EnterMainScene() {
        if (m_kActivity == null) {
            return;
        }

        XlHttpLog.OnEventLog(24, null);
    }

    //////////[patch]////////////////////////////////////////
    @Override
    public String GetAssetPackPath(String key) {
        return "";
    }
    @Override
    public String GetAssetPackDownloadInfo(int type) {
        return "";
    }
    @Override
    public void DownloadAssetPack(String key) {

    }
    @Override
    public void RemoveAssetPack(String key) {

    }
    @Override
    public void CopyInstallTimePackToSDCard(String key)
    {

    }

    //////////[patch]////////////////////////////////////////
    @Override
    public void EventLog_patch_start(String type) {
        if (m_kActivity == null) {
            return;
        }

        JSONObject kJson = new JSONObject();
        try {
            kJson.put("flow", type);
        } catch (Exception E) {
            E.printStackTrace();
        }

        // The start time is taken after the event is sent, and EventLog_patch_end does not reset
        // it.
        XlHttpLog.OnEventLog(101, kJson);
        m_nPatchTimestamp = XlUtil.getTimeStampLong();
    }
    @Override
    public void EventLog_patch_error(String flow, String file, String error) {
        if (m_kActivity == null) {
            return;
        }

        JSONObject kJson = new JSONObject();
        try {
            kJson.put("flow", flow);
            kJson.put("filename", file);
            // The error text goes under the key "type", and the file goes under "filename".
            kJson.put("type", error);
        } catch (Exception E) {
            E.printStackTrace();
        }

        XlHttpLog.OnEventLog(102, kJson);
    }

    @Override
    public void EventLog_patch_end(String flow, String count, String size) {
        if (m_kActivity == null) {
            return;
        }

        // Duration is the current time minus the last patch start; a start of 1000 and an end of
        // 4500 give 3500 in getTimeStampLong units. With no start it stays 0, and a second end
        // measures from the same earlier start.
        long nDuring = 0;
        if (m_nPatchTimestamp != 0) {
            nDuring = XlUtil.getTimeStampLong() - m_nPatchTimestamp;
        }

        JSONObject kJson = new JSONObject();
        try {
            kJson.put("flow", flow);
            kJson.put("count", count);
            kJson.put("size", size);
            kJson.put("during", nDuring);
        } catch (Exception E) {
            E.printStackTrace();
        }

        XlHttpLog.OnEventLog(109, kJson);
    }
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void WalletConnect(String account, String type) {

    }

    @Override
    public void WalletTransfer(String address, String gasprice, String amount, String contract, String abi, String funcname, String param) {

    }

    //////////[XSolla]///////////////////////////////
    @Override
    public void XSolla_Init(int id, String authToken, String authURL) { }

    @Override
    public void XSolla_Init(int id, String token, String authURL, XSollaSDK.IXSollaSDKCallBack delegate)
    { }

    @Override
    public void XSolla_StorePayment(boolean inGame, String accessToken, String itemID) { }

    @Override
    public void XSolla_Payment(boolean inGame, String jsonData) { }

    //////////[Wemix]///////////////////////////////
    @Override
    public void Wemix_Init(String configFile)
    {
    }

    @Override
    public void Wemix_Init(String configFile, WemixSDK.IWemixSDKCallBack delegate)
    {
    }

    @Override
    public void Wemix_Login() { }

    @Override
    public void Wemix_QueryNFTs(String params, String nounce, String sign) { }

    @Override
    public void Wemix_SignTx(String nftId,String contractName,String to,String tokenId,String nounce,String sign) { }

    @Override
    public void Wemix_Balance(String params,String nounce,String signature) { }

    //////////[visible button]///////////////
    @Override
    public void ShowFloatingBall(int x,int y) {

    }

    @Override
    public boolean IsFloatingBallShow() {
        return false;
    }

    //////////[Request View]///////////////
    @Override
    public void ShowAIHelp() {

    }

    ///////////[Facebook Ads]/////////////
    @Override
    public void ShowBannerAd(String adid) {
    }
    @Override
    public void ShowFBBannerAd(String adid) {
    }
    @Override
    public void ShowNativeAd(String adid) {
    }
    @Override
    public void ShowInterstitialAd(String adid) {
    }
    @Override
    public void ShowFBInterstitialAd(String adid) {
    }
    @Override
    public void ShowRewardAd(String adid) {
    }
    @Override
    public void ShowFBRewardAd(String adid) {
    }
    @Override
    public void Recaptcha(int flag) {

    }

    /////////////[WEB]////////////////////
    @Override
    public boolean Web_OrderStart(String type, String json, String extra) {
        return false;
    }
    @Override
    public void Web_OrderVerify() {

    }
    @Override
    public void Web_OrderFinish(String orderid, String msg) {

    }
    @Override
    public void Web_OrderRetry() {

    }

    @Override
    public void setIsLogging(boolean isLogging) {

    }

    //////////////////////////////////////////////////////////////////
    ///// [Cloud Storage] ///////////////////////////////////////////
    @Override
    public void Storage_UploadData(byte[] data, int type, String remotePath) {

    }
    @Override
    public void Storage_DownloadData(String filename) {

    }
    @Override
    public void Storage_DownloadUrl(String filename, int type) {

    }
    @Override
    public void Storage_Delete(String remotePath) {

    }
    //////////////////////////////////////////////////////////////////

}
