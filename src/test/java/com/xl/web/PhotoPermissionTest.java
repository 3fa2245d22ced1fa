/*
 * Robolectric tests for the SDK's picture saving, album picking and permission requests, each
 * started through a static JXLSDKMgr call on a freshly launched game activity. After each call the
 * test acts as the person, pressing a button on the dialog the SDK shows through answer, and then
 * as Android, handing a permission result back to the activity through systemAnswers. It then
 * checks the strings the SDK reported in TestApp.events.list and what Robolectric's shadows
 * recorded: inserts, started activities and dialog buttons. The steps must come in that order,
 * because each answer is checked against the request or dialog the previous step left open.
 */
package com.xl.web;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Saving a picture, picking one from the album, and the permission requests with their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPermissionTest {
    /**
     * Short names for the single-entry result arrays that systemAnswers hands to
     * onRequestPermissionsResult.
     */
    static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    @Before
    public void start() throws Exception {
        TestApp.launch();
        // Empties Robolectric's queue of started activities, so later getNextStartedActivity calls
        // see only intents caused by the test's own SDK calls.
        shadowOf(TestApp.activity).clearNextStartedActivities();
    }

    /** The dialog on screen: its text, then a person's tap on one of its buttons. */
    static String answer(int button) {
        // The message is read before the button is pressed, so the caller gets the text of the
        // dialog that was answered; a null here means the SDK skipped the dialog the test expected
        // at this step.
        String msg = TestApp.alertMessage();
        assertNotNull("no dialog showing", msg);
        TestApp.pressAlert(button);
        return msg;
    }

    /** Android asked the person for permission; the answer comes back to the game's activity. */
    static void systemAnswers(int requestCode, String permission, int result) {
        // Checks that the last request carried the expected code and exactly one permission, then
        // delivers the result as Android would; a request for two permissions, or with another
        // code, fails the assertions before any result is sent.
        ShadowActivity.PermissionsRequest asked = shadowOf(TestApp.activity).getLastRequestedPermission();
        assertEquals(requestCode, asked.requestCode);
        assertArrayEquals(new String[]{permission}, asked.requestedPermissions);
        TestApp.activity.onRequestPermissionsResult(requestCode, asked.requestedPermissions, new int[]{result});
        // Runs the SDK's pending reaction to the result, such as a follow-up dialog or a reported
        // event, before the caller asserts on it.
        TestApp.idle();
    }

    String text(int id) {
        return TestApp.activity.getString(id);
    }

    @Test
    public void savePictureAsksStoragePermissionThenSavesToPictures() throws Exception {
        // Starts with the four opening bytes of the PNG signature; the test expects the saved row
        // to carry image/png and a .png name.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        ContentResolver resolver = TestApp.activity.getContentResolver();
        ShadowContentResolver shadowResolver = shadowOf(resolver);
        // the picture's row is the first of Robolectric's media store in this test; its bytes are kept here
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Whatever the SDK writes through the content resolver to that row ends up in saved, which
        // is compared byte for byte with the input further down.
        shadowResolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), saved);

        // The second argument is the number of bytes to save, here the whole array of 7.
        JXLSDKMgr.savePictureToAlbum(png, png.length);
        assertEquals(text(R.string.x_permission_storage_request), answer(DialogInterface.BUTTON_POSITIVE));
        // Storage is asked with request code 1003 and the single permission READ_MEDIA_IMAGES; a
        // GRANTED answer lets the save go ahead.
        systemAnswers(1003, Manifest.permission.READ_MEDIA_IMAGES, GRANTED);

        // The event list is the failure message, so a failed run shows what the SDK did report;
        // ":1" marks a successful save.
        assertTrue(TestApp.events.list.toString(), TestApp.events.list.contains("XLSDK_PHOTO_SAVE_STATE:1"));
        // The first insert made through this resolver in the test must be the picture's row in the
        // shared images collection.
        ShadowContentResolver.InsertStatement insert = shadowResolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("image/png", insert.getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(Environment.DIRECTORY_PICTURES + "/", insert.getContentValues().getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // The display name must be IMG_, one or more digits, then .png.
        assertTrue(insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches("IMG_\\d+\\.png"));
        assertArrayEquals(png, saved.toByteArray());

        // denied for good: the settings dialog; Cancel ends with "0"
        TestApp.events.list.clear();
        // The same call again must again show the storage request dialog before Android is asked.
        JXLSDKMgr.savePictureToAlbum(png, png.length);
        answer(DialogInterface.BUTTON_POSITIVE);
        // No rationale flag is set for this permission, so a denial here counts as final; compare
        // the startup test, where the flag makes a denial count only once.
        systemAnswers(1003, Manifest.permission.READ_MEDIA_IMAGES, DENIED);
        // Cancel on the settings dialog ends the save with ":0" instead of opening settings.
        assertEquals(text(R.string.x_permission_storage_notice2), answer(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(TestApp.events.list.contains("XLSDK_PHOTO_SAVE_STATE:0"));
    }

    /**
     * Picking goes through an activity for result: the SDK starts ACTION_PICK, the test returns a
     * content URI, and the SDK reports a path as an XLSDK_PHOTO_GET_PATH event.
     */
    @Test
    public void albumPickCopiesThePictureAndReportsItsPath() throws Exception {
        // a gallery app that answers ACTION_PICK
        Intent pick = new Intent(Intent.ACTION_PICK).setType("*/*");
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Pick";
        shadowOf(TestApp.activity.getPackageManager()).addResolveInfoForIntent(pick, gallery);

        // GetQueryData with 2 starts the pick and returns "" at once; the chosen path arrives
        // later only as an event.
        assertEquals("", JXLSDKMgr.GetQueryData(2, ""));
        ShadowActivity.IntentForResult started = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        // 6017 is the request code under which the pick result must come back.
        assertEquals(6017, started.requestCode);
        assertEquals(Intent.ACTION_PICK, started.intent.getAction());
        assertArrayEquals(new String[]{"image/*"}, started.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // the person picks a picture
        byte[] picture = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://com.example.gallery/media/holiday.png");
        // Robolectric's MimeTypeMap knows no extensions until mapped, so each type the SDK must
        // recognise from a file name is registered first.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("png", "image/png");
        shadowOf(TestApp.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        TestApp.result(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // A picked picture is copied into the app's external Pictures folder as photo_cache.png,
        // and the event carries that copy's absolute path.
        File copy = new File(TestApp.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_cache.png");
        assertTrue(TestApp.events.list.toString(), TestApp.events.list.contains("XLSDK_PHOTO_GET_PATH:" + copy.getAbsolutePath()));
        assertArrayEquals(picture, Files.readAllBytes(copy.toPath()));

        // a video is given by its path; another type gives ""; a cancelled pick gives nothing
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
        TestApp.events.list.clear();
        // Three results in a row: a video reports the URI's own path, "/media/clip.mp4", with no
        // copy; a text file reports an empty path; a cancelled pick reports nothing.
        TestApp.result(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/media/clip.mp4")));
        TestApp.result(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gallery/media/notes.txt")));
        TestApp.result(started.intent, Activity.RESULT_CANCELED, null);
        List<String> paths = new ArrayList<>();
        for (String e : TestApp.events.list)
            if (e.startsWith("XLSDK_PHOTO")) paths.add(e);
        // Exactly two photo events, in that order, prove the cancel added none.
        assertEquals("[XLSDK_PHOTO_GET_PATH:/media/clip.mp4, XLSDK_PHOTO_GET_PATH:]", paths.toString());
    }

    @Test
    public void permissionStartupAsksEachListedPermission() throws Exception {
        // Startup asks each permission in the SDK's list; in this setup the notifications
        // permission comes first, with request code 1000.
        JXLSDKMgr.PermissionStartup();
        assertEquals(text(R.string.x_permission_notifications_request), answer(DialogInterface.BUTTON_POSITIVE));
        // refused once: the reason, with no way out but to be asked again
        shadowOf(TestApp.activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS, true);
        systemAnswers(1000, Manifest.permission.POST_NOTIFICATIONS, DENIED);
        // The reason dialog hides its negative button, leaving only the way back to the request.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(text(R.string.x_permission_notifications_notice1), answer(DialogInterface.BUTTON_POSITIVE));
        systemAnswers(1000, Manifest.permission.POST_NOTIFICATIONS, GRANTED);
        // ":1" is reported only after the second request is granted.
        assertTrue(TestApp.events.list.toString(), TestApp.events.list.contains("XLSDK_PERMISSION_STARTUP:1"));
    }

    @Test
    public void permissionRequestReportsTheAnswer() throws Exception {
        // A single permission is asked with request code 1001, and the result is reported as
        // XLSDK_PERMISSION_REQUEST:<permission>:<1 or 0>.
        JXLSDKMgr.PermissionRequest(Manifest.permission.CAMERA);
        assertEquals(text(R.string.x_permission_camera_request), answer(DialogInterface.BUTTON_POSITIVE));
        systemAnswers(1001, Manifest.permission.CAMERA, GRANTED);
        assertTrue(TestApp.events.list.contains("XLSDK_PERMISSION_REQUEST:android.permission.CAMERA:1"));

        // refused for good: Settings opens the app's settings page and the answer is "0"
        JXLSDKMgr.PermissionRequest(Manifest.permission.RECORD_AUDIO);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Without the rationale flag this denial is final, so the settings dialog for the
        // microphone follows.
        systemAnswers(1001, Manifest.permission.RECORD_AUDIO, DENIED);
        assertEquals(text(R.string.x_permission_microphone_notice2), answer(DialogInterface.BUTTON_POSITIVE));
        // The positive button on that dialog opens this app's details page in system settings,
        // addressed as package:<name>.
        Intent settings = shadowOf(TestApp.activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + TestApp.activity.getPackageName(), settings.getDataString());
        // The result stays ":0" even though settings were opened.
        assertTrue(TestApp.events.list.contains("XLSDK_PERMISSION_REQUEST:android.permission.RECORD_AUDIO:0"));
    }
}
