/*
 * Tests the app's start under Robolectric through TestApp: the player view's layout, the default
 * SDK and its server init, lifecycle forwarding, callback routing and session values. Every test
 * calls TestApp.launch, which starts the app once per process and afterwards returns the same
 * activity with the event list cleared. Tests therefore share the SDK's state and put back what
 * they change: the callback, the user id and the submittal flag. Checks read Android log messages
 * through ShadowLog and the requests the local server recorded.
 */
package com.xl.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xl.TestApp;
import com.xl.UnityPlayerActivity;
import com.xl.sdk.XlAccountAPI;
import com.xl.sdk.XlUtil;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.ibridge.XLSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App start and lifecycle, the default platform, callback routing. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Prefix match, for log messages that carry more text after the expected start;
     * androidLog(tag).contains needs the whole message to match.
     */
    private static boolean logged(String tag, String start) {
        for (String m : TestApp.androidLog(tag)) if (m.startsWith(start)) return true;
        return false;
    }

    /** The player view fills the window; JXLSDKMgr started XLSDK, which set up the account API and asked the server's init. */
    @Test
    public void startFillsWindowAndStartsXLSDK() throws Exception {
        UnityPlayerActivity activity = TestApp.launch();
        FrameLayout player = activity.getUnityPlayerConnection().getFrameLayout();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Advances the main looper's clock so that posted and delayed work runs before any view
        // sizes are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));  // a drawn frame
        // assertSame shows the player's frame is a direct child of the content view, not nested
        // deeper.
        assertSame(content, player.getParent());
        assertTrue(content.getWidth() > 0 && content.getHeight() > 0);
        assertEquals(content.getWidth(), player.getWidth());
        assertEquals(content.getHeight(), player.getHeight());

        // XLSDK, the default when neither zcore_enable nor nutaku_enable is 1
        assertEquals(XLSDK.SDK_VERSION, JXLSDKMgr.getSDKVersion());
        assertTrue(JXLSDKMgr.isFragment());
        assertNotNull(XlAccountAPI.m_Inst);
        // The same app id appears in the init request path checked below.
        assertEquals("1001", JXLSDKMgr.GetAppid());
        // XlHttpLog, set up last in XLSDK.Inits, reports the client start to the log server
        TestApp.waitUploaded(1);
        // The request is sent off the main thread, so the test polls; the '?' in the prefix
        // requires a query string.
        TestApp.waitFor("init request", () -> TestApp.requests().stream().anyMatch(r -> r.startsWith("GET /sdk/init/1001?")));
        // the init reply's API URL is taken
        TestApp.waitFor("init reply", () -> XlAccountAPI.GetAPIUrl().equals(xlserver.GameServer.BASE + "/api"));
    }

    /** Android's lifecycle calls reach the Unity player and, through JXLSDKMgr, XLSDK and the account API. */
    @Test
    public void lifecycleReachesPlayerAndSdk() throws Exception {
        UnityPlayerActivity activity = TestApp.launch();
        // Clears the messages logged during launch, so only the following lifecycle steps are
        // counted.
        ShadowLog.clear();
        // The controller is driven through pause, stop, start and resume, the order Android uses.
        TestApp.controller.pause().stop().start().resume();
        TestApp.idle();
        for (String step : new String[]{"onPause", "onStop", "onStart", "onResume"}) {
            // Exact match: each component logs the bare method name for these steps.
            assertTrue(step + " to player", TestApp.androidLog("UnityPlayer").contains(step));
            assertTrue(step + " to XLSDK", TestApp.androidLog("XLSDK").contains(step));
        }

        // UnityPlayer logs "newIntent" followed by more text, hence the prefix check; XLSDK logs
        // exactly "onNewIntent".
        TestApp.controller.newIntent(new Intent(Intent.ACTION_MAIN).putExtra("k", "v"));
        assertTrue(logged("UnityPlayer", "newIntent"));
        assertTrue(TestApp.androidLog("XLSDK").contains("onNewIntent"));

        // a finished sign-in screen (request 6001) ends the SDK's logging state
        JXLSDKMgr.setIsLogging(true);
        Intent asked = new Intent("com.xl.test.SCREEN");
        activity.startActivityForResult(asked, 6001);
        // receiveResult takes the intent just started and delivers the result to onActivityResult
        // with the request code 6001 given at start.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(logged("XlAccountAPI", "onActivityResult! requestCode:6001"));
        // The cleared logging flag shows the result reached XlAccountAPI.
        assertFalse(XlAccountAPI.isLogging());

        // A grant result of 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(77, new String[]{"android.permission.CAMERA"}, new int[]{0});
        assertTrue(logged("UnityPlayer", "permissionResponse 77"));
        assertTrue(logged("XLSDK", "onRequestPermissionsResult! requestCode:77"));
    }

    /** Init(activity, callback) after the start only swaps the callback; every dispatcher then reaches the new one. */
    @Test
    public void callbackSwapReachesEveryDispatcher() throws Exception {
        UnityPlayerActivity activity = TestApp.launch();
        XlAccountAPI api = XlAccountAPI.m_Inst;
        TestApp.Events other = new TestApp.Events();
        try {
            JXLSDKMgr.Init(activity, other);
            // The same XlAccountAPI instance proves the second Init did not start the SDK again.
            assertSame(api, XlAccountAPI.m_Inst);  // no second start

            JXLSDKMgr.OtherEventsCB("E", "d");
            JXLSDKMgr.OnLoginCB("7", "{}");
            JXLSDKMgr.onNetworkStateCB(1, 2);
            JXLSDKMgr.onBatteryStateCB(3, 0.5f);
            JXLSDKMgr.onIAPPurchaseSuccess("r", "p");
            JXLSDKMgr.onIAPPurchaseFail("f");
            JXLSDKMgr.onIAPConsumeSuccess("c");
            JXLSDKMgr.onIAPConsumeFail("x");
            JXLSDKMgr.onGetFBLogined();
            JXLSDKMgr.onGetFBLogout();
            JXLSDKMgr.onGetFBInviteData("i");
            JXLSDKMgr.onFirstViewFinish("g", 1);
            JXLSDKMgr.onFloatBallHideCallBack();
            JXLSDKMgr.onAgeViewQuotaCB("q", "k");
            JXLSDKMgr.onAgreeViewOKCB();
            JXLSDKMgr.onStorageCloudCB(1, 0, "b".getBytes(), 1);
            JXLSDKMgr.onNotifyPause();
            JXLSDKMgr.onNotifyResume();
            // KEYCODE_BUTTON_A is 96 and KEYCODE_BUTTON_B is 97; the third field is their
            // keyCodeToString name.
            JXLSDKMgr.onKeyUpCB(1, KeyEvent.KEYCODE_BUTTON_A);
            JXLSDKMgr.onKeyDownCB(1, KeyEvent.KEYCODE_BUTTON_B);
            // The event is at x 3 and y 4; Events records only the source and these two values, so
            // "Motion:<source>:3.0:4.0" is expected.
            MotionEvent m = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 3f, 4f, 0);
            JXLSDKMgr.onMotionEventCB(m);
            // and an event the SDK raises itself
            JXLSDKMgr.callAccountNotifyOnEventListener("login_cancel", "");

            // The list must match exactly and in call order, so each dispatcher gives exactly one
            // event. Consume failures gain the "IAP pay_check fail: " prefix, and login_cancel
            // arrives as "XLSDK_LOGIN_CANCEL:" with empty data.
            assertEquals(List.of("E:d", "Login:7:{}", "Network:1:2", "Battery:3:0.5", "IAPPurchaseSuccess:r:p",
                    "IAPPurchaseFail:f", "IAPConsumeSuccess:c", "IAPConsumeFail:IAP pay_check fail: x", "FBLogined",
                    "FBLogout", "FBInviteData:i", "FirstViewFinish:g:1", "FloatBallHide", "AgeViewQuota:q:k", "AgreeViewOK",
                    "StorageCloud:1:0:b:1", "NotifyPause", "NotifyResume", "KeyUp:1:96:" + KeyEvent.keyCodeToString(96),
                    "KeyDown:1:97:" + KeyEvent.keyCodeToString(97), "Motion:" + m.getSource() + ":3.0:4.0", "XLSDK_LOGIN_CANCEL:"), other.list);
            // The replaced callback got none of these events.
            assertFalse(TestApp.events.has("E:"));
            // One init request for the whole process means swapping the callback sent no new init.
            assertEquals(1, TestApp.requests().stream().filter(r -> r.startsWith("GET /sdk/init/")).count());
        } finally {
            // Restores the shared callback even when an assertion fails, so later tests in this
            // process still record events.
            JXLSDKMgr.Init(activity, TestApp.events);
        }
    }

    /** The session values the game reads and sets, and the game start with its promotion report. */
    @Test
    public void sessionValues() throws Exception {
        UnityPlayerActivity activity = TestApp.launch();
        // the advertising id, fetched at start off the main thread
        TestApp.waitFor("adid", () -> !JXLSDKMgr.GetADID().equals("0"));
        assertEquals(activity.getSharedPreferences("standin_gms_adid", 0).getString("adid", ""), JXLSDKMgr.GetADID());
        assertEquals("googleplay", JXLSDKMgr.GetChannel());
        assertEquals("googleplay", JXLSDKMgr.getChannel());
        String session = JXLSDKMgr.GetSessionID();
        // Seven characters, and the same value on a second call within the session.
        assertEquals(7, session.length());
        assertEquals(session, JXLSDKMgr.GetSessionID());
        assertEquals(XlUtil.getDeviceID(activity), JXLSDKMgr.getDeviceID());
        assertFalse(JXLSDKMgr.getDeviceID().isEmpty());
        assertEquals(1, JXLSDKMgr.GetUserOpenApp());  // saved at the first start
        JXLSDKMgr.SaveUserOpenApp();
        // A further save leaves the open-app value at 1.
        assertEquals(1, JXLSDKMgr.GetUserOpenApp());
        JXLSDKMgr.SaveEUConsentMode("2");
        assertEquals("2", JXLSDKMgr.GetEUConsentMode());
        JXLSDKMgr.setIsLogging(true);
        assertTrue(XlAccountAPI.isLogging());
        JXLSDKMgr.setIsLogging(false);
        assertFalse(XlAccountAPI.isLogging());

        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        String id = JXLSDKMgr.GetUserID();
        assertEquals(1, JXLSDKMgr.GetLoginStatus());
        JXLSDKMgr.SaveUserID("555");
        assertEquals("555", JXLSDKMgr.GetUserID());
        // Puts the real user id back, so later tests keep the logged-in account.
        JXLSDKMgr.SaveUserID(id);

        // a promotion link, then the game start: the report carries the event and the game's ids
        String link = activity.getPackageName() + "://cb?mode=promotion&eventid=EV7";
        // The VIEW intent's full URI, including the query, is kept as the URL scheme.
        TestApp.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertEquals(link, JXLSDKMgr.getUrlScheme());
        JXLSDKMgr.SetSubmittal(1);
        int from = Ui.mark();
        JXLSDKMgr.OnCallGameStart(id, "c9", "w3", "Hero", "{\"lv\":12}");
        assertEquals("c9", JXLSDKMgr.GetCharid());
        assertEquals("w3", JXLSDKMgr.GetWorldid());
        String req = Ui.request("promotion", from);
        // The extra value is URL-encoded, so {"lv":12} must appear as %7B%22lv%22%3A12%7D.
        for (String part : new String[]{"&eventid=EV7", "&aid=" + id, "&sid=w3", "&cid=c9", "&submittal=1",
                "&extra=" + URLEncoder.encode("{\"lv\":12}", "utf-8")})
            assertTrue(part + " in " + req, req.contains(part));
        // the short form; the promotion was reported once
        JXLSDKMgr.OnCallGameStart(id, "c10", "w4", "Hero");
        assertEquals("c10", JXLSDKMgr.GetCharid());
        assertEquals("w4", JXLSDKMgr.GetWorldid());
        // Gives any second promotion request time to reach the server before counting.
        Thread.sleep(300);
        TestApp.idle();
        List<String> all = TestApp.requests();
        // from is used as an index into the request list, so only requests after the first game
        // start are counted; exactly 1 means the short-form call reported nothing.
        assertEquals(1, all.subList(from, all.size()).stream().filter(r -> r.contains("method=mobile.promotion&")).count());
        // Resets the flag so that later tests do not send submittal=1.
        JXLSDKMgr.SetSubmittal(0);

        // the SDK's error dialog and account events, as the game raises them
        JXLSDKMgr.showAPIConnectionErrDialog(activity, "-11023", null);
        // The message is the code in parentheses, followed by the string resource for that code.
        assertEquals("(-11023) " + activity.getString(com.xl.sdk.R.string.x_rescode_err_11023), TestApp.alertMessage());
        // Dismisses the dialog, so later alertMessage calls do not see it still showing.
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        JXLSDKMgr.callAccountNotifyOnEventListener("logout_finish", "");
        // logout_finish reaches the game as "XLSDK_LOGOUT:" with empty data.
        assertTrue(TestApp.events.has("XLSDK_LOGOUT:"));
    }
}
