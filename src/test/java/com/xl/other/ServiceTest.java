/*
 * Tests the customer-service and reCAPTCHA entry points of JXLSDKMgr against TestApp's recorded
 * requests, alert dialogs, web view and event list. The AIHelp config is fetched with the user's
 * id and shown in an alert whose buttons raise the open and close events. A kept config skips the
 * fetch, and a fetch after logout opens nothing. reCAPTCHA loads a page chosen by its argument and
 * reports through the page bridge or the close button, after which no web fragment remains.
 */
package com.xl.other;

import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;

import com.xl.TestApp;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.AIHelp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.xl.TestApp.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Customer service (AIHelp) and reCAPTCHA (web page). */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Counts the recorded requests whose text contains ".aihelp", so a test can compare the totals
     * before and after a show.
     */
    static int aihelpRequests() {
        int n = 0;
        for (String r : TestApp.requests()) if (r.contains(".aihelp")) n++;
        return n;
    }

    @Test
    public void showAIHelpFetchesConfigOpensAndCloses() throws Exception {
        TestApp.launch();
        TestApp.login();
        TestApp.waitForAIHelp();
        String id = JXLSDKMgr.GetUserID();

        JXLSDKMgr.ShowAIHelp();
        TestApp.waitForEvent("XLSDK_AIHELP_OPEN");
        String request = TestApp.request(".aihelp");
        assertTrue(request, request.contains("xluserid=" + id));
        String message = TestApp.alertMessage();
        // entrance and tags from the server's aihelp-config
        assertTrue(message, message.contains("Entrance: E001"));
        assertTrue(message, message.contains("user " + id) && message.contains("tags user" + id));

        TestApp.pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(events.list.toString(), events.has("XLSDK_AIHELP_CLOSE"));

        // the config is kept: a second show asks the server no more
        int asked = aihelpRequests();
        events.list.clear();
        JXLSDKMgr.ShowAIHelp();
        TestApp.waitForEvent("XLSDK_AIHELP_OPEN");
        assertEquals(asked, aihelpRequests());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        TestApp.idle();
    }

    @Test
    public void aihelpConfigRefusedWithoutAccountShowsNothing() throws Exception {
        TestApp.launch();
        TestApp.waitForAIHelp();
        // a new login makes the next show fetch the config again; after logout the server refuses it
        JXLSDKMgr.OnLogout(1);
        TestApp.login();
        JXLSDKMgr.OnLogout(1);
        assertEquals("", JXLSDKMgr.GetUserID());
        int asked = aihelpRequests();
        JXLSDKMgr.ShowAIHelp();
        // A rising count shows the fetch was made; the short sleep and idle let its answer arrive
        // and be handled before the check that no open event followed.
        TestApp.waitFor("the aihelp request", () -> aihelpRequests() > asked);
        Thread.sleep(300);
        TestApp.idle();
        assertFalse(events.list.toString(), events.has("XLSDK_AIHELP_OPEN"));
    }

    @Test
    public void recaptchaPageAnswersThroughTheBridge() throws Exception {
        TestApp.launch();
        TestApp.login();
        JXLSDKMgr.Recaptcha(0);
        TestApp.idle();
        WebView web = TestApp.webView();
        // Argument 0 loads "/recaptcha/" with the appid, the os and the signed-in user's id as
        // query parameters.
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/recaptcha/", url.getPath());
        assertEquals(JXLSDKMgr.GetAppid(), url.getQueryParameter("appid"));
        assertEquals("android", url.getQueryParameter("os"));
        assertEquals(JXLSDKMgr.GetUserID(), url.getQueryParameter("xluserid"));

        // the page hands its result to the xlgame bridge
        TestApp.bridge(web, "getRecaptchaData", "{\"token\":\"t-123\"}");
        assertEquals("XLSDK_RECAPTCHA:{\"token\":\"t-123\"}", events.find("XLSDK_RECAPTCHA"));
        assertNull(XlWebViewFragment.getInstance());
    }

    @Test
    public void recaptchaSecondPageClosedByTheCloseButton() throws Exception {
        TestApp.launch();
        JXLSDKMgr.Recaptcha(1);
        TestApp.idle();
        WebView web = TestApp.webView();
        // Argument 1 loads "/recaptcha/gre2", and this test runs without a login.
        assertEquals("/recaptcha/gre2", Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());

        TestApp.tap(TestApp.closeButton());
        assertEquals("XLSDK_RECAPTCHA:close", events.find("XLSDK_RECAPTCHA"));
        assertNull(XlWebViewFragment.getInstance());
    }
}
