/*
 * Drives a new guest through the SDK's link screen and checks both what the game sees and what the
 * local GameServer recorded. linkScreen makes a fresh guest and opens the link screen. Each test
 * then takes one route: an XL name and password through linkForm, or a social button whose screen
 * or page TestApp plays through. linked then confirms the success dialog and returns the server's
 * account for the guest id, and mapping reads the social_mapping request the SDK sent. The last
 * tests cover form checks, server refusals and the back button, where no link may happen.
 */
package com.xl.link;

import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.AccessToken;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** A guest links its account, on the link screen, to an XL account or a social account. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {
    /** A new guest on its welcome-back screen taps Link; returns the guest's id. */
    static String linkScreen() throws Exception {
        TestApp.launch();
        String id = Person.guest();
        // Asking the SDK to log in again while a guest is signed in opens the welcome-back screen,
        // not the startup screen.
        JXLSDKMgr.OnLogin();
        TestApp.waitFor("welcome back", () -> TestApp.activity.findViewById(R.id.x_start_game) != null);
        // On the welcome-back screen this id is the Link button; linkForm later uses the same id
        // as the form's submit button.
        TestApp.click(R.id.x_LinkBtn);
        TestApp.waitFor("link screen", () -> TestApp.activity.findViewById(R.id.xlcreate) != null);
        // Forgets earlier dialogs, so the next waitForAlert, in linked or in a refusal check, sees
        // only an alert raised by the link itself.
        Person.clearDialogs();
        return id;
    }

    /** The account form: "Create an XL account", the three fields, Link. */
    static void linkForm(String name, String pwd, String confirm) {
        // Switches the link screen from the social buttons to the account form; the three fields
        // below are only there after this click.
        TestApp.click(R.id.xlcreate);
        TestApp.type(R.id.x_username, name);
        TestApp.type(R.id.x_password, pwd);
        TestApp.type(R.id.x_password_confirm, confirm);
        TestApp.click(R.id.x_LinkBtn);
    }

    /** The "linked" dialog, OK, the game's login event; the guest's account now carries the link. */
    static GameServer.Account linked(String id) throws Exception {
        // The alert must be exactly the localized link-success text, so any error alert fails the
        // test here.
        assertEquals(TestApp.activity.getString(R.string.x_link_account_ok), TestApp.waitForAlert());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitForEvent("Login:");
        // The login event must carry the guest's own id, which shows that the link kept the
        // existing account rather than making a new one.
        assertTrue(TestApp.events.find("Login:").startsWith("Login:" + id + ":{"));
        assertEquals(id, JXLSDKMgr.GetUserID());
        // The same status 2 that assertSignedIn in SocialLoginTest expects after a sign-in.
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
        // Read from the server after the link, so callers can check the name, password or social
        // ids the account now holds.
        return TestApp.server.m_Accounts.get(id);
    }

    /** The social link request: the guest's id and stored password, the social identity. */
    static Map<String, String> mapping(String id, String provider) {
        // Person.request fails the test when no social_mapping request was sent, so each social
        // test also proves the request went out.
        Map<String, String> r = Person.request("social_mapping");
        assertEquals(id, r.get("id"));
        assertEquals(provider, r.get("provider"));
        return r;
    }

    @Test
    public void xlAccount() throws Exception {
        String id = linkScreen();
        // Read before linking, because the link replaces the account's password with secret99,
        // while the create_account_mapping request must still carry the old guest password as pwd.
        String guestPassword = TestApp.server.m_Accounts.get(id).password;
        linkForm("linkuser1", "secret99", "secret99");
        GameServer.Account a = linked(id);
        assertEquals(guestPassword, Person.request("create_account_mapping").get("pwd"));
        assertEquals("linkuser1", a.name);
        assertEquals("secret99", a.password);
    }

    @Test
    public void facebook() throws Exception {
        String id = linkScreen();
        TestApp.click(R.id.xlfblink);
        GameServer.Account a = linked(id);
        // Facebook has no screen to play here; the user id comes from the SDK's current access
        // token after the click.
        String fbid = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(fbid, mapping(id, "facebook").get("socialid"));
        assertEquals(fbid, a.social.get("facebook"));
    }

    @Test
    public void google() throws Exception {
        String id = linkScreen();
        TestApp.click(R.id.xlgplink);
        // googleScreen(true) completes Google's screen with an account; the request code the SDK
        // used must be 1.
        assertEquals(1, TestApp.googleScreen(true).requestCode);
        GameServer.Account a = linked(id);
        Map<String, String> r = mapping(id, "google");
        // The Google id isn't known ahead of time, so the test only requires that the request and
        // the server's account agree on it.
        assertEquals(r.get("socialid"), a.social.get("google"));
        assertEquals("2", r.get("apiversion"));
    }

    @Test
    public void twitter() throws Exception {
        String id = linkScreen();
        // Type 1 sends the Twitter button to OAuthActivity; runScreen completes that screen and
        // returns the Intent whose extras hold the tokens.
        XlAccountAPI.m_nTwitterLoginType = 1;
        TestApp.click(R.id.xltwitterlink);
        Intent twitter = TestApp.runScreen(OAuthActivity.class);
        GameServer.Account a = linked(id);
        // The tk extra becomes both the request's socialid and the account's Twitter id.
        assertEquals(twitter.getStringExtra("tk"), mapping(id, "twitter").get("socialid"));
        assertEquals(twitter.getStringExtra("tk"), a.social.get("twitter"));
    }

    @Test
    public void line() throws Exception {
        String id = linkScreen();
        TestApp.click(R.id.xllinelink);
        Intent line = TestApp.runScreen(LineAuthenticationActivity.class);
        GameServer.Account a = linked(id);
        // LINE's user_id extra plays the same part as Twitter's tk above.
        assertEquals(line.getStringExtra("user_id"), mapping(id, "line").get("socialid"));
        assertEquals(line.getStringExtra("user_id"), a.social.get("line"));
    }

    @Test
    public void appleWebPage() throws Exception {
        String id = linkScreen();
        TestApp.click(R.id.xlapplelink);
        // The party_id contains the guest id, so it differs for each new guest; token and bundleid
        // must reach the request as accesstoken and bundleid.
        Person.pageSendsSocialLogin("{\"party\":\"apple\",\"party_id\":\"A-" + id + "\",\"token\":\"apple-jwt\",\"bundleid\":\"com.x\",\"returnurl\":\"https://r\"}");
        GameServer.Account a = linked(id);
        Map<String, String> r = mapping(id, "apple");
        assertEquals("A-" + id, a.social.get("apple"));
        assertEquals("apple-jwt", r.get("accesstoken"));
        assertEquals("com.x", r.get("bundleid"));
    }

    @Test
    public void accountFormChecks() throws Exception {
        linkScreen();
        // Names of 5 and 16 characters are refused with the account error, a 5-character password
        // with the password error, and a confirmation differing in one character with the confirm
        // error; the last entry of each row is the expected string resource name.
        String[][] cases = {{"abcde", "secret99", "secret99", "x_err_ac"}, {"abcdefghijklmnop", "secret99", "secret99", "x_err_ac"},
                {"linkuser2", "12345", "12345", "x_err_pw"}, {"linkuser2", "secret99", "secret98", "x_err_cpw"}};
        for (String[] c : cases) {
            // Each case starts with no dialog, so waitForAlert returns the one this case raised.
            Person.clearDialogs();
            linkForm(c[0], c[1], c[2]);
            // Resolves the resource name to its id at run time, so the table can hold names rather
            // than R fields.
            int msg = TestApp.activity.getResources().getIdentifier(c[3], "string", TestApp.activity.getPackageName());
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], TestApp.activity.getString(msg), TestApp.waitForAlert());
        }
        // The form checks run before any request: none of the four cases may send
        // create_account_mapping.
        assertEquals(0, Person.count("create_account_mapping"));
    }

    @Test
    public void serverRefusals() throws Exception {
        // the name is another account's; the Apple id is linked to another account already
        GameServer.Account other = TestApp.account("takenname", "whatever1");
        // The index key has the form provider:socialid, so this marks Apple id A-TAKEN as linked
        // to the other account already.
        TestApp.server.m_SocialIndex.put("apple:A-TAKEN", other.id);
        String id = linkScreen();
        linkForm("takenname", "secret99", "secret99");
        // The alert may begin with a code in parentheses; the regex strips it, so "(-5) text"
        // becomes "text", before the message is compared.
        assertEquals(TestApp.activity.getString(R.string.x_rescode_err_11011), TestApp.waitForAlert().replaceFirst("^\\(-?\\d+\\)\\s*", ""));
        Person.clearDialogs();
        TestApp.click(R.id.x_back);  // back from the account form to the social buttons
        // Back on the social buttons, the second refusal comes from an Apple id the server already
        // has indexed.
        TestApp.click(R.id.xlapplelink);
        Person.pageSendsSocialLogin("{\"party\":\"apple\",\"party_id\":\"A-TAKEN\",\"token\":\"apple-jwt\"}");
        assertTrue(TestApp.waitForAlert().contains(TestApp.activity.getString(R.string.x_rescode_err_11013)));
        // After both refusals the guest is unchanged: no login event, status 1 rather than the 2
        // of a completed link, the same user id and still no account name.
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(1, JXLSDKMgr.GetLoginStatus());
        assertEquals(id, JXLSDKMgr.GetUserID());
        assertEquals("", TestApp.server.m_Accounts.get(id).name);
    }

    @Test
    public void backButton() throws Exception {
        // from the welcome-back screen: back returns there
        linkScreen();
        // Opened from the welcome-back screen, the link screen's back button only returns there.
        TestApp.click(R.id.x_back);
        TestApp.waitFor("welcome back", () -> TestApp.activity.findViewById(R.id.x_start_game) != null);
        assertNull(TestApp.activity.findViewById(R.id.xlcreate));
        // opened by the game (OnAutoLogin(2) for a guest): back cancels the login
        TestApp.click(R.id.x_back);
        JXLSDKMgr.OnAutoLogin(2);
        TestApp.waitFor("link screen", () -> TestApp.activity.findViewById(R.id.xlcreate) != null);
        // With no welcome-back screen under it, back here ends the login, and the game gets
        // XLSDK_LOGIN_CANCEL.
        TestApp.click(R.id.x_back);
        TestApp.waitForEvent("XLSDK_LOGIN_CANCEL");
        assertNull(TestApp.activity.findViewById(R.id.xlcreate));
    }
}
