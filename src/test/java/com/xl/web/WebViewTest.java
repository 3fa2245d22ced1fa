package com.xl.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlWebViewActivity;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.XlWebViewImp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import xlserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** D1: the in-app web page as fragment, activity and sub-view, its xlgame bridge and jsapi:// links; D2: outside apps. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    static final String CONSENT = "file:///android_asset/consent_dialog.html";

    static WebView page() {
        return TestApp.activity.findViewById(R.id.x_WebView);
    }

    @Before
    public void start() throws Exception {
        TestApp.launch();
        Page.clearStarted();
    }

    @After
    public void closeLeftPage() {
        if (XlWebViewFragment.getInstance() != null) {
            XlWebViewFragment.getInstance().finish();
            TestApp.idle();
        }
    }

    @Test
    public void openWebViewShowsPageAndBridgeReportsToGame() throws Exception {
        String url = GameServer.BASE + "/notice?id=7";
        JXLSDKMgr.OpenWebView(url);
        TestApp.idle();
        assertEquals("XlWebViewFragment", JXLSDKMgr.getNowFragmentTAG());
        WebView web = page();
        assertEquals(url, Page.loaded(web));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().contains("CPU Android"));

        // the page hands its result to the game through xlgame and the page closes
        Page.bridge(web, "getRecaptchaData", "{\"token\":\"r1\"}");
        assertTrue(TestApp.events.list.contains("XLSDK_RECAPTCHA:{\"token\":\"r1\"}"));
        assertNull(page());
    }

    @Test
    public void openWebViewWithLinkOpensRedirPageAndClosesOnJsapiClose() throws Exception {
        JXLSDKMgr.OpenWebView("notice", "&page=2");
        TestApp.idle();
        WebView web = page();
        String url = Page.loaded(web);
        assertTrue(url, url.startsWith(GameServer.BASE + "/api?appid=1001&method=mobile.redir"));
        assertTrue(url, url.contains("&target=notice"));
        assertTrue(url, url.endsWith("&page=2"));

        assertTrue(Page.navigate(web, "jsapi://close"));
        assertNull(page());
    }

    @Test
    public void pageLinksAreHandledByTheirKind() throws Exception {
        JXLSDKMgr.OpenWebView(GameServer.BASE + "/start");
        TestApp.idle();
        WebView web = page();

        // jsapi://abc/<fn>/<args> calls the page's function with the joined arguments
        Page.navigate(web, "jsapi://abc/showVersion/1.2/beta");
        assertEquals("javascript:try{showVersion('1.2/beta/')}catch(error){console.error(error.message);}", Page.loaded(web));
        // an http link stays in the same page
        Page.navigate(web, GameServer.BASE + "/next");
        assertEquals(GameServer.BASE + "/next", Page.loaded(web));
        // other schemes are swallowed
        assertTrue(Page.navigate(web, "mailto:a@b.c"));
        assertEquals(GameServer.BASE + "/next", Page.loaded(web));
        assertNull(Page.nextStarted());

        // back goes through the page's history first, then closes the page
        shadowOf(web).setCanGoBack(true);
        Page.back(web);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        Page.back(web);
        assertNull(page());

        // a link into the app (its package as scheme) is opened by Android and the page closes
        JXLSDKMgr.OpenWebView(GameServer.BASE + "/start");
        TestApp.idle();
        String appLink = TestApp.activity.getPackageName() + "://cb?mode=promotion";
        Page.navigate(page(), appLink);
        Intent started = Page.nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(appLink, started.getDataString());
        assertNull(page());
    }

    @Test
    public void closeButtonTapClosesPageWithoutEvent() throws Exception {
        JXLSDKMgr.OpenWebView(GameServer.BASE + "/news");
        TestApp.idle();
        ViewGroup box = TestApp.view(R.id.x_RelativeLayout);
        View close = box.getChildAt(box.getChildCount() - 1);
        assertEquals(View.VISIBLE, close.getVisibility());
        Page.tap(close);
        assertNull(page());
        assertFalse(TestApp.events.has("XLSDK_RECAPTCHA") || TestApp.events.has("XLSDK_TWITTER_SHARE_SUCC"));
    }

    @Test
    public void consentPageAsFragmentSavesFlags() throws Exception {
        JXLSDKMgr.OpenWebView("eucmp", "fragment");
        TestApp.idle();
        WebView web = page();
        assertEquals(CONSENT, Page.loaded(web));
        ViewGroup box = TestApp.view(R.id.x_RelativeLayout);
        View close = box.getChildAt(box.getChildCount() - 1);
        assertEquals(View.GONE, close.getVisibility());
        // the page fails to load: the close button shows so the person can leave
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", CONSENT);
        assertEquals(View.VISIBLE, close.getVisibility());

        Page.bridge(web, "getConsentFlags", "13");
        assertEquals("13", JXLSDKMgr.GetEUConsentMode());
        assertNull(page());
    }

    @Test
    public void consentPageAsActivityAndAsSubview() throws Exception {
        Activity game = TestApp.activity;
        JXLSDKMgr.OpenWebView("eucmp", "activity");
        ShadowActivity.IntentForResult started = Page.nextStartedForResult();
        assertEquals(6008, started.requestCode);
        assertEquals(XlWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(XlWebViewImp.EUITYPE.EU_CONSENT_MODE, started.intent.getSerializableExtra("ui_type"));
        assertTrue(started.intent.getBooleanExtra("transparent", false));

        // Android starts the activity; the page reads the saved flags and closes with jsapi://close
        JXLSDKMgr.SaveEUConsentMode("3");
        XlWebViewActivity webActivity = Robolectric.buildActivity(XlWebViewActivity.class, started.intent).setup().get();
        WebView web = webActivity.findViewById(R.id.x_WebView);
        assertEquals(CONSENT, Page.loaded(web));
        assertEquals("3", Page.bridge(web, "loadConsentFlags", null));
        Page.navigate(web, "jsapi://close");
        assertTrue(webActivity.isFinishing());

        // as a view over the game
        ViewGroup content = game.findViewById(android.R.id.content);
        int before = content.getChildCount();
        JXLSDKMgr.OpenWebView("eucmp", "subview");
        TestApp.idle();
        assertEquals(before + 1, content.getChildCount());
        web = content.getChildAt(before).findViewById(R.id.x_WebView);
        assertEquals(CONSENT, Page.loaded(web));
        Page.bridge(web, "getClose", "");
        assertEquals(before, content.getChildCount());
    }

    // ---- D2: outside apps

    @Test
    public void openBrowserViewStartsBrowserWithLinkOrRedirPage() throws Exception {
        JXLSDKMgr.OpenBrowserView("https://example.com/event?id=3");
        Intent view = Page.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/event?id=3", view.getDataString());

        // "page:sub" is a redir page of the XL backend with sub appended
        JXLSDKMgr.OpenBrowserView("payrule:&lang=ja");
        String url = Page.nextStarted().getDataString();
        assertTrue(url, url.startsWith(GameServer.BASE + "/api?appid=1001&method=mobile.redir"));
        assertTrue(url, url.contains("&target=payrule"));
        assertTrue(url, url.endsWith("&lang=ja"));
    }

    @Test
    public void openStoreCommentReviewsInAppOrOpensStorePage() throws Exception {
        String pkg = TestApp.activity.getPackageName();
        JXLSDKMgr.openStoreComment(false);
        // no Play Store app here: the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, Page.nextStarted().getDataString());

        ShadowLog.clear();
        JXLSDKMgr.openStoreComment(true);
        TestApp.idle();
        assertNull(Page.nextStarted());
        assertTrue(logged("ReviewManager", "review flow for " + pkg));
        assertTrue(logged("XLSDK", "openStoreComment onComplete"));
    }

    @Test
    public void openSocialAppUsesTheAppWhenInstalledElseTheBrowser() throws Exception {
        JXLSDKMgr.OpenSocialApp("com.twitter.android", "https://x.com/game");
        Intent browser = Page.nextStarted();
        assertEquals("https://x.com/game", browser.getDataString());
        assertNull(browser.getPackage());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        shadowOf(TestApp.activity.getPackageManager()).installPackage(app);
        JXLSDKMgr.OpenSocialApp("com.twitter.android", "https://x.com/game");
        Intent inApp = Page.nextStarted();
        assertEquals(Intent.ACTION_VIEW, inApp.getAction());
        assertEquals("https://x.com/game", inApp.getDataString());
        assertEquals("com.twitter.android", inApp.getPackage());
    }

    static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            if (item.msg.equals(msg)) return true;
        return false;
    }
}
