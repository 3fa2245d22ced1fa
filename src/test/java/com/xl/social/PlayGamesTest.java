package com.xl.social;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Play Games, one of the social sign-ins too (xlgoogle_pgs_enable = 1; Play Games stand-in). */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

    /** A player not signed in at start (the start asks Play Games) signs in; the game polls the state. */
    @Test
    public void playGamesLogin() throws Exception {
        TestApp.launch();
        assertFalse(JXLSDKMgr.IsPlayGamesLogined());
        JXLSDKMgr.PlayGamesLogin();
        TestApp.waitFor("signed in", JXLSDKMgr::IsPlayGamesLogined);
    }
}
