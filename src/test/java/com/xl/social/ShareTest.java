/*
 * Drives the SDK's share calls through JXLSDKMgr under Robolectric and checks what reaches the
 * platform: the SDK web view page that a tweet opens in, the permission request and album pick
 * that come before a picture tweet, LINE links or LINE's store page, and the system chooser. Each
 * test launches the app, makes one SDK call, then reads Robolectric's record of started activities
 * or the SDK's web view, and hands results back with TestApp.result. Each getNextStartedActivity
 * call removes the intent it returns from that record. Reported shares are checked with
 * Social.events filtered to the XLSDK_ prefix.
 */
package com.xl.social;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.xl.TestApp;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static com.xl.social.Social.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Twitter and LINE shares (Twitter's OAuth2 sign-in: link/SocialLoginTest), and the social share chooser. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** xlweb_twitter_login = 0: the tweet page in the SDK's web view; closing it reports the share. */
    @Test
    public void twitterShareOpensTheTweetPage() throws Exception {
        TestApp.launch();
        JXLSDKMgr.TwitterShare(0, "Hello", "https://127.0.0.1:18080/game", "");
        TestApp.idle();
        // The share is shown in the SDK's own fragment, so its static instance exists once the
        // queued work has run.
        assertNotNull(XlWebViewFragment.getInstance());
        String url = TestApp.pageUrl();
        // Text and link are joined by a newline (%0A), and the colons and slashes of the link are
        // percent-encoded; only the prefix up to the space after the link is fixed.
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text=Hello%0Ahttps%3A%2F%2F127.0.0.1%3A18080%2Fgame "));
        TestApp.tap(TestApp.closeButton());
        // Closing the page also removes the fragment instance, and it is this close that reports
        // the share; the whole XLSDK_ list is compared, so no other XLSDK_ event may appear.
        assertNull(XlWebViewFragment.getInstance());
        assertEquals("[XLSDK_TWITTER_SHARE_SUCC:]", events("XLSDK_"));
    }

    /**
     * Sharing from the album (type 1) needs the picture permission: without it only the request is made;
     * with it the album opens and the picked picture's tweet page follows.
     */
    @Test
    public void twitterAlbumShareNeedsThePicturePermission() throws Exception {
        TestApp.launch();
        // With both media permissions denied, the SDK must ask for them before it can open the
        // album.
        shadowOf(TestApp.activity.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        JXLSDKMgr.TwitterShare(1, "Hello", "https://127.0.0.1:18080/game", "");
        TestApp.idle();
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(TestApp.activity).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as an activity started for result, so it is
        // the next one taken.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(TestApp.activity).getNextStartedActivityForResult().intent.getAction());
        // Null here shows that the album picker was not started next to the request.
        assertNull(shadowOf(TestApp.activity).getNextStartedActivityForResult());

        shadowOf(TestApp.activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(TestApp.activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("*/*"), new ResolveInfo());
        JXLSDKMgr.TwitterShare(1, "Hello", "https://127.0.0.1:18080/game", "");
        // The pick intent is read right after the second call, with no idle step in between.
        ShadowActivity.IntentForResult pick = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // pick.png is never written here; the SDK gets only the returned file URI.
        TestApp.result(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(TestApp.activity.getFilesDir(), "pick.png"))));
        String url = TestApp.pageUrl();
        // Unlike the text-only tweet, a further %0A follows the link, so the picture adds one more
        // newline-separated part to the text.
        assertTrue(url, url.startsWith("https://twitter.com/intent/tweet?text=Hello%0Ahttps%3A%2F%2F127.0.0.1%3A18080%2Fgame%0A "));
        TestApp.tap(TestApp.closeButton());
        assertEquals("[XLSDK_TWITTER_SHARE_SUCC:]", events("XLSDK_"));
    }

    /** LineShare: 0 a text, 1 a picture file, 2 the chat list, in the LINE app; without it, its store page. */
    @Test
    public void lineShareOpensLine() throws Exception {
        TestApp.launch();
        File pic = new File(TestApp.activity.getFilesDir(), "line.png");
        // An empty file is enough here: the type 1 share only needs the path to exist, as the
        // .gone case at the end shows.
        new FileOutputStream(pic).close();
        JXLSDKMgr.LineShare(0, "Come & play", "");
        assertEquals("https://play.google.com/store/apps/details?id=jp.naver.line.android", shadowOf(TestApp.activity).getNextStartedActivity().getData().toString());

        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        // A PackageInfo with that package name is all the SDK needs to treat LINE as installed.
        shadowOf(TestApp.activity.getPackageManager()).installPackage(line);
        JXLSDKMgr.LineShare(0, "Come & play", "");
        // The text is form-encoded: spaces become + and & becomes %26.
        assertEquals("line://msg/text/Come+%26+play", shadowOf(TestApp.activity).getNextStartedActivity().getData().toString());
        JXLSDKMgr.LineShare(1, "", pic.getPath());
        assertEquals("line://msg/image/" + pic.getPath(), shadowOf(TestApp.activity).getNextStartedActivity().getData().toString());
        JXLSDKMgr.LineShare(2, "", "");
        assertEquals("line://nv/chat", shadowOf(TestApp.activity).getNextStartedActivity().getData().toString());

        // a picture that isn't there: a message, LINE is not opened
        JXLSDKMgr.LineShare(1, "", pic.getPath() + ".gone");
        TestApp.idle();
        assertEquals("File not found.", TestApp.alertMessage());
        // Earlier intents were already taken by the getNext calls above, so null proves that the
        // missing file started no LINE link.
        assertNull(shadowOf(TestApp.activity).getNextStartedActivity());
    }

    /** SocialShare: the system chooser with the text and the picture (through the app's file provider); its return reports the share. */
    @Test
    public void socialShareOpensTheChooser() throws Exception {
        TestApp.launch();
        File pic = new File(TestApp.activity.getFilesDir(), "share.jpg");
        // The file is placed under getFilesDir so that the app's file provider can map it to a
        // files/ content URI.
        new FileOutputStream(pic).close();
        JXLSDKMgr.SocialShare("Astral Lust", "Come and play", pic.getPath());
        // The chooser is started for result, and it is that result which later reports the share.
        ShadowActivity.IntentForResult chooser = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The actual send intent travels inside the chooser as its EXTRA_INTENT.
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Title and text become one EXTRA_TEXT, joined by a newline.
        assertEquals("Astral Lust\nCome and play", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The raw file path is not exposed: the provider URI names only the files root and the
        // file name.
        assertEquals("content://com.vallanor.astrallust.erolabs.xlprovider/files/share.jpg", stream.toString());
        // RESULT_OK with no data is enough to emit the success event.
        TestApp.result(chooser.intent, Activity.RESULT_OK, null);
        assertEquals("[XLSDK_SOCIAL_SHARE_SUCC:]", events("XLSDK_"));

        // no picture: the text alone
        JXLSDKMgr.SocialShare("Astral Lust", "Come and play", "");
        // The text-only share also goes through a chooser started for result, so its wrapped
        // intent is read the same way.
        send = shadowOf(TestApp.activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertFalse(send.hasExtra(Intent.EXTRA_STREAM));
    }
}
