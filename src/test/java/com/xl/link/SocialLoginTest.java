/*
 * Signs a logged-out player in through each social provider on the startup screen and checks what
 * reaches the game and the server. Each test launches the app and uses Person.startupScreen to
 * reach the startup screen with the terms accepted. It then taps one provider's button and plays
 * through that provider's screen, page or redirect, and assertSignedIn checks the social_login
 * request and the account the server indexed for it. XlAccountAPI.m_nTwitterLoginType, set before
 * the tap, picks the Twitter flow: 0 Twitter's OAuth2 page in the SDK's web view, 1 OAuthActivity,
 * 2 the XL web page. The last tests cover cancelled sign-ins and a refused request, where the
 * login status must stay 0.
 */
package com.xl.link;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.privibex.tweedle.lib.authentication.Authentication2;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.Tweedle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import xlserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Social sign-in on the startup screen → mobile.social_login → OnLoginCB (Play Games: social/PlayGamesTest). */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /** The request is the sign-in's identity, and the game gets the account the server made for it. */
    static Map<String, String> assertSignedIn(String provider, String socialId) throws Exception {
        // Waits for the login first, so the social_login request has been sent before it is read.
        TestApp.waitForEvent("Login:");
        Map<String, String> r = Person.request("social_login");
        assertEquals(provider, r.get("provider"));
        // Whatever the provider, the social id travels in the request's fbid field.
        assertEquals(socialId, r.get("fbid"));
        // The server indexes accounts by provider:socialid, for example twitter:T77 in
        // twitterWebPage; a missing entry means the server made no account for this identity.
        String id = TestApp.server.m_SocialIndex.get(provider + ":" + socialId);
        assertNotNull(id);
        // The event is the indexed account's id followed by JSON, which shows the game got that
        // same account.
        assertTrue(TestApp.events.find("Login:").startsWith("Login:" + id + ":{"));
        assertEquals(2, JXLSDKMgr.GetLoginStatus());
        return r;
    }

    @Test
    public void facebook() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.fblogin);
        assertSignedIn("facebook", AccessToken.getCurrentAccessToken().getUserId());
        // The Facebook token string goes out as accesstoken next to the user id.
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), Person.request("social_login").get("accesstoken"));
    }

    @Test
    public void google() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.sign_in_button);
        // the Google sign-in screen isn't here: its result is the sign-in intent itself (StandInGoogleAccount)
        assertEquals(1, TestApp.googleScreen(true).requestCode);
        // Google's id is only known from the request, so the test waits, reads the request and
        // passes its fbid back to assertSignedIn as the expected id.
        TestApp.waitForEvent("Login:");
        Map<String, String> r = Person.request("social_login");
        assertSignedIn("google", r.get("fbid"));
        // Google sign-ins are sent with apiversion 2.
        assertEquals("2", r.get("apiversion"));
    }

    @Test
    public void twitterKit() throws Exception {
        TestApp.launch();
        // Set before the tap, because the type in force when the button is clicked decides which
        // Twitter flow starts.
        XlAccountAPI.m_nTwitterLoginType = 1;
        Person.startupScreen();
        TestApp.click(R.id.twitterlogin);
        Intent twitter = TestApp.runScreen(OAuthActivity.class);
        // tk is the Twitter id and ts goes out as accesstoken; this flow sends apiversion 1.
        Map<String, String> r = assertSignedIn("twitter", twitter.getStringExtra("tk"));
        assertEquals(twitter.getStringExtra("ts"), r.get("accesstoken"));
        assertEquals("1", r.get("apiversion"));
    }

    /**
     * Twitter OAuth2 (Tweedle): Twitter's authorize page in the SDK's web view; the callback with this flow's
     * state has the code exchanged at the token URL, with the flow's PKCE challenge as verifier; the tokens sign in.
     */
    @Test
    public void twitterOAuth2() throws Exception {
        TestApp.launch();
        Authentication2.Companion.setBaseUrl(GameServer.BASE);  // Twitter's token endpoint: the server stand-in
        XlAccountAPI.m_nTwitterLoginType = 0;
        Person.startupScreen();
        TestApp.click(R.id.twitterlogin);
        // Twitter's authorize page: the person allows; Twitter redirects to the app's callback with a code
        Uri authorize = Uri.parse(TestApp.pageUrl());
        assertEquals("twitter.com", authorize.getHost());
        assertEquals("/i/oauth2/authorize", authorize.getPath());
        assertEquals("xlsdk-local-twitter-client", authorize.getQueryParameter("client_id"));
        // With the plain method the PKCE verifier equals the challenge, which is why the token
        // request's code_verifier is compared with code_challenge below.
        assertEquals("plain", authorize.getQueryParameter("code_challenge_method"));
        String callback = authorize.getQueryParameter("redirect_uri");
        assertEquals("http://127.0.0.1:18080/twitter/callback", callback);
        Tweedle.Companion.auth2(TestApp.activity, 0);  // a second sign-in while this page is open keeps its state
        // Lets the second auth2 call finish before the callback loads, so the page's original
        // state is checked after it.
        TestApp.idle();
        // Loading the redirect with the page's own state and code C42 is what Twitter does once
        // the person allows.
        TestApp.navigate(TestApp.webView(), callback + "?state=" + authorize.getQueryParameter("state") + "&code=C42");
        // The exchange of code C42 yields at-C42, used as the Twitter id, and rt-C42, which goes
        // out as accesstoken with apiversion 2.
        Map<String, String> r = assertSignedIn("twitter", "at-C42");
        assertEquals("rt-C42", r.get("accesstoken"));
        assertEquals("2", r.get("apiversion"));
        // The token call is recorded as a request starting with its method and path;
        // TestApp.fields decodes its parameters.
        Map<String, String> token = TestApp.fields(TestApp.request("POST /2/oauth2/token "));
        assertEquals("C42", token.get("code"));
        assertEquals("authorization_code", token.get("grant_type"));
        assertEquals("xlsdk-local-twitter-client", token.get("client_id"));
        assertEquals(callback, token.get("redirect_uri"));
        assertEquals(authorize.getQueryParameter("code_challenge"), token.get("code_verifier"));

        // the next sign-in has its own state and verifier; a code the token URL refuses (used) signs nobody in
        int before = Person.count("social_login");
        // A second sign-in from the startup screen; clearing the events makes the later no-Login
        // check look only at this attempt.
        Person.startupScreen();
        TestApp.events.list.clear();
        TestApp.click(R.id.twitterlogin);
        Uri again = Uri.parse(TestApp.pageUrl());
        // Each sign-in gets a new state and challenge, so a redirect meant for the earlier flow
        // can't match this one.
        assertNotEquals(authorize.getQueryParameter("state"), again.getQueryParameter("state"));
        assertNotEquals(authorize.getQueryParameter("code_challenge"), again.getQueryParameter("code_challenge"));
        // Sending code C42 a second time makes the token URL refuse it, so this exchange fails.
        TestApp.navigate(TestApp.webView(), callback + "?state=" + again.getQueryParameter("state") + "&code=C42");
        // Waits until a second token POST is on record, which shows the exchange was attempted.
        TestApp.waitFor("second code exchange", () -> TestApp.requests().stream().filter(q -> q.startsWith("POST /2/oauth2/token ")).count() == 2);
        // The sleep and idle give the failed response time to reach the SDK before the test checks
        // that no social_login, no login event and no status other than 0 followed.
        Thread.sleep(300);
        TestApp.idle();
        assertEquals(before, Person.count("social_login"));
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
    }

    @Test
    public void twitterWebPage() throws Exception {
        TestApp.launch();
        XlAccountAPI.m_nTwitterLoginType = 2;
        Person.startupScreen();
        TestApp.click(R.id.twitterlogin);
        // Type 2 opens the XL page with target=login_twitter rather than Twitter's own page.
        assertTrue(TestApp.pageUrl().contains("target=login_twitter"));
        // The page's JSON supplies party_id T77 as the Twitter id and token as accesstoken; this
        // flow sends apiversion 1.
        Person.pageSendsSocialLogin("{\"party\":\"twitter\",\"party_id\":\"T77\",\"token\":\"tw-token\"}");
        Map<String, String> r = assertSignedIn("twitter", "T77");
        assertEquals("tw-token", r.get("accesstoken"));
        assertEquals("1", r.get("apiversion"));
    }

    @Test
    public void line() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.linelogin);
        Intent line = TestApp.runScreen(LineAuthenticationActivity.class);
        // user_id is the LINE id and access_token goes out as accesstoken.
        Map<String, String> r = assertSignedIn("line", line.getStringExtra("user_id"));
        assertEquals(line.getStringExtra("access_token"), r.get("accesstoken"));
    }

    @Test
    public void appleWebPage() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.applelogin);
        // party_id A001.apple becomes the Apple id and token goes out as accesstoken.
        Person.pageSendsSocialLogin("{\"party\":\"apple\",\"party_id\":\"A001.apple\",\"token\":\"apple-jwt\",\"bundleid\":\"com.x\",\"returnurl\":\"https://r\"}");
        assertSignedIn("apple", "A001.apple");
        assertEquals("apple-jwt", Person.request("social_login").get("accesstoken"));
    }

    @Test
    public void cancelledSignIns() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        // Counted once at the start, because none of the three cancelled flows below may add a
        // social_login request.
        int before = Person.count("social_login");
        // Google: the person backs out of the account chooser
        TestApp.click(R.id.sign_in_button);
        // googleScreen(false) backs out of Google's chooser; the request code is still 1, and no
        // login follows.
        assertEquals(1, TestApp.googleScreen(false).requestCode);
        // Twitter Kit: the person backs out of Twitter's screen; the SDK says so
        XlAccountAPI.m_nTwitterLoginType = 1;
        // Cleared so that waitForAlert below sees only the alert raised by the cancel.
        Person.clearDialogs();
        TestApp.click(R.id.twitterlogin);
        // The tap must have started OAuthActivity for a result; the test answers it with
        // RESULT_CANCELED and no data.
        ShadowActivity.IntentForResult twitter = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        assertEquals(OAuthActivity.class.getName(), twitter.intent.getComponent().getClassName());
        TestApp.result(twitter.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Please install and login X(Twitter) app, then try again!", TestApp.waitForAlert());
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        // Twitter OAuth2: a redirect whose state isn't this sign-in's is not taken
        Authentication2.Companion.setBaseUrl(GameServer.BASE);
        XlAccountAPI.m_nTwitterLoginType = 0;
        TestApp.click(R.id.twitterlogin);
        // A redirect with state forged, which this sign-in never issued, carrying code C9.
        TestApp.navigate(TestApp.webView(), com.xl.sdk.ibridge.TwitterAPI.m_kCallbackurl + "?state=forged&code=C9");
        // The web view is closed as soon as the state doesn't match.
        assertNull(XlWebViewFragment.getInstance());
        Thread.sleep(300);
        TestApp.idle();
        // Code C9 must never reach the token URL.
        assertFalse(TestApp.requests().stream().anyMatch(r -> r.contains("oauth2/token") && r.contains("C9")));
        assertEquals(before, Person.count("social_login"));
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        // isLogging false means no sign-in is still pending, which the reopened page below
        // confirms.
        assertFalse(XlAccountAPI.isLogging());
        assertNotNull(TestApp.activity.findViewById(R.id.x_fast_login));  // the startup screen stays
        TestApp.click(R.id.twitterlogin);  // and Twitter's page opens again
        assertEquals("twitter.com", Uri.parse(TestApp.pageUrl()).getHost());
        // Closes Twitter's page so it isn't left open.
        TestApp.closePage();
    }

    @Test
    public void serverRefusal() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        Person.clearDialogs();
        TestApp.click(R.id.applelogin);
        // The request goes out even with an empty token, and the server refuses it with the
        // x_rescode_err_11001 message.
        Person.pageSendsSocialLogin("{\"party\":\"apple\",\"party_id\":\"A002.apple\",\"token\":\"\"}");
        assertTrue(TestApp.waitForAlert().contains(TestApp.activity.getString(R.string.x_rescode_err_11001)));
        // The sent request holds the empty token as accesstoken.
        assertEquals("", Person.request("social_login").get("accesstoken"));
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
    }
}
