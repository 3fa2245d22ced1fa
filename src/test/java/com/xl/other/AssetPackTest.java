/*
 * Exercises the SDK's asset pack calls: paths of install-time and on-demand packs, downloads with
 * their status, size and progress values, copying the install-time pack to a folder, and the empty
 * or -1 answers for missing packs and unknown info types. Each test calls JXLSDKMgr, waits for an
 * XLSDK_ASSETPACK_ event in TestApp.events and compares files on disk with the app's assets. The
 * asset, file and waitForEvent helpers do the reading and waiting.
 */
package com.xl.other;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.xl.TestApp.events;
import static org.junit.Assert.*;

/** Install-time packs come from the app's assets folder "assetpack", on-demand packs through the asset delivery stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackTest {
    static final String INSTALLTIME = "aab_installtime_assetpack";

    /**
     * Reads an app asset as UTF-8 text; try-with-resources closes the stream.
     */
    static String asset(String path) throws Exception {
        try (InputStream in = TestApp.activity.getAssets().open(path)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Reads a file on disk as UTF-8 text, for comparison with asset.
     */
    static String file(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Needs an event equal to the whole string, not one that starts with it, so
     * waitForEvent("XLSDK_ASSETPACK_COMPLETED:") waits for a completion with an empty name.
     */
    static void waitForEvent(String exact) throws InterruptedException {
        TestApp.waitFor(exact, () -> events.list.contains(exact));
    }

    @Test
    public void installTimePathIsPreparedOnFirstAskThenFoundThenRemoved() throws Exception {
        TestApp.launch();
        // Removing first leaves the pack unprepared, whatever an earlier run left behind.
        JXLSDKMgr.RemoveAssetPack(INSTALLTIME);
        // The first ask returns an empty path and starts preparing the pack; the PREPARED event
        // marks when it is done.
        assertEquals("", JXLSDKMgr.GetAssetPackPath(INSTALLTIME));
        waitForEvent("XLSDK_ASSETPACK_PREPARED:" + INSTALLTIME);

        String path = JXLSDKMgr.GetAssetPackPath(INSTALLTIME);
        // The path ends with a separator, so file names are appended to it directly.
        assertTrue(path, path.endsWith(File.separator));
        assertEquals(asset("assetpack/pack.txt"), file(path + "pack.txt"));

        JXLSDKMgr.RemoveAssetPack(INSTALLTIME);
        // Removal deletes the prepared folder.
        assertFalse(new File(path).exists());
    }

    @Test
    public void downloadNamedInstallTimePackCompletesWithProgress() throws Exception {
        TestApp.launch();
        JXLSDKMgr.RemoveAssetPack(INSTALLTIME);
        // The name:folder form asks for one folder of the install-time pack; the completed event
        // repeats the same string.
        JXLSDKMgr.DownloadAssetPack(INSTALLTIME + ":assetpack");
        waitForEvent("XLSDK_ASSETPACK_COMPLETED:" + INSTALLTIME + ":assetpack");

        String path = JXLSDKMgr.GetAssetPackPath(INSTALLTIME + ":assetpack");
        String text = asset("assetpack/pack.txt");
        // The folder keeps its own name under the returned path.
        assertEquals(text, file(path + "assetpack/pack.txt"));
        // Info 0 is the status, 4 after a completed download; info 1 must equal the UTF-8 byte
        // length of pack.txt; info 2 reads 100 once done.
        assertEquals("4", JXLSDKMgr.GetAssetPackDownloadInfo(0));
        assertEquals(String.valueOf(text.getBytes(StandardCharsets.UTF_8).length), JXLSDKMgr.GetAssetPackDownloadInfo(1));
        assertEquals("100", JXLSDKMgr.GetAssetPackDownloadInfo(2));
    }

    @Test
    public void onDemandPackDownloadsThenIsFoundThenRemoved() throws Exception {
        TestApp.launch();
        JXLSDKMgr.RemoveAssetPack("ondemand_pack");
        assertEquals("", JXLSDKMgr.GetAssetPackPath("ondemand_pack"));

        JXLSDKMgr.DownloadAssetPack("ondemand_pack");
        waitForEvent("XLSDK_ASSETPACK_COMPLETED:ondemand_pack");
        String path = JXLSDKMgr.GetAssetPackPath("ondemand_pack");
        // The on-demand pack's files come from its own assets folder, ondemand_pack.
        assertEquals(asset("ondemand_pack/pack.txt"), file(path + "/pack.txt"));
        assertEquals("4", JXLSDKMgr.GetAssetPackDownloadInfo(0));
        assertEquals("100", JXLSDKMgr.GetAssetPackDownloadInfo(2));

        JXLSDKMgr.RemoveAssetPack("ondemand_pack");
        // After removal the pack has no path again.
        assertEquals("", JXLSDKMgr.GetAssetPackPath("ondemand_pack"));
    }

    @Test
    public void copyInstallTimePackToGivenFolder() throws Exception {
        TestApp.launch();
        File dest = new File(TestApp.activity.getFilesDir(), "sdcard_copy");
        // Copies the install-time pack into a folder under the app's files dir; the completion
        // event uses the name CopyInstallTime.
        JXLSDKMgr.CopyInstallTimePackToSDCard(dest.getAbsolutePath());
        waitForEvent("XLSDK_ASSETPACK_COMPLETED:CopyInstallTime");
        assertEquals(asset("assetpack/pack.txt"), file(dest + "/pack.txt"));
        assertEquals("4", JXLSDKMgr.GetAssetPackDownloadInfo(0));
    }

    @Test
    public void missingPacksFailWithEmptyValue() throws Exception {
        TestApp.launch();
        // on-demand pack the app doesn't hold: failed download, status 5, no path
        JXLSDKMgr.DownloadAssetPack("no_such_pack");
        waitForEvent("XLSDK_ASSETPACK_COMPLETED:");
        // Status 5 marks the failed download, and no path exists for the pack.
        assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
        assertEquals("", JXLSDKMgr.GetAssetPackPath("no_such_pack"));

        // named install-time pack that isn't in the assets
        events.list.clear();
        JXLSDKMgr.RemoveAssetPack(INSTALLTIME);
        JXLSDKMgr.DownloadAssetPack(INSTALLTIME + ":no_such_pack");
        // The events were cleared just before, so this waits for the second failure rather than
        // finding the first.
        waitForEvent("XLSDK_ASSETPACK_COMPLETED:");
        assertEquals("5", JXLSDKMgr.GetAssetPackDownloadInfo(0));
        assertEquals("", JXLSDKMgr.GetAssetPackPath(INSTALLTIME + ":no_such_pack"));
        // Asking for the path of the missing named pack also ends with a PREPARED event, with an
        // empty name.
        waitForEvent("XLSDK_ASSETPACK_PREPARED:");

        // an info type other than 0-2
        assertEquals("-1", JXLSDKMgr.GetAssetPackDownloadInfo(3));
    }
}
