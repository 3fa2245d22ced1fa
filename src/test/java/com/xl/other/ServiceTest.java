package com.xl.other;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.AIHelp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import static com.xl.TestApp.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** G3 customer service (AIHelp) and G4 reCAPTCHA (web page). */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    static void fastLogin() throws Exception {
        if (JXLSDKMgr.GetLoginStatus() != 0) return;
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
    }

    static void waitForAIHelpInit() throws InterruptedException {
        TestApp.waitFor("AIHelp init", () -> ReflectionHelpers.<Boolean>getStaticField(AIHelp.class, "m_bInit"));
    }

    static int aihelpRequests() {
        int n = 0;
        for (String r : TestApp.server.m_Requests) if (r.contains(".aihelp")) n++;
        return n;
    }

    @Test
    public void showAIHelpFetchesConfigOpensAndCloses() throws Exception {
        TestApp.launch();
        fastLogin();
        waitForAIHelpInit();
        String id = JXLSDKMgr.GetUserID();

        JXLSDKMgr.ShowAIHelp();
        TestApp.waitForEvent("XLSDK_AIHELP_OPEN");
        String request = null;
        for (String r : TestApp.server.m_Requests) if (r.contains(".aihelp")) request = r;
        assertTrue(request, request.contains("xluserid=" + id));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // entrance and tags from the server's aihelp-config
        assertTrue(message, message.contains("Entrance: E001"));
        assertTrue(message, message.contains("user " + id) && message.contains("tags user" + id));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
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
        waitForAIHelpInit();
        // a new login makes the next show fetch the config again; after logout the server refuses it
        JXLSDKMgr.OnLogout(1);
        fastLogin();
        JXLSDKMgr.OnLogout(1);
        assertEquals("", JXLSDKMgr.GetUserID());
        int asked = aihelpRequests();
        JXLSDKMgr.ShowAIHelp();
        TestApp.waitFor("the aihelp request", () -> aihelpRequests() > asked);
        Thread.sleep(300);
        TestApp.idle();
        assertFalse(events.list.toString(), events.has("XLSDK_AIHELP_OPEN"));
    }

    static WebView webView() {
        return TestApp.view(R.id.x_WebView);
    }

    @Test
    public void recaptchaPageAnswersThroughTheBridge() throws Exception {
        TestApp.launch();
        fastLogin();
        JXLSDKMgr.Recaptcha(0);
        TestApp.idle();
        WebView web = webView();
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/recaptcha/", url.getPath());
        assertEquals(JXLSDKMgr.GetAppid(), url.getQueryParameter("appid"));
        assertEquals("android", url.getQueryParameter("os"));
        assertEquals(JXLSDKMgr.GetUserID(), url.getQueryParameter("xluserid"));

        // the page hands its result to the xlgame bridge
        Object bridge = shadowOf(web).getJavascriptInterface("xlgame");
        Method m = bridge.getClass().getMethod("getRecaptchaData", String.class);
        m.setAccessible(true);
        m.invoke(bridge, "{\"token\":\"t-123\"}");
        TestApp.idle();
        assertEquals("XLSDK_RECAPTCHA:{\"token\":\"t-123\"}", events.find("XLSDK_RECAPTCHA"));
        assertNull(XlWebViewFragment.getInstance());
    }

    @Test
    public void recaptchaSecondPageClosedByTheCloseButton() throws Exception {
        TestApp.launch();
        JXLSDKMgr.Recaptcha(1);
        TestApp.idle();
        WebView web = webView();
        assertEquals("/recaptcha/gre2", Uri.parse(shadowOf(web).getLastLoadedUrl()).getPath());

        ViewGroup rl = TestApp.view(R.id.x_RelativeLayout);
        View close = null;
        for (int i = 0; i < rl.getChildCount(); i++) if (rl.getChildAt(i) instanceof ImageButton) close = rl.getChildAt(i);
        long t = SystemClock.uptimeMillis();
        close.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        close.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle();
        assertEquals("XLSDK_RECAPTCHA:close", events.find("XLSDK_RECAPTCHA"));
        assertNull(XlWebViewFragment.getInstance());
    }
}
