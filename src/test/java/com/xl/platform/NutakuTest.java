package com.xl.platform;

import android.app.Dialog;
import android.net.Uri;

import com.nutaku.sdk.NutakuAndroidSdk;
import com.nutaku.sdk.NutakuCurrentUser;
import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static com.xl.TestApp.events;
import static com.xl.TestApp.server;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** NutakuSDK (nutaku_enable = 1) with the Nutaku SDK and game backend stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformResources.class)
public class NutakuTest {
    @Before
    public void start() throws Exception {
        Platform.launch("nutaku_enable");
        events.list.clear();
    }

    /** A person not signed in to Nutaku on this device. */
    static void newNutakuUser() {
        NutakuAndroidSdk.logout();
    }

    /** OnLogin → waiting overlay + Nutaku login page → return link (onNewIntent) → social_login → OnLoginCB. */
    static String loginThroughPage() throws Exception {
        newNutakuUser();
        JXLSDKMgr.OnLogin();
        TestApp.waitFor("login page", () -> shadowOf(TestApp.activity).peekNextStartedActivity() != null);
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        Uri page = TestApp.openedPage();
        assertEquals("/apk-login", page.getPath());
        assertEquals("nutaku-local-game", page.getQueryParameter("title_id"));
        Platform.returnLink(page.getQueryParameter("return_to"));
        TestApp.waitForEvent("Login:");
        assertFalse(overlay.isShowing());
        return server.m_SocialIndex.get("ero:" + NutakuCurrentUser.getUserId());
    }

    /** Sign-in through the Nutaku page reaches the game; IAP_OrderStart then checks the purchase with the Nutaku token: refused until paid. */
    @Test
    public void loginReachesGameThenPay() throws Exception {
        String id = loginThroughPage();
        assertEquals("Login:" + id + ":{\"id\":\"" + id + "\"}", events.find("Login:"));
        JSONObject login = Platform.body("/nutaku/member/social_login");
        assertEquals(String.valueOf(NutakuCurrentUser.getUserId()), login.getString("fbid"));
        assertEquals(NutakuCurrentUser.getNUGT(), login.getString("accesstoken"));
        assertEquals(id, JXLSDKMgr.GetUserID());
        assertEquals(1, JXLSDKMgr.GetLoginStatus());

        Platform.payUnpaidThenPaid("gem_large", "payload-n1");
        JSONObject pay = Platform.body("/nutaku/purchase/pay_check");
        assertEquals(id, pay.getString("id"));
        assertEquals(NutakuCurrentUser.getNUGT(), pay.getString("purchaseToken"));
        assertEquals("gem_large", pay.getString("productId"));
    }

    /** A Nutaku user still fresh on the device signs in to the game without a page. */
    @Test
    public void freshUserSignsInWithoutPage() throws Exception {
        String id = loginThroughPage();
        events.list.clear();
        JXLSDKMgr.OnAutoLogin(0);
        TestApp.waitForEvent("Login:");
        assertEquals("Login:" + id + ":{\"id\":\"" + id + "\"}", events.find("Login:"));
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
    }

    /** The game server refuses a pay check for an account it does not know: error dialog and onIAPPurchaseFail. */
    @Test
    public void payForUnknownAccountFails() throws Exception {
        JXLSDKMgr.SaveUserID("999");
        JXLSDKMgr.IAP_OrderStart("gem_small", "payload-n2", 0);
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:{\"status\":\"-11021\"}", events.find("IAPPurchaseFail:"));
        assertEquals("(-11021) " + TestApp.activity.getString(com.xl.sdk.R.string.x_rescode_err_11021), TestApp.waitForAlert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
