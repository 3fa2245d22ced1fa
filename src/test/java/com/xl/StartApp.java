/*
 * Runs the start test as a plain Java program: main hands this class to JUnit under Robolectric,
 * prints each failure's trace and ends the process. The test launches the app through TestApp,
 * prints the SDK version and login status, calls OnLogin, then waits until a fragment tag is set.
 * It then walks the activity's content view tree and prints its visible text views.
 */
package com.xl;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the server stand-in, Android launching UnityPlayerActivity, the game's Java callback
 * printing every event, OnLogin, and what the first screen holds.
 * mvn -q test-compile exec:java -Dexec.mainClass=com.xl.StartApp -Dexec.classpathScope=test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    public static void main(String[] args) {
        // The property is set only when it is unset, so a -D option given on the command line
        // wins.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null)
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // Exit status 0 only when every test passed, so a shell script can check the run.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        TestApp.launch();
        System.out.println("SDK " + JXLSDKMgr.getSDKVersion() + ", logged in: " + JXLSDKMgr.GetLoginStatus());
        JXLSDKMgr.OnLogin();
        // waitFor idles the main looper and polls for up to 10 seconds; on timeout it fails with
        // the events seen so far.
        TestApp.waitFor("the first screen", () -> !JXLSDKMgr.getNowFragmentTAG().isEmpty());
        System.out.println("screen " + JXLSDKMgr.getNowFragmentTAG() + ":");
        print(TestApp.activity.findViewById(android.R.id.content), "  ");
    }

    private static void print(View view, String indent) {
        // Views that are INVISIBLE or GONE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id (View.NO_ID is -1) have no resource entry name to look up, so they
        // print an empty id.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        // A clickable TextView, such as a button, prints even with empty text, while other text
        // views need some text. Children print at the same indent, so the output is a flat list.
        if (view instanceof TextView && (view.isClickable() || ((TextView) view).getText().length() > 0))
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + " \"" + ((TextView) view).getText() + "\"");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent);
    }
}
