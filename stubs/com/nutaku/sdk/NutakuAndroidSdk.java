// Stand-in for the Nutaku Android SDK (Nutaku platform sign-in is not served here): its login page signs
// the person in with an id and token it makes and returns them through a link to the app (onNewIntent).
package com.nutaku.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.security.SecureRandom;
import java.util.Locale;

public class NutakuAndroidSdk {
    static final String TAG = "NutakuSdk";
    static final String PAGE_HOST = "https://login.nutaku.example";
    static final String LINK_HOST = "nutaku";

    static Activity m_kActivity;
    private static String m_kTitleId = "";
    private static String m_kPendingNUGT;
    private static final SecureRandom m_kRandom = new SecureRandom();

    public static void initialize(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("NutakuAndroidSdk.initialize: activity is null");
        }
        m_kActivity = activity;
        int resId = activity.getResources().getIdentifier("nutaku_gameid", "string", activity.getPackageName());
        m_kTitleId = resId == 0 ? "" : activity.getString(resId);
        NutakuCurrentUser.load(activity);
        Log.i(TAG, "initialize titleId: " + m_kTitleId);
    }

    public static String getEnvironment() {
        return "sandbox";
    }

    public static String getTitleId() {
        return m_kTitleId;
    }

    // Not running inside the N2I streaming app.
    public static boolean isN2I() {
        return false;
    }

    // Opens the login page. Signing in there makes the account (one per install) and a new NUGT;
    // the page then opens the return link "return_to", which reaches the app's onNewIntent.
    public static void openApkLoginPageInBrowser() {
        if (m_kActivity == null) {
            Log.i(TAG, "openApkLoginPageInBrowser: not initialized");
            return;
        }
        SharedPreferences prefs = NutakuCurrentUser.prefs();
        int accountId = prefs.getInt("account_id", 0);
        if (accountId == 0) {
            accountId = 100000 + m_kRandom.nextInt(900000000);
            prefs.edit().putInt("account_id", accountId).apply();
        }
        m_kPendingNUGT = newNUGT();

        Uri back = new Uri.Builder().scheme(m_kActivity.getPackageName()).authority(LINK_HOST).path("login")
                .appendQueryParameter("user_id", String.valueOf(accountId))
                .appendQueryParameter("nugt", m_kPendingNUGT)
                .appendQueryParameter("nickname", "player" + accountId)
                .appendQueryParameter("grade", "0")
                .appendQueryParameter("lang", Locale.getDefault().getLanguage())
                .build();
        Uri page = Uri.parse(PAGE_HOST + "/apk-login").buildUpon()
                .appendQueryParameter("title_id", m_kTitleId)
                .appendQueryParameter("return_to", back.toString())
                .build();
        openBrowser(page);
    }

    public static void openApkUpdatePageInBrowser() {
        if (m_kActivity == null) {
            return;
        }
        openBrowser(Uri.parse(PAGE_HOST + "/apk-update").buildUpon().appendQueryParameter("title_id", m_kTitleId).build());
    }

    // Takes the user from a login return link, if the intent is one and carries the NUGT the page issued.
    public static boolean tryGrabUserInfoFromIntent(Intent intent) {
        Uri data = returnLink(intent, "/login");
        if (data == null || m_kPendingNUGT == null || !m_kPendingNUGT.equals(data.getQueryParameter("nugt"))) {
            return false;
        }
        int userId;
        int grade;
        try {
            userId = Integer.parseInt(data.getQueryParameter("user_id"));
            grade = Integer.parseInt(data.getQueryParameter("grade"));
        } catch (NumberFormatException e) {
            return false;
        }
        NutakuCurrentUser.signIn(userId, m_kPendingNUGT, data.getQueryParameter("nickname"), grade, data.getQueryParameter("lang"));
        m_kPendingNUGT = null;
        Log.i(TAG, "login from intent, user " + userId);
        return true;
    }

    // A payment return link: the payment answers unpaid (cancelled) unless a test set NutakuPaymentEvents.testPaid.
    public static boolean tryGrabNutakuPaymentOutcomeFromIntent(Intent intent) {
        Uri data = returnLink(intent, "/payment");
        if (data == null || data.getQueryParameter("payment_id") == null) {
            return false;
        }
        String paymentId = data.getQueryParameter("payment_id");
        if (NutakuPaymentEvents.testPaid) {
            NutakuPaymentEvents.getInstance().onCompletePayment(paymentId);
        } else {
            NutakuPaymentEvents.getInstance().onCancelPayment(paymentId);
        }
        return true;
    }

    // A signed-in user whose NUGT has expired gets a new one, as the auto-login API would.
    public static void callAutoLoginApiIfNeeded() {
        if (NutakuCurrentUser.getUserId() != 0 && !NutakuCurrentUser.getNUGT().isEmpty() && !NutakuCurrentUser.isValidAndFresh()) {
            NutakuCurrentUser.renew(newNUGT());
            Log.i(TAG, "auto login renewed user " + NutakuCurrentUser.getUserId());
        }
    }

    // Used by NutakuUtil.logoutAndExit: ends the session; the account stays for the next login.
    public static void logout() {
        m_kPendingNUGT = null;
        NutakuCurrentUser.signOut();
        Log.i(TAG, "logout");
    }

    private static Uri returnLink(Intent intent, String path) {
        if (intent == null || intent.getData() == null || m_kActivity == null) {
            return null;
        }
        Uri data = intent.getData();
        if (!m_kActivity.getPackageName().equals(data.getScheme()) || !LINK_HOST.equals(data.getHost()) || !path.equals(data.getPath())) {
            return null;
        }
        return data;
    }

    private static String newNUGT() {
        byte[] bytes = new byte[16];
        m_kRandom.nextBytes(bytes);
        StringBuilder nugt = new StringBuilder();
        for (byte b : bytes) {
            nugt.append(String.format("%02x", b));
        }
        return nugt.toString();
    }

    static void openBrowser(Uri uri) {
        Log.i(TAG, "open " + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            m_kActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, "no browser: " + e.getMessage());
        }
    }
}
