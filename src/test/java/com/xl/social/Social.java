package com.xl.social;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xl.TestApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Test helpers of this package: the game's events, the log server's ad events, a person's view of dialogs. */
class Social {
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

    /** The remark logged for this event id whose field has this value, waiting for its upload. */
    static JSONObject waitLogged(final int eventId, final String field, final String value) throws Exception {
        final JSONObject[] found = new JSONObject[1];
        TestApp.waitFor("log " + eventId + " " + field + "=" + value, () -> {
            for (JSONObject e : TestApp.uploaded(eventId)) {
                JSONObject remark = remark(e);
                if (value.equals(remark.optString(field)))
                    found[0] = remark;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static JSONObject remark(JSONObject event) {
        try {
            return new JSONObject(event.getString("remark"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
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
            if (d.isShowing() && TestApp.find(d.getWindow().getDecorView(), ProgressBar.class) != null)
                return true;
        return false;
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
