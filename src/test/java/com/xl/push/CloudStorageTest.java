/*
 * Drives JXLSDKMgr's cloud storage calls and checks the callback each sends, read as text
 * "StorageCloud:cmd:ok:data:size". Command 1 is upload, 2 download and 3 delete. For command 0, a
 * URL download, the second field is the caller's tag in place of a success flag. Uploaded files
 * land under users/<account id>/, so the storage tests log in first.
 */
package com.xl.push;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** Cloud storage: Storage_* → onStorageCloudCB(cmd, ok, bytes, size); Storage_DownloadUrl and HttpsDownload read a URL. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageTest {
    @Before
    public void setUp() throws Exception {
        TestApp.launch();
    }

    /** The next storage event ("StorageCloud:cmd:ok:data:size"). */
    static String storageEvent() throws Exception {
        // Waits for the callback, reads it, then clears the whole event list, so the next call
        // waits for a new event and does not see this one again.
        TestApp.waitForEvent("StorageCloud:");
        String e = TestApp.events.find("StorageCloud:");
        TestApp.events.list.clear();
        return e;
    }

    @Test
    public void uploadDownloadAndDeleteTheAccountsFile() throws Exception {
        String aid = TestApp.login();
        // The star is 3 UTF-8 bytes, so save.length is 8 + 3 = 11. The upload message gives 11 /
        // 1024 ≈ 0.01 KB, and the upload event's size field is 0.
        byte[] save = "save v1 \u2605".getBytes(StandardCharsets.UTF_8);
        JXLSDKMgr.Storage_UploadData(save, save.length, "save.dat");
        String up = storageEvent();
        assertTrue(up, up.startsWith("StorageCloud:1:1:Upload success: "));
        assertTrue(up, up.endsWith("users/" + aid + "/save.dat size: 0.01 KB:0"));

        JXLSDKMgr.Storage_DownloadData("save.dat");
        assertEquals("StorageCloud:2:1:save v1 \u2605:" + save.length, storageEvent());
        // "dir:file" reads users/<dir>/<file>
        JXLSDKMgr.Storage_DownloadData(aid + ":save.dat");
        // A plain file name and "aid:save.dat" reach the same object and return the same 11 bytes.
        assertEquals("StorageCloud:2:1:save v1 \u2605:" + save.length, storageEvent());

        JXLSDKMgr.Storage_Delete("save.dat");
        assertEquals("StorageCloud:3:1:Delete success: save.dat:0", storageEvent());
        JXLSDKMgr.Storage_DownloadData("save.dat");
        // Once deleted, a download fails with ok = 0, the storage library's message and size 0.
        assertEquals("StorageCloud:2:0:Download failed: Object does not exist at location.:0", storageEvent());
    }

    @Test
    public void storageCallsTheCodeRefuses() throws Exception {
        TestApp.login();
        // An empty file name is refused before any upload.
        JXLSDKMgr.Storage_UploadData(new byte[]{1}, 1, "");
        assertEquals("StorageCloud:1:0:fileName null:0", storageEvent());
        JXLSDKMgr.Storage_Delete("never-uploaded.dat");
        assertTrue(storageEvent().startsWith("StorageCloud:3:0:Delete failed: "));
        // a file over 1 MiB can't be downloaded
        byte[] big = new byte[1024 * 1024 + 1];
        // The file is 1,048,577 bytes. The upload succeeds, so the 1 MiB limit applies only to
        // downloads.
        JXLSDKMgr.Storage_UploadData(big, big.length, "big.dat");
        assertTrue(storageEvent().startsWith("StorageCloud:1:1:"));
        JXLSDKMgr.Storage_DownloadData("big.dat");
        assertTrue(storageEvent().startsWith("StorageCloud:2:0:Download failed: "));

        // logged out: no account folder
        JXLSDKMgr.OnLogout(1);
        JXLSDKMgr.Storage_DownloadData("save.dat");
        // After logout there is no account, so no storage reference can be built.
        assertEquals("StorageCloud:2:0:storageRef null:0", storageEvent());
    }

    @Test
    public void urlDownloadsHandBytesBack() throws Exception {
        String url = GameServer.BASE + "/cdn/banner.txt?v=3";
        JXLSDKMgr.Storage_DownloadUrl(url, 42);
        String e = storageEvent();
        // The data lies between the "0:42:" prefix and the last colon. Using lastIndexOf keeps any
        // colons in the URL inside the body.
        String body = e.substring("StorageCloud:0:42:".length(), e.lastIndexOf(':'));
        assertTrue(e, body.contains("/cdn/banner.txt") && body.contains("v=3"));
        // The size field counts the UTF-8 bytes of the body, not its characters.
        assertEquals(body.getBytes(StandardCharsets.UTF_8).length, Integer.parseInt(e.substring(e.lastIndexOf(':') + 1)));

        // HttpsDownload returns the same bytes directly, without a callback.
        assertEquals(body, new String(JXLSDKMgr.HttpsDownload(url), StandardCharsets.UTF_8));

        // nothing listens there: no bytes
        assertEquals(0, JXLSDKMgr.HttpsDownload("http://127.0.0.1:1/x").length);
        JXLSDKMgr.Storage_DownloadUrl("http://127.0.0.1:1/x", 43);
        // A failed URL download still sends the callback with the caller's tag 43, empty data and
        // size 0.
        assertEquals("StorageCloud:0:43::0", storageEvent());
    }
}
