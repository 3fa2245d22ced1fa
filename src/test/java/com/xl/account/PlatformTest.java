/*
 * Checks that an XLSDK subclass handed to JXLSDKMgr.setInterface before launch is the one the SDK
 * answers with, and that destroying the activity reaches the Unity player and the SDK, as read
 * from Android log output.
 */
package com.xl.account;

import com.xl.TestApp;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.XLSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/** The platform the game sets with setInterface before the start; the end of the app (onDestroy). */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    @Test
    public void setInterfaceIsKeptAndDestroyReachesPlayerAndSdk() throws Exception {
        // The prefix added to the version shows which object answered getSDKVersion.
        XLSDK mine = new XLSDK() {
            @Override
            public String getSDKVersion() {
                return "game-" + super.getSDKVersion();
            }
        };
        JXLSDKMgr.setInterface(mine);
        TestApp.launch();
        assertEquals("game-" + XLSDK.SDK_VERSION, JXLSDKMgr.getSDKVersion());
        assertNotNull(XlAccountAPI.m_Inst);  // its Inits ran

        // The log is cleared so the messages found next come only from this shutdown.
        ShadowLog.clear();
        TestApp.controller.pause().stop().destroy();
        assertTrue(TestApp.androidLog("UnityPlayer").contains("destroy"));
        assertTrue(TestApp.androidLog("UnityPlayerActivity").contains("onUnityPlayerQuitted"));
        assertTrue(TestApp.androidLog("XLSDK").contains("onDestroy"));
    }
}
