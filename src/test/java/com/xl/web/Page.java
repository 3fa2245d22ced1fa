package com.xl.web;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.xl.TestApp;

import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/** What a web page does under Robolectric, where no page loads and no JavaScript runs. */
class Page {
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
}
