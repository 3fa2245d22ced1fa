package com.xl.pay;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** What the payment tests share: a signed-in player, Play's purchase screen, the server's records. */
class Pay {
    /** Signs in as the game does at start (auto login, a guest account when there is none); gives the user id. */
    static String login() throws InterruptedException {
        if (JXLSDKMgr.GetLoginStatus() == 0) {
            JXLSDKMgr.OnAutoLogin(1);
            TestApp.waitForEvent("Login:");
        }
        return JXLSDKMgr.GetUserID();
    }

    /** A new guest: the player signs out and the game's auto login makes a new account; gives its id. */
    static String newPlayer() throws InterruptedException {
        JXLSDKMgr.OnLogout(1);
        TestApp.events.list.clear();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:");
        return JXLSDKMgr.GetUserID();
    }

    /**
     * Play's purchase screen after IAP_OrderStart: the product query answers and the screen opens over
     * the game (pause); when it closes the game resumes and re-reads the purchases it owns.
     */
    static void purchaseScreen() {
        purchaseScreen(TestApp.controller);
    }

    static void purchaseScreen(ActivityController<?> buyer) {
        // posted now, this runs right after the store's answer to the purchase's product query, which opens the screen
        new Handler(Looper.getMainLooper()).post(() -> {
            buyer.pause();
            buyer.resume();
        });
        TestApp.idle();
    }

    /**
     * The next activity the game's activity started. Robolectric gives each test a fresh instrumentation,
     * while the app started by the first test of the class records into the one it was created with.
     */
    static Intent nextStarted() {
        return ReflectionHelpers.callInstanceMethod(starts(), "getNextStartedActivity");
    }

    static ShadowActivity.IntentForResult nextStartedForResult() {
        return ReflectionHelpers.callInstanceMethod(starts(), "getNextStartedActivityForResult");
    }

    private static ShadowInstrumentation starts() {
        Instrumentation instrumentation = ReflectionHelpers.getField(TestApp.activity, "mInstrumentation");
        return Shadow.extract(instrumentation);
    }

    /** The page calls xlgame.<method>(arg) on the bridge the SDK added to the web view. */
    static void bridge(WebView web, String method, String arg) throws Exception {
        Object xlgame = shadowOf(web).getJavascriptInterface("xlgame");
        Method m = xlgame.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(xlgame, arg);
        TestApp.idle();
    }

    /** The last request the server got whose line holds the text, or "". */
    static String request(String text) {
        String found = "";
        synchronized (TestApp.server.m_Requests) {
            for (String r : TestApp.server.m_Requests)
                if (r.contains(text)) found = r;
        }
        return found;
    }

    /** A parameter of a recorded request (query or form body), as sent (not decoded), or null. */
    static String param(String request, String name) {
        for (String part : request.split("[ ?&]"))
            if (part.startsWith(name + "=")) return part.substring(name.length() + 1);
        return null;
    }

    static void waitLogged(int eventId) throws InterruptedException {
        TestApp.waitFor("log event " + eventId, () -> {
            synchronized (TestApp.server.m_LogLines) {
                for (String line : TestApp.server.m_LogLines)
                    if (line.contains("\"eventID\":" + eventId + ",")) return true;
            }
            return false;
        });
    }
}
