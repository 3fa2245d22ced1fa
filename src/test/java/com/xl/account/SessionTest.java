/*
 * Tests cover three areas: auto login with each OnAutoLogin argument, with and without a saved
 * account; the welcome-back screen OnLogin shows to someone still logged in; and the OnLogout
 * modes. Ui.guest and Ui.accountLogin leave a logged-in, saved user and clear the event list, so
 * event checks see only what the test then triggers. Ui.mark and Ui.request tie each server call
 * to the step that made it. The tests expect status 1 for a guest, 2 for a named account and 0
 * when logged out.
 */
package com.xl.account;

import android.content.DialogInterface;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlLinkFragment;
import com.xl.sdk.XlLoginedFragment;
import com.xl.sdk.XlStartupFragment;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** Auto login, welcome-back screen, logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private static String str(int id) {
        return TestApp.activity.getString(id);
    }

    @Test
    public void autoLoginWithNoSavedAccount() throws Exception {
        TestApp.launch();
        Ui.loggedOut();
        // With no saved account, argument 2 opens neither the link view nor the startup screen.
        JXLSDKMgr.OnAutoLogin(2);  // link view only for a guest
        TestApp.idle();
        assertNull(XlLinkFragment.getInstance());
        assertNull(XlStartupFragment.getInstance());

        JXLSDKMgr.OnAutoLogin(0);  // the login screen
        TestApp.idle();
        assertNotNull(XlStartupFragment.getInstance());
        Ui.closeScreens();

        int from = Ui.mark();
        // With no saved account, argument 1 makes a guest through create_account_quickly and logs
        // it in with status 1.
        JXLSDKMgr.OnAutoLogin(1);  // a guest account made at once
        TestApp.waitForEvent("Login:");
        Ui.request("create_account_quickly", from);
        assertEquals(1, JXLSDKMgr.GetLoginStatus());
        assertNotNull(TestApp.server.m_Accounts.get(JXLSDKMgr.GetUserID()));
    }

    @Test
    public void autoLoginWithSavedAccount() throws Exception {
        String id = Ui.guest();
        // The server-side password is the one the auto login has to send from what the SDK saved.
        String pwd = TestApp.server.m_Accounts.get(id).password;

        JXLSDKMgr.OnAutoLogin(2);  // a guest: the link view
        TestApp.idle();
        assertNotNull(XlLinkFragment.getInstance());
        Ui.closeScreens();

        int from = Ui.mark();
        // A saved guest logs in by account id (the id parameter), not by name.
        JXLSDKMgr.OnAutoLogin(0);  // the saved guest logs in by id
        TestApp.waitForEvent("Login:" + id + ":");
        String req = Ui.request("account_login", from);
        assertTrue(req, req.contains("&id=" + id) && req.contains("&pwd=" + pwd));

        // the saved password no longer holds: the server's status in a dialog, no login
        TestApp.server.m_Accounts.get(id).password = "changed1";
        TestApp.events.list.clear();
        JXLSDKMgr.OnAutoLogin(0);
        TestApp.waitForAlert();
        assertEquals("(-11022) " + str(R.string.x_rescode_err_11022), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertFalse(TestApp.events.has("Login:"));

        // a saved account logs in by name
        GameServer.Account a = Ui.accountLogin("autoacct1", "autopass1");
        from = Ui.mark();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:" + a.id + ":");
        req = Ui.request("account_login", from);
        assertTrue(req, req.contains("&mid=autoacct1") && req.contains("&pwd=autopass1"));
    }

    @Test
    public void welcomeBackGuest() throws Exception {
        String id = Ui.guest();
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        assertNotNull(XlLoginedFragment.getInstance());
        // For a guest, the welcome text is formatted with the account id, and four buttons are
        // shown, including the link button.
        assertEquals(TestApp.activity.getString(R.string.x_guest_msg, id), Ui.text(R.id.x_logined_id));
        for (int v : new int[]{R.id.x_start_game, R.id.x_LinkBtn, R.id.x_logout, R.id.x_delete})
            assertTrue(Ui.shown(v));

        int from = Ui.mark();
        // Start game logs the saved guest in by id and closes the welcome-back screen.
        TestApp.click(R.id.x_start_game);
        TestApp.waitForEvent("Login:" + id + ":");
        assertTrue(Ui.request("account_login", from).contains("&id=" + id));
        assertNull(XlLoginedFragment.getInstance());

        // The guest is still logged in, so each OnLogin brings back the welcome-back screen for
        // the next button.
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        TestApp.click(R.id.x_LinkBtn);
        assertNull(XlLoginedFragment.getInstance());
        assertNotNull(XlLinkFragment.getInstance());
        Ui.closeScreens();

        JXLSDKMgr.OnLogin();
        TestApp.idle();
        TestApp.click(R.id.x_delete);
        assertNotNull(XlWebViewFragment.getInstance());
        String url = TestApp.pageUrl();
        // The trailing "&" after the id makes sure the aid parameter equals the id and doesn't
        // just begin with it.
        assertTrue(url, url.contains("method=mobile.redir&") && url.contains("&target=req_removal") && url.contains("&aid=" + id + "&"));
        Ui.closeScreens();

        JXLSDKMgr.OnLogin();
        TestApp.idle();
        // Logging out a guest asks with the id note rather than the plain confirm; OK clears the
        // user id, sets status 0 and shows the startup screen.
        TestApp.click(R.id.x_logout);
        assertEquals(str(R.string.x_logout_id_note), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestApp.events.has("XLSDK_LOGOUT:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        assertEquals("", JXLSDKMgr.GetUserID());
        assertNull(XlLoginedFragment.getInstance());
        assertNotNull(XlStartupFragment.getInstance());
        Ui.closeScreens();
    }

    @Test
    public void welcomeBackAccount() throws Exception {
        GameServer.Account a = Ui.accountLogin("backacct1", "backpass1");
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        assertEquals(TestApp.activity.getString(R.string.x_logined_msg, "backacct1"), Ui.text(R.id.x_logined_id));
        // A named account gets its name in the welcome text and no link button.
        assertFalse(Ui.shown(R.id.x_LinkBtn));

        TestApp.click(R.id.x_logout);
        assertEquals(str(R.string.x_logout_confirm), TestApp.alertMessage());
        // Cancelling the confirm keeps the account logged in and the welcome-back screen open.
        TestApp.pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
        assertNotNull(XlLoginedFragment.getInstance());

        int from = Ui.mark();
        TestApp.click(R.id.x_start_game);
        TestApp.waitForEvent("Login:" + a.id + ":");
        assertTrue(Ui.request("account_login", from).contains("&mid=backacct1"));
    }

    /** -11035 on "start game": OK logs out (asked) and shows the login again. */
    @Test
    public void welcomeBackLogInAgain() throws Exception {
        String id = Ui.guest();
        // Giving the guest a name on the server makes start game fail with -11035.
        TestApp.server.m_Accounts.get(id).name = "linkedelsewhere";  // linked on another device
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        TestApp.click(R.id.x_start_game);
        TestApp.waitForAlert();
        assertEquals("(-11035) " + str(R.string.x_rescode_err_11035), TestApp.alertMessage());
        // OK on the error leads to the logout question, shown over the welcome-back screen, which
        // is open again; a second OK logs out.
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        // the logout question over the welcome-back screen shown again
        assertEquals(str(R.string.x_logout_id_note), TestApp.alertMessage());
        assertNotNull(XlLoginedFragment.getInstance());
        assertTrue(Ui.shown(R.id.x_start_game));
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestApp.events.has("XLSDK_LOGOUT:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        Ui.closeScreens();
    }

    @Test
    public void logoutModes() throws Exception {
        TestApp.launch();
        Ui.loggedOut();
        // With nobody logged in, OnLogout(0) shows no dialog and sends no logout event.
        JXLSDKMgr.OnLogout(0);  // nobody logged in: nothing
        TestApp.idle();
        assertNull(TestApp.alertMessage());
        assertFalse(TestApp.events.has("XLSDK_LOGOUT"));

        String id = Ui.guest();
        // For a guest, argument 0 asks with the id note; NEGATIVE keeps the same user, and
        // POSITIVE logs out.
        JXLSDKMgr.OnLogout(0);
        assertEquals(str(R.string.x_logout_id_note), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(id, JXLSDKMgr.GetUserID());
        JXLSDKMgr.OnLogout(0);
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestApp.events.has("XLSDK_LOGOUT:"));
        assertEquals("", JXLSDKMgr.GetUserID());

        GameServer.Account a = Ui.accountLogin("outacct01", "outpass01");
        // Argument 2 opens the removal page for the account id and leaves the account logged in.
        JXLSDKMgr.OnLogout(2);  // the removal page, still logged in
        TestApp.idle();
        String url = TestApp.pageUrl();
        assertTrue(url, url.contains("&target=req_removal") && url.contains("&aid=" + a.id + "&"));
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
        Ui.closeScreens();

        JXLSDKMgr.OnLogout(0);
        // For a named account, argument 0 asks with the plain confirm, and OK logs out.
        assertEquals(str(R.string.x_logout_confirm), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestApp.events.has("XLSDK_LOGOUT:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());

        Ui.accountLogin("outacct02", "outpass02");
        // Argument 1 logs out at once, with no dialog, and still sends the logout event.
        JXLSDKMgr.OnLogout(1);  // silent
        TestApp.idle();
        assertNull(TestApp.alertMessage());
        assertTrue(TestApp.events.has("XLSDK_LOGOUT:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        assertEquals("", JXLSDKMgr.GetUserID());
    }
}
