package com.xl.link;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What a person and the game do on the account screens, shared by the tests of this package. */
class Person {
    /** A finger down and up on a view (the agreement switch reacts to touches only). */
    static void touch(int id) {
        View v = TestApp.view(id);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApp.idle();
    }

    /** The game opens the login UI of a logged-out player; the person agrees to the terms. */
    static void startupScreen() throws InterruptedException {
        closeScreens();
        JXLSDKMgr.OnLogout(1);
        TestApp.idle();
        JXLSDKMgr.OnLogin();
        TestApp.waitFor("startup screen", () -> TestApp.activity.findViewById(R.id.x_fast_login) != null);
        if (!((Switch) TestApp.view(R.id.x_startup_switch)).isChecked())
            touch(R.id.x_startup_switch);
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

    /** The latest message dialog shown, once it is there. */
    static AlertDialog dialog() throws InterruptedException {
        // (the loading overlay is an alert dialog too, without a message)
        TestApp.waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && !message(ShadowAlertDialog.getLatestAlertDialog()).isEmpty());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        return d;
    }

    static String message(AlertDialog d) {
        CharSequence m = shadowOf(d).getMessage();
        return m == null ? "" : m.toString();
    }

    /** Taps the dialog's OK. */
    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();
    }

    static void clearDialogs() {
        ShadowAlertDialog.reset();
    }

    /** An outside sign-in screen (stand-in activity) started for result: it runs and its result comes back; returns that result. */
    static Intent signInScreen(Class<? extends Activity> screen) throws Exception {
        ShadowActivity.IntentForResult started = started(screen.getName());
        Activity a = Robolectric.buildActivity(screen, started.intent).create().get();
        Intent signedIn = shadowOf(a).getResultIntent();
        result(started.requestCode, shadowOf(a).getResultCode(), signedIn);
        return signedIn;
    }

    /**
     * The latest activity the app started whose component class, data URI or request code begins with what.
     * Read from the app's own Instrumentation: Robolectric gives each test method a new one, while the
     * tests of a class share one started app.
     */
    static ShadowActivity.IntentForResult started(String what) {
        Instrumentation inst = ReflectionHelpers.getField(TestApp.activity, "mInstrumentation");
        List<ShadowActivity.IntentForResult> list = ReflectionHelpers.getField(Shadow.extract(inst), "startedActivitiesForResults");
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next : list) {
            String name = next.intent.getComponent() != null ? next.intent.getComponent().getClassName() : String.valueOf(next.intent.getData());
            if (name.startsWith(what) || what.equals(String.valueOf(next.requestCode))) found = next;
        }
        list.clear();
        assertNotNull("not started: " + what, found);
        return found;
    }

    /** Android hands a started activity's result back to the app's activity. */
    static void result(int requestCode, int resultCode, Intent data) throws Exception {
        Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(TestApp.activity, requestCode, resultCode, data);
        TestApp.idle();
    }

    /** The SDK's in-app web view, once its page is open. */
    static WebView webView() throws InterruptedException {
        TestApp.waitFor("web view", () -> TestApp.activity.findViewById(R.id.x_WebView) != null);
        return TestApp.view(R.id.x_WebView);
    }

    /** What the page's script does: window.xlgame.getSocialLoginData(json). */
    static void pageSendsSocialLogin(String json) throws Exception {
        Object xlgame = shadowOf(webView()).getJavascriptInterface("xlgame");
        Method m = xlgame.getClass().getMethod("getSocialLoginData", String.class);
        m.setAccessible(true);
        m.invoke(xlgame, json);
        TestApp.idle();
    }

    /** The page moves on to url (a redirect), which the SDK's web view client sees first. */
    @SuppressWarnings("deprecation")
    static void pageGoesTo(String url) throws Exception {
        WebView w = webView();
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        TestApp.idle();
    }

    /** The last request of the XL backend's method mobile.<name>, decoded into its fields. */
    static Map<String, String> request(String name) {
        String found = null;
        for (String r : requests())
            if (r.contains("method=mobile." + name + "&")) found = r;
        assertNotNull("no request mobile." + name + " in " + TestApp.server.m_Requests, found);
        Map<String, String> map = new HashMap<>();
        String rest = found.substring(found.indexOf(' ') + 1);
        int sp = rest.indexOf(' ');
        String uri = sp < 0 ? rest : rest.substring(0, sp);
        String fields = uri.substring(uri.indexOf('?') + 1) + (sp < 0 ? "" : "&" + rest.substring(sp + 1));
        for (String pair : fields.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), Uri.decode(pair.substring(i + 1)));
        }
        return map;
    }

    /** The requests the server stand-in got so far (a copy: it goes on receiving). */
    static List<String> requests() {
        return new ArrayList<>(TestApp.server.m_Requests);
    }

    static int count(String name) {
        int n = 0;
        for (String r : requests())
            if (r.contains("method=mobile." + name + "&")) n++;
        return n;
    }
}
