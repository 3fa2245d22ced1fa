package com.xl.push;

import com.xl.TestApp;
import com.xl.UnityPlayerActivity;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.RuntimeEnvironment;

/** The started app (TestApp), as one process: services Android starts later run in its application. */
class PushApp {
    static UnityPlayerActivity launch() throws Exception {
        UnityPlayerActivity activity = TestApp.launch();
        RuntimeEnvironment.application = activity.getApplication();
        return activity;
    }

    /** A logged-in account (guest create, or the saved one logging in again); returns its id. */
    static String login() throws Exception {
        TestApp.events.list.clear();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        return JXLSDKMgr.GetUserID();
    }
}
