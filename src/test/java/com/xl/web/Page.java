package com.xl.web;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xl.TestApp;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** What a web page and a finger do under Robolectric, where no page loads and no JavaScript runs. */
class Page {
    /** The page calls xlgame.<method>(arg) on the bridge the SDK added to the WebView. */
    static Object bridge(WebView web, String method, String arg) throws Exception {
        Object xlgame = shadowOf(web).getJavascriptInterface("xlgame");
        Method m = xlgame.getClass().getMethod(method, arg == null ? new Class<?>[0] : new Class<?>[]{String.class});
        m.setAccessible(true);
        Object ret = arg == null ? m.invoke(xlgame) : m.invoke(xlgame, arg);
        TestApp.idle();
        return ret;
    }

    /** The page navigates to url (a link, location.href): the WebView asks its client first. */
    static boolean navigate(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(web, url);
        TestApp.idle();
        return handled;
    }

    /**
     * What the game's activity started. Robolectric gives each test a fresh instrumentation, but the
     * app started by the first test of the class keeps recording into the one it was created with.
     */
    static ShadowInstrumentation starts() {
        Instrumentation instrumentation = ReflectionHelpers.getField(TestApp.activity, "mInstrumentation");
        return Shadow.extract(instrumentation);
    }

    static void clearStarted() {
        ReflectionHelpers.callInstanceMethod(starts(), "clearNextStartedActivities");
    }

    static Intent nextStarted() {
        return ReflectionHelpers.callInstanceMethod(starts(), "getNextStartedActivity");
    }

    static ShadowActivity.IntentForResult nextStartedForResult() {
        return ReflectionHelpers.callInstanceMethod(starts(), "getNextStartedActivityForResult");
    }

    /** Android hands the result of an activity the game started back to it. */
    static void result(int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, TestApp.activity, "dispatchActivityResult",
                ClassParameter.from(String.class, null), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "ActivityResult"));
        TestApp.idle();
    }

    static String loaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /**
     * The back key on the page: the platform WebView hands it to the key listener the SDK set
     * (Robolectric's WebView doesn't pass keys on, so the listener is called as the view would).
     */
    static void back(WebView web) {
        Object info = ReflectionHelpers.getField(web, "mListenerInfo");
        View.OnKeyListener keys = ReflectionHelpers.getField(info, "mOnKeyListener");
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        keys.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.idle();
    }

    /** A tap on a view that reacts to touches (down, then up at the same place). */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        TestApp.idle();
    }
}
