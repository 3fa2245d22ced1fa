package com.xl.link;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** Browser login (login type 1) and the app's other links, delivered to the running app (onNewIntent); the promotion link is in account/AppStartTest. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    static final String PKG = "com.vallanor.astrallust.erolabs";

    /** The server's /sdk/init says login type 1 (browser login); the app starts. */
    static void launch() throws Exception {
        GameServer.m_nLoginType = 1;
        TestApp.launch();
        TestApp.waitFor("init reply", () -> XlAccountAPI.GetLoginType() == 1);
    }

    /** Android opens a link: the app's VIEW filter takes it, and the running (singleTask) activity gets it. */
    static void openLink(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> apps = TestApp.activity.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, apps.size());
        assertEquals("com.xl.UnityPlayerActivity", apps.get(0).activityInfo.name);
        TestApp.controller.newIntent(intent);
        TestApp.idle();
    }

    @Test
    public void browserLogin() throws Exception {
        launch();
        JXLSDKMgr.OnLogout(1);
        JXLSDKMgr.OnLogin();
        TestApp.idle();
        Uri page = TestApp.openedPage();
        assertEquals(GameServer.BASE + "/sdk/login/1001", page.buildUpon().clearQuery().build().toString());
        assertEquals(PKG, page.getQueryParameter("scheme"));
        String back = TestApp.browserRedirect(page);
        assertTrue(back, back.startsWith(PKG + "://cb?mode=logincallback&data="));
        openLink(back);
        TestApp.waitForEvent("Login:");
        String id = JXLSDKMgr.GetUserID();
        assertNotNull(TestApp.server.m_Accounts.get(id));
        assertTrue(TestApp.events.find("Login:").startsWith("Login:" + id + ":"));
        assertEquals(2, JXLSDKMgr.GetLoginStatus());

        // the game starts again: the saved account logs in by itself
        TestApp.events.list.clear();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        assertTrue(TestApp.events.find("Login:").startsWith("Login:" + id + ":"));
        assertEquals(id, JXLSDKMgr.GetUserID());
    }

    @Test
    public void loginCallbackChecks() throws Exception {
        launch();
        JXLSDKMgr.OnLogout(1);
        TestApp.idle();
        // a login page's answer whose data URL names another host than the SDK's or the API's is not fetched
        Uri page = Uri.parse(GameServer.BASE + "/sdk/login/1001?scheme=" + PKG);
        String back = TestApp.browserRedirect(page);
        String data = Uri.parse(back).getQueryParameter("data");
        String ticket = Uri.parse(data).getQueryParameter("ticket");
        openLink(PKG + "://cb?mode=logincallback&data=" + Uri.encode(data.replace("127.0.0.1", "localhost")));
        Thread.sleep(300);
        TestApp.idle();
        assertFalse(TestApp.requests().stream().anyMatch(r -> r.contains(ticket)));
        // a ticket the server doesn't know (used or made up): its error status in the error dialog
        Person.clearDialogs();
        openLink(PKG + "://cb?mode=logincallback&data=" + Uri.encode(GameServer.BASE + "/sdk/logincb?ticket=used"));
        assertTrue(TestApp.waitForAlert().contains(TestApp.activity.getString(R.string.x_rescode_err_11001)));
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
    }

    @Test
    public void walletAndRecaptchaLinks() throws Exception {
        launch();
        // a VIEW intent without a link is passed over
        TestApp.controller.newIntent(new Intent(Intent.ACTION_VIEW));
        TestApp.idle();
        openLink(PKG + "://cb?mode=walletconnect&data=" + Uri.encode("{\"address\":\"0xAB\"}"));
        openLink(PKG + "://cb?mode=walletransfer&data=" + Uri.encode("{\"tx\":\"0x12\"}"));
        openLink(PKG + "://cb?mode=recaptcha&data=" + Uri.encode("tok+en/1"));
        assertEquals("XLSDK_WALLET_CONNECT:{\"address\":\"0xAB\"}", TestApp.events.find("XLSDK_WALLET_CONNECT"));
        assertEquals("XLSDK_WALLET_TRANSFER:{\"tx\":\"0x12\"}", TestApp.events.find("XLSDK_WALLET_TRANSFER"));
        assertEquals("XLSDK_RECAPTCHA:tok+en/1", TestApp.events.find("XLSDK_RECAPTCHA"));
    }

    @Test
    public void apitestLink() throws Exception {
        launch();
        String api = XlAccountAPI.GetAPIUrl(), testApi = GameServer.BASE + "/apitest";
        openLink(PKG + "://cb?mode=apitest&url=" + Uri.encode(testApi));
        assertEquals(testApi, XlAccountAPI.GetAPIUrl());
        JXLSDKMgr.OnLogout(1);
        JXLSDKMgr.OnAutoLogin(1);  // a guest is made: the call goes to the test API
        TestApp.waitForEvent("Login:");
        assertTrue(TestApp.requests().stream().anyMatch(r -> r.startsWith("GET /apitest?") && r.contains("method=mobile.create_account_quickly&")));
        openLink(PKG + "://cb?mode=apitest&url=" + Uri.encode(api));
        assertEquals(api, XlAccountAPI.GetAPIUrl());
    }
}
