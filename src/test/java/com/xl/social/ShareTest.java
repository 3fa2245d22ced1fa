package com.xl.social;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.Switch;

import com.privibex.tweedle.lib.authentication.Authentication2;
import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import xlserver.GameServer;

import static com.xl.social.Social.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** F4 Twitter (shares, OAuth2) and LINE shares, F5 the social share chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** xlweb_twitter_login = 0: the tweet page in the SDK's web view; closing it reports the share. */
    @Test
    public void twitterShareOpensTheTweetPage() throws Exception {
        launch();
        JXLSDKMgr.TwitterShare(0, "Hello", "https://127.0.0.1:18080/game", "");
        TestApp.idle();
        assertNotNull(XlWebViewFragment.getInstance());
        String url = shadowOf((WebView) TestApp.view(R.id.x_WebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text=Hello%0Ahttps://127.0.0.1:18080/game "));
        tap(closeButton());
        assertNull(XlWebViewFragment.getInstance());
        assertEquals("[XLSDK_TWITTER_SHARE_SUCC:]", events("XLSDK_"));
    }

    /**
     * Sharing from the album (type 1) needs the picture permission: without it only the request is made;
     * with it the album opens and the picked picture's tweet page follows.
     */
    @Test
    public void twitterAlbumShareNeedsThePicturePermission() throws Exception {
        launch();
        shadowOf(TestApp.activity.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        JXLSDKMgr.TwitterShare(1, "Hello", "https://127.0.0.1:18080/game", "");
        TestApp.idle();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(TestApp.activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStartedForResult().intent.getAction());
        assertNull(nextStartedForResult());

        shadowOf(TestApp.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(TestApp.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("*/*"), new ResolveInfo());
        JXLSDKMgr.TwitterShare(1, "Hello", "https://127.0.0.1:18080/game", "");
        ShadowActivity.IntentForResult pick = nextStartedForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        returnResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(TestApp.activity.getFilesDir(), "pick.png"))));
        String url = shadowOf((WebView) TestApp.view(R.id.x_WebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text=Hello\nhttps://127.0.0.1:18080/game%0A "));
        tap(closeButton());
        assertEquals("[XLSDK_TWITTER_SHARE_SUCC:]", events("XLSDK_"));
    }

    /**
     * Twitter OAuth2 (Tweedle) from the login screen: a callback with another flow's state is dropped;
     * the right one exchanges the code, with the flow's PKCE challenge as verifier, at the token URL.
     */
    @Test
    public void twitterOAuth2ExchangesTheCodeOfItsOwnFlow() throws Exception {
        launch();
        Authentication2.Companion.setBaseUrl(GameServer.BASE);
        XlAccountAPI.m_nTwitterLoginType = 0;
        startupScreen();
        TestApp.click(R.id.twitterlogin);
        Uri authorize = Uri.parse(shadowOf((WebView) TestApp.view(R.id.x_WebView)).getLastLoadedUrl());
        assertEquals("/i/oauth2/authorize", authorize.getPath());
        assertEquals("xlsdk-local-twitter-client", authorize.getQueryParameter("client_id"));
        String callback = authorize.getQueryParameter("redirect_uri");
        assertEquals("http://127.0.0.1:18080/twitter/callback", callback);

        pageGoesTo(callback + "?state=other" + authorize.getQueryParameter("state") + "&code=C1");
        assertNull(XlWebViewFragment.getInstance());
        Thread.sleep(300);
        TestApp.idle();
        assertNull(tokenRequest());
        assertEquals("[]", events("Login:"));

        TestApp.click(R.id.twitterlogin);
        authorize = Uri.parse(shadowOf((WebView) TestApp.view(R.id.x_WebView)).getLastLoadedUrl());
        pageGoesTo(callback + "?state=" + authorize.getQueryParameter("state") + "&code=C2");
        TestApp.waitForEvent("Login:");
        Uri token = Uri.parse("?" + tokenRequest());
        assertEquals("C2", token.getQueryParameter("code"));
        assertEquals("authorization_code", token.getQueryParameter("grant_type"));
        assertEquals("xlsdk-local-twitter-client", token.getQueryParameter("client_id"));
        assertEquals(callback, token.getQueryParameter("redirect_uri"));
        assertEquals(authorize.getQueryParameter("code_challenge"), token.getQueryParameter("code_verifier"));
        assertEquals("plain", authorize.getQueryParameter("code_challenge_method"));
    }

    /** The body of the token request the server got, or null. */
    static String tokenRequest() {
        for (String r : TestApp.server.m_Requests)
            if (r.startsWith("POST /2/oauth2/token "))
                return r.substring("POST /2/oauth2/token ".length());
        return null;
    }

    /** The game opens the login UI of a logged-out player; the person agrees to the terms. */
    static void startupScreen() throws Exception {
        JXLSDKMgr.OnLogout(1);
        TestApp.idle();
        JXLSDKMgr.OnLogin();
        TestApp.waitFor("startup screen", () -> TestApp.activity.findViewById(R.id.x_fast_login) != null);
        if (!((Switch) TestApp.view(R.id.x_startup_switch)).isChecked())
            tap(TestApp.view(R.id.x_startup_switch));
        TestApp.events.list.clear();
    }

    /** The page moves on to url (a redirect), which the SDK's web view client sees first. */
    @SuppressWarnings("deprecation")
    static void pageGoesTo(String url) {
        WebView w = TestApp.view(R.id.x_WebView);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        TestApp.idle();
    }

    /** LineShare: 0 a text, 1 a picture file, 2 the chat list, in the LINE app; without it, its store page. */
    @Test
    public void lineShareOpensLine() throws Exception {
        launch();
        File pic = new File(TestApp.activity.getFilesDir(), "line.png");
        new FileOutputStream(pic).close();
        JXLSDKMgr.LineShare(0, "Come & play", "");
        assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android", nextStarted().getData().toString());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(TestApp.activity.getPackageManager()).installPackage(line);
        JXLSDKMgr.LineShare(0, "Come & play", "");
        assertEquals("line://msg/text/Come+%26+play", nextStarted().getData().toString());
        JXLSDKMgr.LineShare(1, "", pic.getPath());
        assertEquals("line://msg/image/" + pic.getPath(), nextStarted().getData().toString());
        JXLSDKMgr.LineShare(2, "", "");
        assertEquals("line://nv/chat", nextStarted().getData().toString());

        // a picture that isn't there: a message, LINE is not opened
        JXLSDKMgr.LineShare(1, "", pic.getPath() + ".gone");
        TestApp.idle();
        assertEquals("File not found.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(nextStarted());
    }

    /** SocialShare: the system chooser with the text and the picture (through the app's file provider); its return reports the share. */
    @Test
    public void socialShareOpensTheChooser() throws Exception {
        launch();
        File pic = new File(TestApp.activity.getFilesDir(), "share.jpg");
        new FileOutputStream(pic).close();
        JXLSDKMgr.SocialShare("Astral Lust", "Come and play", pic.getPath());
        ShadowActivity.IntentForResult chooser = nextStartedForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Astral Lust\nCome and play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.vallanor.astrallust.erolabs.xlprovider/files/share.jpg", stream.toString());
        returnResult(chooser, Activity.RESULT_OK, null);
        assertEquals("[XLSDK_SOCIAL_SHARE_SUCC:]", events("XLSDK_"));

        // no picture: the text alone
        JXLSDKMgr.SocialShare("Astral Lust", "Come and play", "");
        send = nextStartedForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }

    static View closeButton() {
        View close = find(TestApp.view(R.id.x_RelativeLayout), ImageButton.class);
        assertNotNull(close);
        return close;
    }

    /** A finger on a view that reacts to touches: down, then up at the same place. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle();
    }
}
