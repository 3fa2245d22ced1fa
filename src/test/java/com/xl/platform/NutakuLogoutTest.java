package com.xl.platform;

import com.nutaku.sdk.NutakuCurrentUser;
import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** Nutaku logout: it ends the Nutaku session and closes the app (a class of its own: the activity finishes). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformResources.class)
public class NutakuLogoutTest {
    @Test
    public void logoutEndsSessionAndExits() throws Exception {
        Platform.launch("nutaku_enable");
        NutakuTest.loginThroughPage();
        assertNotEquals(0, NutakuCurrentUser.getUserId());

        JXLSDKMgr.OnLogout(0);
        TestApp.idle();
        assertTrue(TestApp.activity.isFinishing());
        assertEquals(0, NutakuCurrentUser.getUserId());
        assertEquals("", NutakuCurrentUser.getNUGT());
    }
}
