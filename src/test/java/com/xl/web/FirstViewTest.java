/*
 * Tests the first-view notice flow, in which an SDK call asks the server for mobile.fold and then
 * shows each page of a notice group, one after another, in a web view. When the last page closes
 * it reports FirstViewFinish:group:closecmd to the game, and it reports at once when there is
 * nothing to show. Pages come from the server's m_Notices map, keyed by group, which some tests
 * fill with entries built by notice(). Robolectric loads no pages, so the URL is read from the
 * WebView shadow. The group name (default, patched, logined) follows from which FirstView call is
 * made, as the expected events show.
 */
package com.xl.web;

import android.view.View;
import android.webkit.WebView;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import xlserver.GameServer;

import static org.junit.Assert.*;

/** The game's first view → mobile.fold → notice pages → onFirstViewFinish(group, closecmd). */
@RunWith(RobolectricTestRunner.class)
public class FirstViewTest {
    @Before
    public void start() throws Exception {
        TestApp.launch();
    }

    /**
     * Builds one notice entry as the server sends it, with every value a string: close is the
     * command reported when this is the last page closed, skip 0 hides the skip-today box, and
     * navStyle 1 swaps in the other bar with its own close button.
     */
    static JSONObject notice(int idx, String url, int close, int skip, int navStyle) throws Exception {
        return new JSONObject().put("idx", String.valueOf(idx)).put("url", url).put("close", String.valueOf(close))
                .put("skip", String.valueOf(skip)).put("nav_pos", "0").put("nav_style", String.valueOf(navStyle)).put("reopen", "0");
    }

    static WebView noticePage() throws Exception {
        // Pages appear only after the server has answered, and a new view replaces the old one on
        // each page change, so every page is waited for.
        TestApp.waitFor("a notice page", () -> TestApp.activity.findViewById(R.id.xl_fv_webview) != null);
        return TestApp.activity.findViewById(R.id.xl_fv_webview);
    }

    @Test
    public void firstViewShowsNoticeAndCloseFinishes() throws Exception {
        // Requests are counted before the call, so only those it causes are searched for
        // mobile.fold.
        int asked = TestApp.server.m_Requests.size();
        JXLSDKMgr.FirstView();
        WebView web = noticePage();
        List<String> requests = TestApp.requests();
        assertTrue(requests.subList(asked, requests.size()).toString().contains("method=mobile.fold"));
        String url = Page.loaded(web);
        assertTrue(url, url.startsWith(GameServer.BASE + "/notice?group=default&platform=Android&channel="));
        assertTrue(url, url.contains("&deviceid="));

        TestApp.click(R.id.xl_fv_closebtn);
        assertTrue(TestApp.events.list.contains("FirstViewFinish:default:0"));
        assertNull(TestApp.activity.findViewById(R.id.xl_fv_webview));
    }

    @Test
    public void pagesOfAGroupShowInTurnAndTheLastCloseCommandIsReported() throws Exception {
        TestApp.server.m_Notices.put("patched", new JSONArray()
                .put(notice(1, GameServer.BASE + "/n1?a=1", 0, 0, 0))
                .put(notice(2, GameServer.BASE + "/n2?a=1", 3, 0, 1)));
        JXLSDKMgr.FirstViewPatched();
        // The SDK appends its own parameters after the page's query with &, so only the part up to
        // a=1& is fixed.
        assertTrue(Page.loaded(noticePage()).startsWith(GameServer.BASE + "/n1?a=1&"));
        // no "skip today" on a page that doesn't allow it
        assertEquals(View.GONE, TestApp.view(R.id.xl_fv_checkedtextview).getVisibility());
        TestApp.click(R.id.xl_fv_closebtn);
        // Closing a page that is not the last moves on to the next one without reporting.
        assertFalse(TestApp.events.has("FirstViewFinish"));

        // the second page uses the other bar (nav_style 1)
        assertTrue(Page.loaded(noticePage()).startsWith(GameServer.BASE + "/n2?a=1&"));
        assertEquals(View.GONE, TestApp.view(R.id.xl_fv_relative_layout).getVisibility());
        TestApp.click(R.id.xl_fv_closebtn2);
        assertTrue(TestApp.events.list.contains("FirstViewFinish:patched:3"));
        assertNull(TestApp.activity.findViewById(R.id.xl_fv_webview));
    }

    @Test
    public void skippedTodayOrEmptyGroupFinishesAtOnce() throws Exception {
        JXLSDKMgr.FirstViewLogined();
        noticePage();
        // Ticking skip today before closing stores that choice, so the next FirstViewLogined in
        // this run finds nothing to show.
        TestApp.click(R.id.xl_fv_checkedtextview);
        TestApp.click(R.id.xl_fv_closebtn);
        assertTrue(TestApp.events.list.contains("FirstViewFinish:logined:0"));

        // the page was skipped for today: nothing to show
        TestApp.events.list.clear();
        JXLSDKMgr.FirstViewLogined();
        TestApp.waitForEvent("FirstViewFinish:logined:0");
        assertNull(TestApp.activity.findViewById(R.id.xl_fv_webview));

        // a group without pages
        TestApp.server.m_Notices.put("default", new JSONArray());
        try {
            JXLSDKMgr.FirstView();
            TestApp.waitForEvent("FirstViewFinish:default:0");
            assertNull(TestApp.activity.findViewById(R.id.xl_fv_webview));
        } finally {
            TestApp.server.m_Notices.remove("default");
        }
    }
}
