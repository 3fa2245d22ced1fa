package com.xl.platform;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xl.TestApp;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import xlserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app with one platform switched on, and plays the browser's part for the pages the code opens. */
final class Platform {
    /** Android starts the app built with the integer resource `flag` = 1; ZCore's config list (prefs CONFIGS) names the server stand-in. */
    static void launch(String flag) throws Exception {
        if (TestApp.activity == null) {
            ShadowPlatformResources.s_kEnabled = flag;
            RuntimeEnvironment.getApplication().getSharedPreferences("ZCoreSDK_Prefs", Context.MODE_PRIVATE).edit()
                    .putString("CONFIGS", new JSONArray().put(GameServer.BASE + "/conf/config").toString()).commit();
        }
        TestApp.launch();
        started("clearNextStartedActivities");
    }

    /**
     * The next activity the app started ("getNextStartedActivity", "peekNextStartedActivity" or "clearNextStartedActivities"),
     * as recorded by the activity's own instrumentation: shadowOf(activity) reads the current test's, which later tests of a
     * class no longer share with the activity started in the first one.
     */
    static Intent started(String what) {
        ShadowInstrumentation shadow = shadowOf((Instrumentation) ReflectionHelpers.getField(TestApp.activity, "mInstrumentation"));
        return ReflectionHelpers.callInstanceMethod(shadow, what);
    }

    /** The page the code opened in the browser. */
    static Uri openedPage() {
        Intent intent = started("getNextStartedActivity");
        assertNotNull("no page opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /** The browser loads the page; the page answers with a redirect to the app's return link. */
    static String pageRedirect(Uri page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String link = c.getHeaderField("Location");
        c.disconnect();
        return link;
    }

    /** Android hands the return link to the running activity (onNewIntent), which then resumes. */
    static void returnLink(String link) {
        TestApp.controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
        TestApp.idle();
    }

    /** The last request whose line contains `part`. */
    static String request(String part) {
        String found = null;
        for (String r : TestApp.server.m_Requests)
            if (r.contains(part)) found = r;
        assertNotNull("no request " + part, found);
        return found;
    }
}
