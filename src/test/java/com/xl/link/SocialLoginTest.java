package com.xl.link;

import android.app.Activity;
import android.content.Intent;

import android.net.Uri;

import com.facebook.AccessToken;
import com.privibex.tweedle.lib.authentication.Authentication2;
import com.twitter.sdk.android.core.identity.OAuthActivity;
import com.linecorp.linesdk.auth.LineAuthenticationActivity;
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

    @org.junit.Before
    public void log() { org.robolectric.shadows.ShadowLog.stream = System.out; }

    @Test
    public void facebook() throws Exception {
        TestApp.launch();
        Person.startupScreen();
        TestApp.click(R.id.fblogin);
        TestApp.waitForEvent("Login:");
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
        Person.signInScreen(OAuthActivity.class);
        TestApp.waitForEvent("Login:");
        Map<String, String> r = Person.request("social_login");
        assertSignedIn("twitter", r.get("fbid"));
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
        Person.signInScreen(LineAuthenticationActivity.class);
        TestApp.waitForEvent("Login:");
        Map<String, String> r = Person.request("social_login");
        assertTrue(r.get("fbid").startsWith("U"));
        assertSignedIn("line", r.get("fbid"));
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
}
