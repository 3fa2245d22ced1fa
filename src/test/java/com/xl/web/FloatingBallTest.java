/*
 * Exercises the floating ball through JXLSDKMgr.ShowFloatingBall and taps on its views. Action 1
 * shows the ball and action 2 removes it without a FloatBallHide event, while the menu's hide
 * button removes it after a confirm dialog and does report the event. Tapping the ball swaps it
 * for a bar of buttons, each opening an XlFloatWebViewFragment whose loaded URL names a
 * mobile.redir target. The ball view is read from XlFloatingBall's private m_FloatBtn field, which
 * is null once the ball has been removed. Every test starts after ShowFloatingBall(0, 0), and a
 * floating page left open is closed afterwards.
 */
package com.xl.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlFloatWebViewFragment;
import com.xl.sdk.XlFloatingBall;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** The floating ball, its menu (bar form, xlfloatball_mode 1) and the floating web page (XlFloatWebViewFragment). */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    @Before
    public void start() throws Exception {
        TestApp.launch();
        // Action 0 leaves the ball hidden, as the first assert of showAndHideFromTheGame shows.
        JXLSDKMgr.ShowFloatingBall(0, 0);
        TestApp.idle();
    }

    @After
    public void closeLeftPage() {
        // getInstance is static, so a page left open would still be found by later checks.
        if (XlFloatWebViewFragment.getInstance() != null) {
            XlFloatWebViewFragment.getInstance().finish();
            TestApp.idle();
        }
    }

    static View ball() {
        // There is no accessor for the ball view, so it is read by reflection; this yields null
        // after the ball is removed.
        return ReflectionHelpers.getField(XlFloatingBall.getInstance(), "m_FloatBtn");
    }

    static void openMenu() {
        JXLSDKMgr.ShowFloatingBall(1, 1);
        TestApp.idle();
        assertTrue(JXLSDKMgr.IsFloatingBallShow());
        TestApp.tap(ball());
        // While the bar is showing, the ball becomes INVISIBLE rather than GONE; back makes it
        // VISIBLE again.
        assertEquals(View.INVISIBLE, ball().getVisibility());
        assertTrue(TestApp.view(R.id.x_floatball_news).isShown());
    }

    static String openedPage(int button) {
        TestApp.tap(button);
        // The fragment tag proves that the button opened the floating page and not some other
        // fragment.
        assertEquals("XlFloatWebViewFragment", JXLSDKMgr.getNowFragmentTAG());
        WebView web = TestApp.view(R.id.x_fw_webview);
        String url = Page.loaded(web);
        // Each page is closed before returning, so the bar is back for the next button.
        TestApp.tap(R.id.x_fw_close);
        assertNull(TestApp.activity.findViewById(R.id.x_fw_webview));
        return url;
    }

    @Test
    public void menuItemsOpenTheirPagesInTheFloatingWebPage() throws Exception {
        openMenu();
        String url = openedPage(R.id.x_floatball_news);
        // Every menu item goes through the server's mobile.redir endpoint with appid 1001; only
        // the target parameter differs.
        assertTrue(url, url.startsWith(GameServer.BASE + "/api?appid=1001&method=mobile.redir"));
        assertTrue(url, url.contains("&target=news"));
        assertTrue(openedPage(R.id.x_floatball_pay).contains("&target=xpay"));
        assertTrue(openedPage(R.id.x_floatball_cs).contains("&target=cs"));
        assertTrue(openedPage(R.id.x_floatball_twitter).contains("&target=twitter"));
        assertTrue(openedPage(R.id.x_floatball_fb).contains("&target=fb"));
        assertTrue(openedPage(R.id.x_floatball_prize).contains("&target=prize"));
        // xlfloatball_hide_lobi is 1: that button isn't in the bar
        assertEquals(View.GONE, TestApp.view(R.id.x_floatball_lobi).getVisibility());

        // back closes the menu and brings the ball back
        TestApp.tap(R.id.x_floatball_back);
        assertNull(TestApp.activity.findViewById(R.id.x_floatball_news));
        assertEquals(View.VISIBLE, ball().getVisibility());
        assertTrue(JXLSDKMgr.IsFloatingBallShow());
    }

    @Test
    public void hideAsksThenRemovesBallAndTellsTheGame() throws Exception {
        openMenu();
        TestApp.tap(R.id.x_floatball_hide);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // AlertDialog offers no getter for its title, so the title is read from its internal
        // mAlert controller.
        assertEquals(TestApp.activity.getString(R.string.x_floatball_hide_tip), ReflectionHelpers.getField(
                ReflectionHelpers.getField(dialog, "mAlert"), "mTitle").toString());
        // cancel keeps everything
        TestApp.pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(JXLSDKMgr.IsFloatingBallShow());
        assertFalse(TestApp.events.has("FloatBallHide"));

        TestApp.tap(R.id.x_floatball_hide);
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertTrue(TestApp.events.has("FloatBallHide"));
        assertFalse(JXLSDKMgr.IsFloatingBallShow());
        // A null field means the ball view has been dropped, not merely hidden.
        assertNull(ball());
        assertNull(TestApp.activity.findViewById(R.id.x_floatball_news));
    }

    @Test
    public void showAndHideFromTheGame() throws Exception {
        assertFalse(JXLSDKMgr.IsFloatingBallShow());
        JXLSDKMgr.ShowFloatingBall(1, 8);  // RIGHT_DOWN: the whole ball in the root's corner
        TestApp.idle();
        assertTrue(JXLSDKMgr.IsFloatingBallShow());
        View root = TestApp.activity.findViewById(android.R.id.content);
        assertTrue(ball().getWidth() > 0 && ball().getHeight() > 0);
        // With RIGHT_DOWN, the ball's top-left corner sits at root size minus ball size, within
        // half a pixel, so the whole ball fits in the corner.
        assertEquals(root.getWidth() - ball().getWidth(), ball().getX(), 0.5f);
        assertEquals(root.getHeight() - ball().getHeight(), ball().getY(), 0.5f);
        JXLSDKMgr.ShowFloatingBall(2, 0);
        TestApp.idle();
        assertFalse(JXLSDKMgr.IsFloatingBallShow());
        // Removal by the game is silent: FloatBallHide comes only from the person's choice in the
        // menu.
        assertFalse(TestApp.events.has("FloatBallHide"));
    }
}
