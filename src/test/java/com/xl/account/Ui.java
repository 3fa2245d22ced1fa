package com.xl.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.xl.TestApp;
import com.xl.sdk.XlCreateFragment;
import com.xl.sdk.XlLinkFragment;
import com.xl.sdk.XlLoginFragment;
import com.xl.sdk.XlLoginedFragment;
import com.xl.sdk.XlStartupFragment;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import xlserver.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a person does and sees on the account screens. */
class Ui {
    /** No screen shown, nobody logged in: the state a test starts from. */
    static void loggedOut() throws Exception {
        TestApp.launch();
        if (JXLSDKMgr.GetLoginStatus() != 0) JXLSDKMgr.OnLogout(1);
        closeScreens();
        TestApp.events.list.clear();
    }

    /** Closes the account screens as their back buttons do, then the game may call OnLogin again. */
    static void closeScreens() {
        // the page first: closing it brings back the screen it covered
        if (XlWebViewFragment.getInstance() != null) XlWebViewFragment.getInstance().finish();
        TestApp.idle();
        if (XlStartupFragment.getInstance() != null) XlStartupFragment.getInstance().finish();
        if (XlLoginFragment.getInstance() != null) XlLoginFragment.getInstance().finish();
        if (XlCreateFragment.getInstance() != null) XlCreateFragment.getInstance().finish();
        if (XlLoginedFragment.getInstance() != null) XlLoginedFragment.getInstance().finish();
        if (XlLinkFragment.getInstance() != null) XlLinkFragment.getInstance().finish();
        JXLSDKMgr.setIsLogging(false);
        TestApp.idle();
    }

    /** A server account made beforehand (as on another device). */
    static GameServer.Account account(String name, String password) {
        GameServer.Account a = new GameServer.Account();
        a.id = String.valueOf(900000 + TestApp.server.m_Accounts.size());
        a.name = name;
        a.password = password;
        a.token = "t" + a.id;
        TestApp.server.m_Accounts.put(a.id, a);
        return a;
    }

    /** Logged in as a new guest (the game's OnAutoLogin(1) with no saved account). */
    static String guest() throws Exception {
        loggedOut();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        TestApp.events.list.clear();
        return JXLSDKMgr.GetUserID();
    }

    /** Logged in as a server account through the startup and login screens. */
    static GameServer.Account accountLogin(String name, String password) throws Exception {
        GameServer.Account a = account(name, password);
        loggedOut();
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        touch(com.xl.sdk.R.id.x_startup_switch);
        TestApp.click(com.xl.sdk.R.id.x_login);
        type(com.xl.sdk.R.id.x_username, name);
        type(com.xl.sdk.R.id.x_password, password);
        TestApp.click(com.xl.sdk.R.id.x_LoginBtn);
        TestApp.waitForEvent("Login:" + a.id + ":");
        TestApp.events.list.clear();
        return a;
    }

    /** A finger tap (down, up) on a view. */
    static void touch(int id) {
        touch(TestApp.view(id));
    }

    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle();
    }

    static void type(int id, String text) {
        EditText e = TestApp.view(id);
        e.setText(text);
    }

    static String text(int id) {
        return ((TextView) TestApp.view(id)).getText().toString();
    }

    static boolean shown(int id) {
        View v = TestApp.activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    static AlertDialog lastAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The message of the alert dialog showing now, or null (also while only the request's progress dialog shows). */
    static String alertShown() {
        AlertDialog d = lastAlert();
        CharSequence msg = d != null && d.isShowing() ? shadowOf(d).getMessage() : null;
        return msg == null || msg.length() == 0 ? null : msg.toString();
    }

    static void pressAlert(int which) {
        AlertDialog d = lastAlert();
        assertNotNull("no dialog", d);
        d.getButton(which).performClick();
        TestApp.idle();
    }

    /** The plain dialog (the SDK's tip dialog) showing now, or null. */
    static Dialog dialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Waits for the server call of method mobile.<name> made after `from` requests; its query/body. */
    static String request(String name, int from) throws InterruptedException {
        TestApp.waitFor("request mobile." + name, () -> find(name, from) != null);
        return find(name, from);
    }

    static String find(String name, int from) {
        List<String> r = new ArrayList<>(TestApp.server.m_Requests);
        for (int i = from; i < r.size(); i++)
            if (r.get(i).contains("method=mobile." + name + "&")) return r.get(i);
        return null;
    }

    static int mark() {
        return TestApp.server.m_Requests.size();
    }

    /** The person closes the SDK's page with its close button (the last view over the page). */
    static void closePage() {
        ViewGroup frame = TestApp.view(com.xl.sdk.R.id.x_RelativeLayout);
        touch(frame.getChildAt(frame.getChildCount() - 1));
    }

    /** The URL the SDK's page (web view) was asked to load. */
    static String pageUrl() {
        WebView w = find(TestApp.activity.findViewById(android.R.id.content));
        return w == null ? null : shadowOf(w).getLastLoadedUrl();
    }

    private static WebView find(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
