package com.xl.account;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.xl.TestApp;
import com.xl.sdk.XlCreateFragment;
import com.xl.sdk.XlLinkFragment;
import com.xl.sdk.XlLoginFragment;
import com.xl.sdk.XlLoginedFragment;
import com.xl.sdk.XlStartupFragment;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import xlserver.GameServer;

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

    /** Logged in as a new guest (the game's OnAutoLogin(1) with no saved account). */
    static String guest() throws Exception {
        loggedOut();
        String id = TestApp.login();
        TestApp.events.list.clear();
        return id;
    }

    /** Logged in as a server account through the startup and login screens. */
    static GameServer.Account accountLogin(String name, String password) throws Exception {
        GameServer.Account a = TestApp.account(name, password);
        loggedOut();
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        TestApp.tap(com.xl.sdk.R.id.x_startup_switch);
        TestApp.click(com.xl.sdk.R.id.x_login);
        TestApp.type(com.xl.sdk.R.id.x_username, name);
        TestApp.type(com.xl.sdk.R.id.x_password, password);
        TestApp.click(com.xl.sdk.R.id.x_LoginBtn);
        TestApp.waitForEvent("Login:" + a.id + ":");
        TestApp.events.list.clear();
        return a;
    }

    static String text(int id) {
        return ((TextView) TestApp.view(id)).getText().toString();
    }

    static boolean shown(int id) {
        View v = TestApp.activity.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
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
        List<String> r = TestApp.requests();
        for (int i = from; i < r.size(); i++)
            if (r.get(i).contains("method=mobile." + name + "&")) return r.get(i);
        return null;
    }

    static int mark() {
        return TestApp.server.m_Requests.size();
    }
}
