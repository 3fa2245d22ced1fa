/*
 * Robolectric tests for the video player the SDK lays over the game and for its loading-progress
 * dialog, all started through static JXLSDKMgr calls. Nothing decodes video here, so each test
 * finds the VideoView the SDK added to the window and calls that view's listeners as the media
 * player would: first frame, prepared, completion and error. It then checks the XLSDK_PLAYVIDEO_*
 * events in TestApp.events.list and the views left in the tree. Each SDK call is followed by
 * TestApp.idle before any assertion, and the @After step stops any video a test left running, so
 * the next test starts with none.
 */
package com.xl.web;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Loading progress and video over the game (no decoding here: the player's callbacks are driven as the media player would). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Absolute path of the file written in start, rewritten before every test.
     */
    static String m_kVideo;

    @Before
    public void start() throws Exception {
        TestApp.launch();
        // a video file the game downloaded: a few bytes are enough, nothing decodes it here
        File f = new File(TestApp.activity.getFilesDir(), "intro.mp4");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        }
        // Playback calls get this absolute path; the missing-file case uses a relative name
        // instead.
        m_kVideo = f.getAbsolutePath();
    }

    @After
    public void stopLeftVideo() {
        // Stops a video a failed or unfinished test left playing, so no player view carries over.
        JXLSDKMgr.StopVideo();
        TestApp.idle();
    }

    static VideoView player() {
        // The first VideoView under the game window's decor view; the tests read null as no video
        // showing.
        return TestApp.find(TestApp.activity.getWindow().getDecorView(), VideoView.class);
    }

    static void firstFrame(VideoView v) {
        // VideoView has no getter for its info listener, so the field is read by reflection; the
        // listener gets a null player, so the SDK's handler must not rely on it.
        MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(v, "mOnInfoListener");
        // Rendering start is what the SDK treats as the video having begun: the START event is
        // checked only after this call.
        info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Test
    public void playVideoReportsStartProgressAndFinish() throws Exception {
        // skip mode 0, no loop, no subtitle, anim mode 1 (patch progress bar)
        JXLSDKMgr.PlayVideo(m_kVideo, 0, false, "", 1);
        TestApp.idle();
        VideoView v = player();
        // The path is handed to the VideoView unchanged as its URI string.
        assertEquals(m_kVideo, shadowOf(v).getVideoURIString());
        assertTrue(v.isPlaying());
        firstFrame(v);
        // The START event carries an empty payload after the colon.
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_START:"));

        // The player's parent is the SDK's layer, which also holds the progress bar and its
        // percentage text used in anim mode 1.
        ViewGroup layer = (ViewGroup) v.getParent();
        JXLSDKMgr.SetPatchProgress(40);
        // A value above 100 is not applied: after 40 then 120 the bar still shows 40 and the text
        // "40%".
        JXLSDKMgr.SetPatchProgress(120);
        TestApp.idle();
        assertEquals(40, TestApp.find(layer, ProgressBar.class).getProgress());
        assertNotNull(TestApp.findAll(layer, TextView.class).stream().filter(t -> t.getText().toString().equals("40%")).findFirst().orElse(null));

        // Completion sends FINISH, detaches the whole layer from the window and leaves no
        // VideoView.
        shadowOf(v).getOnCompletionListener().onCompletion(null);
        TestApp.idle();
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_FINISH:"));
        assertNull(layer.getParent());
        assertNull(player());
    }

    @Test
    public void placedVideoEndsBySkipButtonOrStopVideo() throws Exception {
        // skip mode 2: the skip button at the top right; 320x180 at (10,20)
        JXLSDKMgr.PlayVideo(m_kVideo, 2, false, 10, 20, 320, 180, "", 0);
        TestApp.idle();
        VideoView v = player();
        RelativeLayout layer = (RelativeLayout) v.getParent();
        // The layer is placed at the given x and y and sized to the given width and height.
        assertEquals(10f, layer.getX(), 0);
        assertEquals(20f, layer.getY(), 0);
        assertEquals(320, layer.getLayoutParams().width);
        assertEquals(180, layer.getLayoutParams().height);
        ImageButton skip = TestApp.find(layer, ImageButton.class);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // performClick returns true only when a click listener is set; that click ends the video
        // like completion does.
        assertTrue(skip.performClick());
        TestApp.idle();
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_FINISH:"));
        assertNull(player());

        TestApp.events.list.clear();
        // Width and height of -1 still give a player; only StopVideo is tested on it.
        JXLSDKMgr.PlayVideo(m_kVideo, 2, false, 0, 0, -1, -1, "", 0);
        TestApp.idle();
        assertNotNull(player());
        // StopVideo also reports FINISH and removes the player.
        JXLSDKMgr.StopVideo();
        TestApp.idle();
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_FINISH:"));
        assertNull(player());
    }

    @Test
    public void skipModesLoopAndMissingFile() throws Exception {
        // no such file: finished at once, nothing shown
        JXLSDKMgr.PlayVideo("movie/none.mp4", 1, false, "", 0);
        TestApp.idle();
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_FINISH:"));
        assertNull(player());

        // mode 3: a tap shows the skip button; looping is set on the prepared player
        TestApp.events.list.clear();
        JXLSDKMgr.PlayVideo(m_kVideo, 3, true, "", 0);
        TestApp.idle();
        VideoView v = player();
        ImageButton skip = TestApp.find((View) v.getParent(), ImageButton.class);
        // In mode 3 the skip button starts hidden, and a tap on the video reveals it.
        assertEquals(View.GONE, skip.getVisibility());
        TestApp.tap(v);
        assertEquals(View.VISIBLE, skip.getVisibility());
        // A real MediaPlayer is handed to onPrepared so the looping flag the SDK sets on it can be
        // read back.
        MediaPlayer mp = new MediaPlayer();
        shadowOf(v).getOnPreparedListener().onPrepared(mp);
        assertTrue(mp.isLooping());
        // a second video while one plays is ignored
        JXLSDKMgr.PlayVideo(m_kVideo, 1, false, "", 0);
        TestApp.idle();
        assertEquals(1, TestApp.findAll(TestApp.activity.getWindow().getDecorView(), VideoView.class).size());
        // an error ends the video like its end
        shadowOf(v).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        TestApp.idle();
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_FINISH:"));

        // mode 1: a tap anywhere on the video ends it
        TestApp.events.list.clear();
        JXLSDKMgr.PlayVideo(m_kVideo, 1, false, "", 0);
        TestApp.idle();
        // In mode 1 a tap on the video itself ends playback.
        TestApp.tap(player());
        assertTrue(TestApp.events.list.contains("XLSDK_PLAYVIDEO_FINISH:"));
        assertNull(player());
    }

    // ---- loading progress

    @Test
    public void loadingProgressShowsUpdatesAndHides() throws Exception {
        JXLSDKMgr.ShowLoadingProgress("Downloading");
        TestApp.idle();
        // The loading progress is shown as a Dialog, so the latest dialog is taken and its text
        // view is found by the message it shows.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        TextView text = null;
        for (TextView t : TestApp.findAll(root, TextView.class))
            if (t.getText().toString().equals("Downloading")) text = t;
        assertNotNull(text);

        JXLSDKMgr.SetLoadingProgressMsg("50%");
        JXLSDKMgr.SetLoadingProgressMsgColor("#FF0000");
        JXLSDKMgr.SetLoadingProgressBarColor("#00FF00");
        TestApp.idle();
        assertEquals("50%", text.getText().toString());
        // "#FF0000" has no alpha digits, so it parses to fully opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, text.getCurrentTextColor());
        ProgressBar bar = TestApp.find(root, ProgressBar.class);
        // The bar colour is applied as a MULTIPLY colour filter on the current frame of the bar's
        // indeterminate drawable.
        assertEquals(new PorterDuffColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY), bar.getIndeterminateDrawable().getCurrent().getColorFilter());

        JXLSDKMgr.HideLoadingProgress();
        TestApp.idle();
        // Hiding dismisses the same dialog object, which is then no longer showing.
        assertFalse(dialog.isShowing());
    }
}
