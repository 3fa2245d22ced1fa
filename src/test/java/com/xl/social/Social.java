package com.xl.social;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xl.TestApp;
import com.xl.UnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Test helpers of this package: the shared start, the game's events, a person's view of dialogs. */
class Social {
    private static Object s_WindowManager;

    /**
     * TestApp.launch(), keeping the first test's window manager: Robolectric makes a new one after each
     * test, while the started app's dialogs (the loading spinner is made once) keep the first one; a
     * dialog shown twice after that is removed from the new one only, and cannot show again.
     */
    static UnityPlayerActivity launch() throws Exception {
        UnityPlayerActivity ac = TestApp.launch();
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        if (s_WindowManager == null)
            s_WindowManager = ReflectionHelpers.callStaticMethod(wmg, "getInstance");
        else
            ReflectionHelpers.setStaticField(wmg, "sDefaultWindowManager", s_WindowManager);
        return ac;
    }

    /**
     * What the game's activity started. Robolectric gives each test a new instrumentation, but the
     * activity started by the first test of the class keeps recording into the one it was made with.
     */
    static ShadowInstrumentation starts() {
        Instrumentation instrumentation = ReflectionHelpers.getField(TestApp.activity, "mInstrumentation");
        return Shadow.extract(instrumentation);
    }

    static Intent nextStarted() {
        return ReflectionHelpers.callInstanceMethod(starts(), "getNextStartedActivity");
    }

    static ShadowActivity.IntentForResult nextStartedForResult() {
        return ReflectionHelpers.callInstanceMethod(starts(), "getNextStartedActivityForResult");
    }

    /** The started screen finishes: Android hands its result to the activity's onActivityResult. */
    static void returnResult(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, TestApp.activity, "onActivityResult",
                ReflectionHelpers.ClassParameter.from(int.class, started.requestCode),
                ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
        TestApp.idle();
    }

    /** The game's events whose names start with one of the prefixes (others, e.g. the crash-report start, left out). */
    static String events(String... prefixes) {
        List<String> l = new ArrayList<>();
        for (String e : TestApp.events.list)
            for (String p : prefixes)
                if (e.startsWith(p)) {
                    l.add(e);
                    break;
                }
        return l.toString();
    }

    /** The remarks of the event lines the log server got for this event id, as JSON. */
    static List<JSONObject> logged(int eventId) {
        List<JSONObject> l = new ArrayList<>();
        try {
            for (String line : TestApp.server.m_LogLines.toArray(new String[0])) {
                JSONArray a = new JSONArray(line);
                for (int i = 0; i < a.length(); i++)
                    if (a.getJSONObject(i).optInt("eventID") == eventId)
                        l.add(new JSONObject(a.getJSONObject(i).getString("remark")));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return l;
    }

    /** The remark logged for this event id whose field has this value, waiting for its upload. */
    static JSONObject waitLogged(final int eventId, final String field, final String value) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        TestApp.waitFor("log " + eventId + " " + field + "=" + value, () -> {
            for (JSONObject o : logged(eventId))
                if (value.equals(o.optString(field)))
                    found[0] = o;
            return found[0] != null;
        });
        return found[0];
    }

    /** A person taps the button with this tag, in the latest dialog or over the activity. */
    static void tapTagged(String tag) {
        View v = null;
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            v = d.getWindow().getDecorView().findViewWithTag(tag);
        if (v == null)
            v = TestApp.activity.getWindow().getDecorView().findViewWithTag(tag);
        assertNotNull("no button tagged " + tag, v);
        assertTrue(v.performClick());
        TestApp.idle();
    }

    /** Whether the SDK's loading spinner is up. */
    static boolean spinnerShowing() {
        TestApp.idle();
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && find(d.getWindow().getDecorView(), ProgressBar.class) != null)
                return true;
        return false;
    }

    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        return null;
    }

    /** A shown text view whose text contains this. */
    static TextView findText(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }
}
