package com.xl.link;

import android.widget.Switch;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import static org.junit.Assert.assertNotNull;

/** What a person and the game do on the account screens, shared by the tests of this package. */
class Person {
    /** The game opens the login UI of a logged-out player; the person agrees to the terms. */
    static void startupScreen() throws InterruptedException {
        closeScreens();
        JXLSDKMgr.OnLogout(1);
        TestApp.idle();
        JXLSDKMgr.OnLogin();
        TestApp.waitFor("startup screen", () -> TestApp.activity.findViewById(R.id.x_fast_login) != null);
        if (!((Switch) TestApp.view(R.id.x_startup_switch)).isChecked())
            TestApp.tap(R.id.x_startup_switch);
    }

    /** The person leaves the account screens an earlier test left open, by their back buttons. */
    static void closeScreens() {
        for (int i = 0; i < 5 && TestApp.activity.findViewById(R.id.x_back) != null; i++)
            TestApp.click(R.id.x_back);
    }

    /** A new guest through the fast-login button; returns its id. */
    static String guest() throws InterruptedException {
        startupScreen();
        TestApp.events.list.clear();
        TestApp.click(R.id.x_fast_login);
        TestApp.waitForEvent("Login:");
        TestApp.events.list.clear();
        return JXLSDKMgr.GetUserID();
    }

    /** Forgets the dialogs shown so far: the next TestApp.waitForAlert() waits for a new one. */
    static void clearDialogs() {
        ShadowAlertDialog.reset();
    }

    /** What the page's script does: window.xlgame.getSocialLoginData(json). */
    static void pageSendsSocialLogin(String json) throws Exception {
        TestApp.bridge(TestApp.webView(), "getSocialLoginData", json);
    }

    /** The last request of the XL backend's method mobile.<name>, decoded into its fields. */
    static Map<String, String> request(String name) {
        String found = TestApp.request("method=mobile." + name + "&");
        assertNotNull("no request mobile." + name + " in " + TestApp.requests(), found);
        return TestApp.fields(found);
    }

    static int count(String name) {
        int n = 0;
        for (String r : TestApp.requests())
            if (r.contains("method=mobile." + name + "&")) n++;
        return n;
    }
}
