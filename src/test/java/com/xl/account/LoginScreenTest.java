/*
 * Robolectric tests drive the SDK's startup, account login and register screens through the
 * game-facing OnLogin call and simulated taps, while an in-process GameServer answers the
 * requests. Before each action a test records the server's request count with Ui.mark, so Ui.find
 * and Ui.request look only at calls made after it. The tests then check four things: the event the
 * game receives ("Login:<id>:<json>"), the login status, which fragment instances are alive, and
 * the alert text. The startupAgreed helper puts the startup screen up with the agreement switch
 * on, which the fast-login, login and register paths need before they act.
 */
package com.xl.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlCreateFragment;
import com.xl.sdk.XlLoginFragment;
import com.xl.sdk.XlStartupFragment;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** Login screen, fast login, account login, register, and the checks and server errors on them. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /** Nobody logged in; the game calls OnLogin; the person turns the agreement switch on. */
    private static void startupAgreed() throws Exception {
        // Ui.loggedOut silently logs out anyone logged in and closes every account screen, so
        // OnLogin brings up the startup screen rather than the welcome-back screen a logged-in
        // user gets.
        TestApp.launch();
        Ui.loggedOut();
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        assertNotNull(XlStartupFragment.getInstance());
        // The switch starts off on a fresh startup screen, so one tap turns it on; the assert
        // confirms the tap took.
        TestApp.tap(R.id.x_startup_switch);
        assertTrue(((Switch) TestApp.view(R.id.x_startup_switch)).isChecked());
    }

    /**
     * Expected texts come from the app's own string resources, so the assertions follow the
     * strings the screens show.
     */
    private static String str(int id) {
        return TestApp.activity.getString(id);
    }

    @Test
    public void startupScreenButtonsGatedByAgreement() throws Exception {
        TestApp.launch();
        Ui.loggedOut();
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        assertEquals("XlStartupFragment", JXLSDKMgr.getNowFragmentTAG());
        // the init reply allows every button
        for (int id : new int[]{R.id.x_login, R.id.x_reg, R.id.x_fast_login, R.id.fblogin, R.id.sign_in_button,
                R.id.twitterlogin, R.id.linelogin, R.id.applelogin})
            assertTrue(Ui.shown(id));
        // The gating checked next depends on the switch being off when the screen first appears.
        assertFalse(((Switch) TestApp.view(R.id.x_startup_switch)).isChecked());

        // switch off: each button gives the tip and does nothing
        int from = Ui.mark();
        for (int id : new int[]{R.id.x_fast_login, R.id.x_login, R.id.x_reg}) {
            TestApp.click(id);
            // dialogShown gives the latest dialog only while it is showing, so null here means no
            // tip appeared for this button.
            Dialog tip = Ui.dialogShown();
            assertNotNull(tip);
            assertEquals(str(R.string.x_startup_agreement_tip), ((TextView) tip.findViewById(R.id.x_dialog_msg)).getText().toString());
            // Each tip is closed before the next button is clicked, so the next check sees that
            // button's own tip.
            tip.findViewById(R.id.x_dialog_okbtn).performClick();
            assertFalse(tip.isShowing());
        }
        assertNotNull(XlStartupFragment.getInstance());
        assertNull(XlLoginFragment.getInstance());
        // No create_account_quickly call after the mark shows the refused fast login sent nothing
        // to the server.
        assertNull(Ui.find("create_account_quickly", from));

        // switch on: the login button opens the account login screen
        TestApp.tap(R.id.x_startup_switch);
        TestApp.click(R.id.x_login);
        // The account login screen replaces the startup screen rather than opening over it.
        assertNull(XlStartupFragment.getInstance());
        assertNotNull(XlLoginFragment.getInstance());
        assertTrue(Ui.shown(R.id.x_LoginBtn));
        Ui.closeScreens();
    }

    @Test
    public void termsLinksOpenPagesAndBackReturnsToStartup() throws Exception {
        // Each pair is a link's view name and the target value its page URL must carry; the view
        // id is picked from whether the name ends in "term".
        String[][] links = {{"x_startup_agreement_term", "license"}, {"x_startup_agreement_regulation", "agreement"}};
        for (String[] link : links) {
            // Each round relaunches and logs out, so every link is tried from a fresh startup
            // screen.
            TestApp.launch();
            Ui.loggedOut();
            JXLSDKMgr.OnLogin();
            TestApp.idle();
            TestApp.click(link[0].endsWith("term") ? R.id.x_startup_agreement_term : R.id.x_startup_agreement_regulation);
            assertNotNull(XlWebViewFragment.getInstance());
            String url = TestApp.pageUrl();
            // Both pages go through the API's mobile.redir method for app 1001, and only the
            // target parameter tells them apart.
            assertTrue(url, url.startsWith(GameServer.BASE + "/api?appid=1001&method=mobile.redir&"));
            assertTrue(url, url.contains("&target=" + link[1]));

            // the person goes back from the page: the startup screen is there again and works
            TestApp.tap(TestApp.closeButton());
            assertNull(XlWebViewFragment.getInstance());
            assertNotNull(XlStartupFragment.getInstance());
            assertTrue(Ui.shown(R.id.x_fast_login));
        }
        Ui.closeScreens();
    }

    @Test
    public void fastLogin() throws Exception {
        startupAgreed();
        int from = Ui.mark();
        TestApp.click(R.id.x_fast_login);
        // The login event can arrive after the click returns, so the test waits for it and then
        // confirms that create_account_quickly was the call that made the account.
        TestApp.waitForEvent("Login:");
        Ui.request("create_account_quickly", from);
        String id = JXLSDKMgr.GetUserID();
        GameServer.Account a = TestApp.server.m_Accounts.get(id);
        assertNotNull(a);
        // A fast-login account has an empty name on the server.
        assertEquals("", a.name);
        // The limit of 3 keeps any colons inside the JSON in the last part; "Login:42:{"a":"b:c"}"
        // splits into "Login", "42" and the whole JSON.
        String[] ev = TestApp.events.find("Login:").split(":", 3);
        assertEquals(id, ev[1]);
        JSONObject data = new JSONObject(ev[2]);
        assertEquals(id, data.getString("id"));  // the server's retvar
        assertEquals("0", data.getString("ishidefastlogin"));
        // Fast login ends with status 1; the account logins below end with status 2.
        assertEquals(1, JXLSDKMgr.GetLoginStatus());
        assertNull(XlStartupFragment.getInstance());
    }

    @Test
    public void accountLoginAndWrongPasswordAndEmptyFields() throws Exception {
        // The account exists on the server before any screen opens, so the right-password step can
        // succeed.
        GameServer.Account a = TestApp.account("player01", "secret01");
        startupAgreed();
        TestApp.click(R.id.x_login);

        // wrong password: the server's status in an error dialog, screen stays
        int from = Ui.mark();
        TestApp.type(R.id.x_username, "player01");
        TestApp.type(R.id.x_password, "wrong001");
        TestApp.click(R.id.x_LoginBtn);
        TestApp.waitForAlert();
        // The alert shows the server's status code in parentheses, followed by the app's text for
        // that code.
        assertEquals("(-11022) " + str(R.string.x_rescode_err_11022), TestApp.alertMessage());
        assertTrue(Ui.request("account_login", from).contains("&mid=player01") );
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(XlLoginFragment.getInstance());
        // The event list was cleared when the test logged out at its start, so no Login event
        // means the refused attempt told the game nothing.
        assertFalse(TestApp.events.has("Login:"));

        // empty fields: no check in the screen; the server refuses them
        from = Ui.mark();
        // Empty fields still reach the server, which answers -11021 instead of the screen refusing
        // them.
        TestApp.type(R.id.x_username, "");
        TestApp.type(R.id.x_password, "");
        TestApp.click(R.id.x_LoginBtn);
        TestApp.waitForAlert();
        assertEquals("(-11021) " + str(R.string.x_rescode_err_11021), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);

        // right password: logged in as that account
        from = Ui.mark();
        TestApp.type(R.id.x_username, "player01");
        TestApp.type(R.id.x_password, "secret01");
        TestApp.click(R.id.x_LoginBtn);
        // Waiting on the account's own id makes sure the login is for this account, not some
        // other.
        TestApp.waitForEvent("Login:" + a.id + ":");
        String req = Ui.request("account_login", from);
        assertTrue(req, req.contains("&mid=player01") && req.contains("&pwd=secret01"));
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
        assertEquals(a.id, JXLSDKMgr.GetUserID());
        assertNull(XlLoginFragment.getInstance());
    }

    /**
     * Register logs in the new named account (status 2) and sends the first-register record to the
     * log server.
     */
    @Test
    public void registerMakesAccountAndLogsFirstRegister() throws Exception {
        startupAgreed();
        TestApp.click(R.id.x_reg);
        assertNotNull(XlCreateFragment.getInstance());
        int from = Ui.mark();
        TestApp.type(R.id.x_create_username, "newplayer1");
        TestApp.type(R.id.x_create_password, "pass1234");
        TestApp.type(R.id.x_password_confirm, "pass1234");
        TestApp.click(R.id.x_CreateNewBtn);
        // The test waits for the success text itself, because any alert, including an error one,
        // would not prove the account was made.
        TestApp.waitFor("created dialog", () -> str(R.string.x_create_ok).equals(TestApp.alertMessage()));
        String req = Ui.request("create_account", from);
        assertTrue(req, req.contains("&mid=newplayer1") && req.contains("&pwd=pass1234"));
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);

        String id = JXLSDKMgr.GetUserID();
        // The server stored the typed name, so this is a named account, unlike the empty name a
        // fast login leaves.
        assertEquals("newplayer1", TestApp.server.m_Accounts.get(id).name);
        assertTrue(TestApp.events.has("Login:" + id + ":"));
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
        assertNull(XlCreateFragment.getInstance());
        // the first-register event goes to the log server
        TestApp.waitFor("first-register log", () -> TestApp.uploaded(7).stream().anyMatch(e ->
                e.optString("remark").contains("\"method\":\"create\"")));
    }

    @Test
    public void registerChecksInputAndServerRefusal() throws Exception {
        // This name is taken up front so the last case can hit the server's duplicate refusal.
        TestApp.account("takenname1", "whatever1");
        startupAgreed();
        TestApp.click(R.id.x_reg);
        // Each row holds name, password, confirm and the expected error. "short" (5 characters)
        // and "sixteenchars1234" (16) are refused both as names and as passwords, while
        // "goodname1" (9) and "pass1234" (8) pass. A confirm that differs from the password gives
        // x_err_cpw.
        String[][] cases = {
                {"short", "pass1234", "pass1234", str(R.string.x_err_ac)},
                {"sixteenchars1234", "pass1234", "pass1234", str(R.string.x_err_ac)},
                {"goodname1", "short", "short", str(R.string.x_err_pw)},
                {"goodname1", "sixteenchars1234", "sixteenchars1234", str(R.string.x_err_pw)},
                {"goodname1", "pass1234", "pass4321", str(R.string.x_err_cpw)},
        };
        int from = Ui.mark();
        for (String[] c : cases) {
            TestApp.type(R.id.x_create_username, c[0]);
            TestApp.type(R.id.x_create_password, c[1]);
            TestApp.type(R.id.x_password_confirm, c[2]);
            TestApp.click(R.id.x_CreateNewBtn);
            // The alert is read straight after the click with no wait, because these checks run in
            // the screen; the message names the inputs when a case fails.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], TestApp.alertMessage());
            TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        }
        // No create_account request across all five cases shows none of them reached the server.
        assertNull(Ui.find("create_account", from));

        // a name already taken: the server's status
        TestApp.type(R.id.x_create_username, "takenname1");
        TestApp.type(R.id.x_create_password, "pass1234");
        TestApp.type(R.id.x_password_confirm, "pass1234");
        TestApp.click(R.id.x_CreateNewBtn);
        TestApp.waitForAlert();
        assertEquals("(-11011) " + str(R.string.x_rescode_err_11011), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        // The refused register leaves nobody logged in and keeps the register screen open.
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        assertNotNull(XlCreateFragment.getInstance());
        Ui.closeScreens();
    }
}
