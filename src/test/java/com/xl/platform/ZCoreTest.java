package com.xl.platform;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.xl.TestApp;
import com.xl.sdk.XlUtil;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import xlserver.GameServer;

import static com.xl.TestApp.events;
import static com.xl.TestApp.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ZCoreSDK (zcore_enable = 1) with the portal and game backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformResources.class)
public class ZCoreTest {
    static final String CALLBACK = "coresdk://coresdk.games/" + RuntimeEnvironment.getApplication().getPackageName();

    @Before
    public void start() throws Exception {
        Platform.launch("zcore_enable");
        // the config download names the portal; the code keeps the domain that answered
        TestApp.waitFor("portal domain", () -> XlUtil.getListPrefs(TestApp.activity, "ZCoreSDK_Prefs", "API_URLS").contains(GameServer.BASE + "/portal"));
        if (JXLSDKMgr.GetLoginStatus() != 0) {
            JXLSDKMgr.OnLogout(1);
            Platform.returnLink(TestApp.browserRedirect(TestApp.openedPage()));
            TestApp.waitForEvent("XLSDK_LOGOUT");
        }
        events.list.clear();
    }

    static android.content.SharedPreferences prefs() {
        return TestApp.activity.getSharedPreferences("ZCoreSDK_Prefs", Context.MODE_PRIVATE);
    }

    static String loginEvent(String id) {
        return "Login:" + id + ":{\"id\":\"" + id + "\"}";
    }

    /** OnLogin → portal login page → return link with the token → getUserInfo → social_login → OnLoginCB; the next OnLogin checks the saved token. */
    @Test
    public void portalLoginReachesGame() throws Exception {
        JXLSDKMgr.OnLogin();
        Uri page = TestApp.openedPage();
        assertEquals(GameServer.BASE + "/portal/login", page.buildUpon().clearQuery().build().toString());
        assertEquals("zcore-local-game", page.getQueryParameter("game_id"));
        assertEquals(CALLBACK, page.getQueryParameter("callback"));
        String link = TestApp.browserRedirect(page);
        Platform.returnLink(link);
        TestApp.waitForEvent("Login:");

        String jwt = Uri.parse(link).getQueryParameter("token");
        String portalUser = server.m_PortalUsers.get(jwt);
        String id = server.m_SocialIndex.get("ero:" + portalUser);
        assertEquals(loginEvent(id), events.find("Login:"));
        JSONObject b = Platform.body("/zcore/member/social_login");
        assertEquals(portalUser, b.getString("fbid"));
        assertEquals(jwt, b.getString("accesstoken"));
        assertEquals(id, JXLSDKMgr.GetUserID());
        assertEquals(2, JXLSDKMgr.GetLoginStatus());

        // the game starts again: the saved token signs in without a page
        events.list.clear();
        JXLSDKMgr.OnLogin();
        TestApp.waitForEvent("Login:");
        assertEquals(loginEvent(id), events.find("Login:"));
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
    }

    /** OnAutoLogin(1) → guestLogin → OnLoginCB (again: saved token, same account); OnAutoLogin(2) → bind page → ero_bind → OnLoginCB with the same game account. */
    @Test
    public void guestLoginThenBind() throws Exception {
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        String id = JXLSDKMgr.GetUserID();
        assertEquals(loginEvent(id), events.find("Login:"));
        assertTrue(TestApp.request("/portal/api/guestLogin").contains("game_id=zcore-local-game"));
        assertEquals(1, JXLSDKMgr.GetLoginStatus());
        String guestJwt = Platform.body("/zcore/member/social_login").getString("accesstoken");

        // the game starts again: the saved guest token signs in to the same account, still a guest
        events.list.clear();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        assertEquals(loginEvent(id), events.find("Login:"));
        assertEquals(1, JXLSDKMgr.GetLoginStatus());

        events.list.clear();
        JXLSDKMgr.OnAutoLogin(2);
        Uri page = TestApp.openedPage();
        assertEquals(GameServer.BASE + "/portal/bind", page.buildUpon().clearQuery().build().toString());
        assertEquals(id, page.getQueryParameter("game_account"));
        assertEquals(guestJwt, page.getQueryParameter("jwt"));
        String link = TestApp.browserRedirect(page);
        Platform.returnLink(link);
        TestApp.waitForEvent("Login:");

        assertTrue(events.find("Login:").startsWith("Login:" + id + ":{\"status\":\"1\""));
        JSONObject b = Platform.body("/zcore/member/ero_bind");
        assertEquals(guestJwt, b.getString("from_token"));
        assertEquals(Uri.parse(link).getQueryParameter("token"), b.getString("to_token"));
        assertEquals(id, server.m_SocialIndex.get("ero:" + b.getString("to_id")));
        assertEquals(2, JXLSDKMgr.GetLoginStatus());

        // bound now: level 2 opens no page
        JXLSDKMgr.OnAutoLogin(2);
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
    }

    /** The payment page carries the portal token; IAP_OrderStart → pay_check → onIAPPurchaseFail until the page is paid, then onIAPPurchaseSuccess. */
    @Test
    public void payIsCheckedByGameServer() throws Exception {
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        String id = JXLSDKMgr.GetUserID();
        String jwt = prefs().getString("USER_TOKEN", "");

        JXLSDKMgr.OpenBrowserView("ero_pay");
        Uri page = TestApp.openedPage();
        assertEquals(GameServer.BASE + "/pay/payment", page.buildUpon().clearQuery().build().toString());
        assertEquals(jwt, page.getQueryParameter("jwt"));
        assertEquals("zcore-local-game", page.getQueryParameter("game_id"));

        Platform.payUnpaidThenPaid("gem_small", "payload-7");
        JSONObject b = Platform.body("/zcore/purchase/pay_check");
        assertEquals(id, b.getString("id"));
        assertEquals(jwt, b.getString("purchaseToken"));
        assertEquals("gem_small", b.getString("productId"));
    }

    /** Without a signed-in account the game server refuses the pay check: error dialog and onIAPPurchaseFail. */
    @Test
    public void payWithoutAccountFails() throws Exception {
        JXLSDKMgr.IAP_OrderStart("gem_small", "payload-8", 0);
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:{\"status\":\"-11021\"}", events.find("IAPPurchaseFail:"));
        assertEquals("(-11021) " + TestApp.activity.getString(com.xl.sdk.R.string.x_rescode_err_11021), TestApp.waitForAlert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }

    /** A guest's logout asks first (Cancel keeps the session, OK goes to the portal logout page); a bound user's logs out at once. */
    @Test
    public void logout() throws Exception {
        JXLSDKMgr.OnLogout(0);   // not signed in: nothing
        TestApp.idle();
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());

        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        JXLSDKMgr.OnLogout(0);
        TestApp.idle();
        assertEquals(TestApp.activity.getString(com.xl.sdk.R.string.x_logout_id_note), TestApp.alertMessage());
        TestApp.pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
        assertEquals(1, JXLSDKMgr.GetLoginStatus());

        JXLSDKMgr.OnLogout(0);
        TestApp.idle();
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        Uri page = TestApp.openedPage();
        assertEquals("true", page.getQueryParameter("logout"));
        Platform.returnLink(TestApp.browserRedirect(page));
        TestApp.waitForEvent("XLSDK_LOGOUT");
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        assertEquals("", JXLSDKMgr.GetUserID());

        // a portal account (bound) logs out without asking
        events.list.clear();
        JXLSDKMgr.OnLogin();
        Platform.returnLink(TestApp.browserRedirect(TestApp.openedPage()));
        TestApp.waitForEvent("Login:");
        events.list.clear();
        JXLSDKMgr.OnLogout(0);
        TestApp.idle();
        Platform.returnLink(TestApp.browserRedirect(TestApp.openedPage()));
        TestApp.waitForEvent("XLSDK_LOGOUT");
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
    }

    /** A saved token the portal no longer accepts: OnLogin still signs in, through the login page. */
    @Test
    public void rejectedSavedTokenFallsBackToLoginPage() throws Exception {
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        server.m_PortalUsers.remove(prefs().getString("USER_TOKEN", ""));   // the portal drops (expires) the token

        events.list.clear();
        JXLSDKMgr.OnLogin();
        TestApp.waitFor("login page", () -> shadowOf(TestApp.activity).peekNextStartedActivity() != null);
        Uri page = TestApp.openedPage();
        assertEquals(GameServer.BASE + "/portal/login", page.buildUpon().clearQuery().build().toString());
        Platform.returnLink(TestApp.browserRedirect(page));
        TestApp.waitForEvent("Login:");
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
    }
}
