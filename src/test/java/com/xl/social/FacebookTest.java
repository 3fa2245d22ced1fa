package com.xl.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.facebook.AccessToken;
import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.xl.social.Social.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Facebook: sign-in and sign-out, game invites, link/picture/album shares (sign-in service stand-in). */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    @Test
    public void fbLoginAndLogout() throws Exception {
        TestApp.launch();
        JXLSDKMgr.FBLogout();
        TestApp.events.list.clear();
        assertFalse(JXLSDKMgr.IsFBLogined());

        JXLSDKMgr.FBLogin();
        TestApp.waitForEvent("FBLogined");
        assertTrue(JXLSDKMgr.IsFBLogined());
        // signed in already: reported at once
        JXLSDKMgr.FBLogin();
        assertEquals("[FBLogined, FBLogined]", events("FB"));

        JXLSDKMgr.FBLogout();
        assertFalse(JXLSDKMgr.IsFBLogined());
        assertEquals("[FBLogined, FBLogined, FBLogout]", events("FB"));
    }

    @Test
    public void sendFBInviteReportsTheRecipients() throws Exception {
        signedIn();
        JXLSDKMgr.SendFBInvite("Astral Lust", "Play with me");
        TestApp.waitForEvent("FBInviteData:");
        assertTrue(TestApp.events.find("FBInviteData:"), TestApp.events.find("FBInviteData:").matches("FBInviteData:(\\d{15}:){2}"));
    }

    /** A link share asked while signed out signs in first, then shares: only the share is reported. */
    @Test
    public void fbShareLinkSignsInFirst() throws Exception {
        TestApp.launch();
        JXLSDKMgr.FBLogout();
        TestApp.events.list.clear();
        JXLSDKMgr.FBShare(0, "", "https://127.0.0.1:18080/game", "astral", "Come and play");
        TestApp.waitForEvent("XLSDK_FB_SHARE_SUCC");
        assertTrue(JXLSDKMgr.IsFBLogined());
        String me = AccessToken.getCurrentAccessToken().getUserId();
        assertTrue(events("XLSDK_FB_SHARE_SUCC").startsWith("[XLSDK_FB_SHARE_SUCC:" + me + "_"));
        assertEquals("[]", events("FBLogined"));
    }

    /** type 1 shares a picture file (a missing one shows "File not found."); type 2 a picture picked from the album (other files: "File not supported."). */
    @Test
    public void fbSharePictureFromFileAndAlbum() throws Exception {
        signedIn();
        String me = AccessToken.getCurrentAccessToken().getUserId();
        File pic = new File(TestApp.activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        JXLSDKMgr.FBShare(1, pic.getPath(), "", "astral", "");
        TestApp.waitForEvent("XLSDK_FB_SHARE_SUCC:" + me + "_");

        JXLSDKMgr.FBShare(1, pic.getPath() + ".gone", "", "astral", "");
        TestApp.idle();
        assertEquals("File not found.", shownMessage());

        // the album: a gallery app is there to pick from
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        Intent pick = new Intent(Intent.ACTION_PICK).setType("*/*");
        shadowOf(TestApp.activity.getPackageManager()).addResolveInfoForIntent(pick, new android.content.pm.ResolveInfo());
        TestApp.events.list.clear();
        JXLSDKMgr.FBShare(2, "", "", "astral", "");
        pickFromAlbum(Uri.fromFile(pic));
        TestApp.waitForEvent("XLSDK_FB_SHARE_SUCC:" + me + "_");

        JXLSDKMgr.FBShare(2, "", "", "astral", "");
        pickFromAlbum(Uri.fromFile(new File(TestApp.activity.getFilesDir(), "notes.txt")));
        assertEquals("File not supported.", shownMessage());
    }

    static void signedIn() throws Exception {
        TestApp.launch();
        if (!JXLSDKMgr.IsFBLogined()) {
            JXLSDKMgr.FBLogin();
            TestApp.waitForEvent("FBLogined");
        }
        TestApp.events.list.clear();
    }

    /** The album picker the code started, and the person's pick handed back to the activity. */
    static void pickFromAlbum(Uri picked) {
        ShadowActivity.IntentForResult started = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        assertNotNull(started);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        TestApp.result(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    /** The message of the dialog showing, which the person then closes. */
    static String shownMessage() {
        String msg = TestApp.alertMessage();
        assertNotNull(msg);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return msg;
    }
}
