package com.xl.start;

import com.xl.TestApp;
import com.xl.UnityPlayerActivity;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.XLSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launchStartsPlayerAndSdk() throws Exception {
        UnityPlayerActivity activity = TestApp.launch();
        assertNotNull(activity.getUnityPlayerConnection().getFrameLayout().getParent());
        assertFalse(JXLSDKMgr.getSDKVersion().startsWith("JXLSDKMgr Init First"));
    }
}
