package com.xl.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
import com.privibex.tweedle.lib.authentication.Authentication2;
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
import static org.robolectric.Shadows.shadowOf;

/** B8: social sign-in on the startup screen → mobile.social_login → OnLoginCB. */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    /** The request is the sign-in's identity, and the game gets the account the server made for it. */
    static Map<String, String> assertSignedIn(String provider, String socialId) throws Exception {
        TestApp.waitForEvent("Login:");
        Map<String, String> r = Person.request("social_login");
        assertEquals(provider, r.get("provider"));
        assertEquals(socialId, r.get("fbid"));
        String id = TestApp.server.m_SocialIndex.get(provider + ":" + socialId);
        assertNotNull(id);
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
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), Person.request("social_login").get("accesstoken"));
    }

    @Test
    public void google() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.sign_in_button);
        // the Google sign-in screen isn't here: its result is the sign-in intent itself (StandInGoogleAccount)
        Intent signIn = Person.started("1").intent;
        Person.result(1, Activity.RESULT_OK, signIn);
        TestApp.waitForEvent("Login:");
        Map<String, String> r = Person.request("social_login");
        assertSignedIn("google", r.get("fbid"));
        assertEquals("2", r.get("apiversion"));
    }

    @Test
    public void twitterKit() throws Exception {
        TestApp.launch();
        XlAccountAPI.m_nTwitterLoginType = 1;
        Person.startupScreen();
        TestApp.click(R.id.twitterlogin);
        Intent twitter = Person.signInScreen(OAuthActivity.class);
        Map<String, String> r = assertSignedIn("twitter", twitter.getStringExtra("tk"));
        assertEquals(twitter.getStringExtra("ts"), r.get("accesstoken"));
        assertEquals("1", r.get("apiversion"));
    }

    @Test
    public void twitterOAuth2() throws Exception {
        TestApp.launch();
        Authentication2.Companion.setBaseUrl(GameServer.BASE);  // Twitter's token endpoint: the server stand-in
        XlAccountAPI.m_nTwitterLoginType = 0;
        Person.startupScreen();
        TestApp.click(R.id.twitterlogin);
        // Twitter's authorize page: the person allows; Twitter redirects to the app's callback with a code
        Uri authorize = Uri.parse(shadowOf(Person.webView()).getLastLoadedUrl());
        assertEquals("twitter.com", authorize.getHost());
        String callback = authorize.getQueryParameter("redirect_uri");
        Person.pageGoesTo(callback + "?state=" + authorize.getQueryParameter("state") + "&code=C42");
        Map<String, String> r = assertSignedIn("twitter", "at-C42");
        assertEquals("rt-C42", r.get("accesstoken"));
        assertEquals("2", r.get("apiversion"));
    }

    @Test
    public void twitterWebPage() throws Exception {
        TestApp.launch();
        XlAccountAPI.m_nTwitterLoginType = 2;
        Person.startupScreen();
        TestApp.click(R.id.twitterlogin);
        assertTrue(shadowOf(Person.webView()).getLastLoadedUrl().contains("target=login_twitter"));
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
        Intent line = Person.signInScreen(LineAuthenticationActivity.class);
        Map<String, String> r = assertSignedIn("line", line.getStringExtra("user_id"));
        assertEquals(line.getStringExtra("access_token"), r.get("accesstoken"));
    }

    @Test
    public void appleWebPage() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.applelogin);
        Person.pageSendsSocialLogin("{\"party\":\"apple\",\"party_id\":\"A001.apple\",\"token\":\"apple-jwt\",\"bundleid\":\"com.x\",\"returnurl\":\"https://r\"}");
        assertSignedIn("apple", "A001.apple");
        assertEquals("apple-jwt", Person.request("social_login").get("accesstoken"));
    }

    @Test
    public void playGames() throws Exception {
        TestApp.launch();
        JXLSDKMgr.PlayGamesLogin();
        TestApp.waitFor("Play Games sign-in", JXLSDKMgr::IsPlayGamesLogined);
    }

    @Test
    public void cancelledSignIns() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        int before = Person.count("social_login");
        // Google: the person backs out of the account chooser
        TestApp.click(R.id.sign_in_button);
        Person.result(Person.started("1").requestCode, Activity.RESULT_CANCELED, null);
        // Twitter Kit: the person backs out of Twitter's screen; the SDK says so
        XlAccountAPI.m_nTwitterLoginType = 1;
        Person.clearDialogs();
        TestApp.click(R.id.twitterlogin);
        Person.result(Person.started(OAuthActivity.class.getName()).requestCode, Activity.RESULT_CANCELED, null);
        assertEquals("Please install and login X(Twitter) app, then try again!", Person.message(Person.dialog()));
        Person.ok(Person.dialog());
        // Twitter OAuth2: a redirect whose state isn't this sign-in's is not taken
        Authentication2.Companion.setBaseUrl(GameServer.BASE);
        XlAccountAPI.m_nTwitterLoginType = 0;
        TestApp.click(R.id.twitterlogin);
        Person.pageGoesTo(com.xl.sdk.ibridge.TwitterAPI.m_kCallbackurl + "?state=forged&code=C9");
        Thread.sleep(300);
        TestApp.idle();
        assertFalse(Person.requests().stream().anyMatch(r -> r.contains("oauth2/token") && r.contains("C9")));
        assertEquals(before, Person.count("social_login"));
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
        assertFalse(XlAccountAPI.isLogging());
        assertNotNull(TestApp.activity.findViewById(R.id.x_fast_login));  // the startup screen stays
    }

    @Test
    public void serverRefusal() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        Person.clearDialogs();
        TestApp.click(R.id.applelogin);
        Person.pageSendsSocialLogin("{\"party\":\"apple\",\"party_id\":\"A002.apple\",\"token\":\"\"}");
        assertTrue(Person.message(Person.dialog()).contains(TestApp.activity.getString(R.string.x_rescode_err_11001)));
        assertEquals("", Person.request("social_login").get("accesstoken"));
        assertFalse(TestApp.events.has("Login:"));
        assertEquals(0, JXLSDKMgr.GetLoginStatus());
    }
}
