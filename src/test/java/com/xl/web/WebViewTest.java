/*
 * Robolectric tests for the SDK's in-app web page, opened through JXLSDKMgr as a fragment, a
 * separate XlWebViewActivity or a view over the game, and for the calls that hand links to outside
 * apps. Each test opens a page, finds its WebView by R.id.x_WebView, and drives it like the page
 * or the person would: TestApp.bridge calls a method of the page's bridge, TestApp.navigate offers
 * a link to the page's link handling and reports whether it was taken over, and Page.loaded gives
 * the last URL the view was told to load. Results are checked as events in TestApp.events.list, as
 * saved consent flags, as started intents, or as the page being gone. Every test starts from a
 * freshly launched game with an empty queue of started activities, and a page a test leaves open
 * is closed afterwards.
 */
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

/** The in-app web page as fragment, activity and sub-view, its xlgame bridge and jsapi:// links; outside apps. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * The page loaded for the "eucmp" target, whichever way it is shown.
     */
    static final String CONSENT = "file:///android_asset/consent_dialog.html";

    static WebView page() {
        // Looked up in the game activity, so null means the page has closed there; the activity
        // variant is looked up in its own activity instead.
        return TestApp.activity.findViewById(R.id.x_WebView);
    }

    @Before
    public void start() throws Exception {
        TestApp.launch();
        shadowOf(TestApp.activity).clearNextStartedActivities();
    }

    @After
    public void closeLeftPage() {
        // Closes a page a test left open, so the next test starts with none.
        TestApp.closePage();
    }

    @Test
    public void openWebViewShowsPageAndBridgeReportsToGame() throws Exception {
        // GameServer.BASE is the base address of the XL backend in this setup; the page is opened
        // from a full URL.
        String url = GameServer.BASE + "/notice?id=7";
        JXLSDKMgr.OpenWebView(url);
        TestApp.idle();
        assertEquals("XlWebViewFragment", JXLSDKMgr.getNowFragmentTAG());
        WebView web = page();
        assertEquals(url, Page.loaded(web));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        // The SDK adds "CPU Android" to the page's user agent.
        assertTrue(web.getSettings().getUserAgentString().contains("CPU Android"));

        // the page hands its result to the game through xlgame and the page closes
        TestApp.bridge(web, "getRecaptchaData", "{\"token\":\"r1\"}");
        assertTrue(TestApp.events.list.contains("XLSDK_RECAPTCHA:{\"token\":\"r1\"}"));
        assertNull(page());

        // a page that another screen pops off the stack opens again
        JXLSDKMgr.OpenWebView(url);
        TestApp.idle();
        // The fragment is removed from the back stack without going through the SDK; the next
        // OpenWebView must still show a page and load the URL.
        TestApp.activity.getFragmentManager().popBackStackImmediate();
        JXLSDKMgr.OpenWebView(url);
        TestApp.idle();
        assertEquals(url, Page.loaded(page()));
    }

    @Test
    public void openWebViewWithLinkOpensRedirPageAndClosesOnJsapiClose() throws Exception {
        // A target name plus extra text gives a redirect URL on the backend: for "notice" and
        // "&page=2" it starts with BASE/api?appid=1001&method=mobile.redir, contains
        // &target=notice and ends with &page=2.
        JXLSDKMgr.OpenWebView("notice", "&page=2");
        TestApp.idle();
        WebView web = page();
        String url = Page.loaded(web);
        assertTrue(url, url.startsWith(GameServer.BASE + "/api?appid=1001&method=mobile.redir"));
        assertTrue(url, url.contains("&target=notice"));
        assertTrue(url, url.endsWith("&page=2"));

        assertTrue(TestApp.navigate(web, "jsapi://close"));
        assertNull(page());
    }

    @Test
    public void pageLinksAreHandledByTheirKind() throws Exception {
        JXLSDKMgr.OpenWebView(GameServer.BASE + "/start");
        TestApp.idle();
        WebView web = page();

        // jsapi://abc/<fn>/<args> calls the page's function with the joined arguments
        TestApp.navigate(web, "jsapi://abc/showVersion/1.2/beta");
        // Worked example: after the function name each remaining path part is followed by "/", so
        // 1.2 and beta become '1.2/beta/'; the call is wrapped in try/catch so a script error goes
        // to console.error.
        assertEquals("javascript:try{showVersion('1.2/beta/')}catch(error){console.error(error.message);}", Page.loaded(web));
        // an http link stays in the same page
        TestApp.navigate(web, GameServer.BASE + "/next");
        assertEquals(GameServer.BASE + "/next", Page.loaded(web));
        // other schemes are swallowed
        assertTrue(TestApp.navigate(web, "mailto:a@b.c"));
        assertEquals(GameServer.BASE + "/next", Page.loaded(web));
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
        // an http link that holds the word jsapi is a page too
        TestApp.navigate(web, GameServer.BASE + "/guide/jsapi.html");
        assertEquals(GameServer.BASE + "/guide/jsapi.html", Page.loaded(web));
        // a page of another host in the same view: the bridge takes none of its calls
        TestApp.navigate(web, "https://example.org/");
        // After the view moves to another host, getClose no longer closes the page, unlike the
        // same call on the consent subview further down.
        TestApp.bridge(web, "getClose", "");
        assertSame(web, page());

        // back goes through the page's history first, then closes the page
        shadowOf(web).setCanGoBack(true);
        // With history the page goes back once and stays open; without it, back closes the page.
        Page.back(web);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        Page.back(web);
        assertNull(page());

        // a link into the app (its package as scheme) is opened by Android and the page closes
        JXLSDKMgr.OpenWebView(GameServer.BASE + "/start");
        TestApp.idle();
        // A link whose scheme is the app's package name is sent to Android as ACTION_VIEW with the
        // same data, and the page closes.
        String appLink = TestApp.activity.getPackageName() + "://cb?mode=promotion";
        TestApp.navigate(page(), appLink);
        Intent started = shadowOf(TestApp.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(appLink, started.getDataString());
        assertNull(page());
    }

    @Test
    public void closeButtonTapClosesPageWithoutEvent() throws Exception {
        JXLSDKMgr.OpenWebView(GameServer.BASE + "/news");
        TestApp.idle();
        // An ordinary page shows the close button from the start.
        View close = TestApp.closeButton();
        assertEquals(View.VISIBLE, close.getVisibility());
        TestApp.tap(close);
        assertNull(page());
        // Closing by the button reports neither a recaptcha result nor a share result.
        assertFalse(TestApp.events.has("XLSDK_RECAPTCHA") || TestApp.events.has("XLSDK_TWITTER_SHARE_SUCC"));
    }

    @Test
    public void consentPageAsFragmentSavesFlags() throws Exception {
        JXLSDKMgr.OpenWebView("eucmp", "fragment");
        TestApp.idle();
        WebView web = page();
        assertEquals(CONSENT, Page.loaded(web));
        View close = TestApp.closeButton();
        // The consent page starts with its close button hidden.
        assertEquals(View.GONE, close.getVisibility());
        // the page fails to load: the close button shows so the person can leave
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", CONSENT);
        assertEquals(View.VISIBLE, close.getVisibility());

        // The flags string is stored as given and read back by GetEUConsentMode; the page then
        // closes.
        TestApp.bridge(web, "getConsentFlags", "13");
        assertEquals("13", JXLSDKMgr.GetEUConsentMode());
        assertNull(page());
    }

    @Test
    public void consentPageAsActivityAndAsSubview() throws Exception {
        Activity game = TestApp.activity;
        JXLSDKMgr.OpenWebView("eucmp", "activity");
        ShadowActivity.IntentForResult started = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        // The activity variant is started for result under 6008, with the UI type and a
        // transparent flag in the intent's extras.
        assertEquals(6008, started.requestCode);
        assertEquals(XlWebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(XlWebViewImp.EUITYPE.EU_CONSENT_MODE, started.intent.getSerializableExtra("ui_type"));
        assertTrue(started.intent.getBooleanExtra("transparent", false));

        // Android starts the activity; the page reads the saved flags and closes with jsapi://close
        JXLSDKMgr.SaveEUConsentMode("3");
        XlWebViewActivity webActivity = Robolectric.buildActivity(XlWebViewActivity.class, started.intent).setup().get();
        WebView web = webActivity.findViewById(R.id.x_WebView);
        assertEquals(CONSENT, Page.loaded(web));
        // Here the bridge call returns a value to the page: the flags saved just before, "3".
        assertEquals("3", TestApp.bridge(web, "loadConsentFlags", null));
        TestApp.navigate(web, "jsapi://close");
        assertTrue(webActivity.isFinishing());

        // as a view over the game
        ViewGroup content = game.findViewById(android.R.id.content);
        // The subview is appended to the game's content view, so it is found at the index equal to
        // the old child count.
        int before = content.getChildCount();
        JXLSDKMgr.OpenWebView("eucmp", "subview");
        TestApp.idle();
        assertEquals(before + 1, content.getChildCount());
        web = content.getChildAt(before).findViewById(R.id.x_WebView);
        assertEquals(CONSENT, Page.loaded(web));
        TestApp.bridge(web, "getClose", "");
        // getClose removes that child again, bringing the count back to where it was.
        assertEquals(before, content.getChildCount());
    }

    // ---- outside apps

    @Test
    public void openBrowserViewStartsBrowserWithLinkOrRedirPage() throws Exception {
        JXLSDKMgr.OpenBrowserView("https://example.com/event?id=3");
        Intent view = shadowOf(TestApp.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // A full URL goes to the browser unchanged as ACTION_VIEW data.
        assertEquals("https://example.com/event?id=3", view.getDataString());

        // "page:sub" is a redir page of the XL backend with sub appended
        JXLSDKMgr.OpenBrowserView("payrule:&lang=ja");
        String url = shadowOf(TestApp.activity).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith(GameServer.BASE + "/api?appid=1001&method=mobile.redir"));
        assertTrue(url, url.contains("&target=payrule"));
        assertTrue(url, url.endsWith("&lang=ja"));
    }

    @Test
    public void openStoreCommentReviewsInAppOrOpensStorePage() throws Exception {
        String pkg = TestApp.activity.getPackageName();
        JXLSDKMgr.openStoreComment(false);
        // no Play Store app here: the store's web page
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, shadowOf(TestApp.activity).getNextStartedActivity().getDataString());

        // Clearing the log first means the checks below see only lines written by this call.
        ShadowLog.clear();
        JXLSDKMgr.openStoreComment(true);
        TestApp.idle();
        // In-app review starts no activity; only the log lines show the review flow ran and
        // completed.
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
        assertTrue(TestApp.androidLog("ReviewManager").contains("review flow for " + pkg));
        assertTrue(TestApp.androidLog("XLSDK").contains("openStoreComment onComplete"));
    }

    @Test
    public void openSocialAppUsesTheAppWhenInstalledElseTheBrowser() throws Exception {
        JXLSDKMgr.OpenSocialApp("com.twitter.android", "https://x.com/game");
        Intent browser = shadowOf(TestApp.activity).getNextStartedActivity();
        assertEquals("https://x.com/game", browser.getDataString());
        // When the app is not installed, the link opens with no target package, so any browser can
        // take it.
        assertNull(browser.getPackage());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.twitter.android";
        // Once a package of that name is installed, the same call aims the intent at it.
        shadowOf(TestApp.activity.getPackageManager()).installPackage(app);
        JXLSDKMgr.OpenSocialApp("com.twitter.android", "https://x.com/game");
        Intent inApp = shadowOf(TestApp.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, inApp.getAction());
        assertEquals("https://x.com/game", inApp.getDataString());
        assertEquals("com.twitter.android", inApp.getPackage());
    }
}
