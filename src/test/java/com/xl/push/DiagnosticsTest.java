/*
 * Checks what JXLSDKMgr's diagnostic calls leave in Crashlytics, Bugly, Firebase Performance and
 * Analytics, read from the fields these objects expose, and what SaveLog writes to disk. The trace
 * helper scans FirebasePerformance's list of traces and returns the last one with a given name, or
 * null if there is none.
 */
package com.xl.push;

import android.app.AlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.tencent.bugly.crashreport.CrashReport;
import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Crash and performance, save log: what reaches Crashlytics / Bugly / Performance / Analytics, and the log file. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsTest {
    @Before
    public void setUp() throws Exception {
        TestApp.launch();
    }

    static Trace trace(String name) {
        Trace found = null;
        // There is no break, so when a name repeats, the last trace in the list wins.
        for (Trace t : FirebasePerformance.getInstance().m_Traces) if (t.m_Name.equals(name)) found = t;
        return found;
    }

    @Test
    public void crashLogAndUserPropertyReachTheReporters() {
        JXLSDKMgr.SetCrashCustomLog("stage", "3-2");
        assertEquals("3-2", FirebaseCrashlytics.getInstance().m_Keys.get("stage"));
        // One SetCrashCustomLog call puts the same key and value in both Crashlytics and Bugly.
        assertEquals("3-2", CrashReport.getUserData(TestApp.activity, "stage"));

        JXLSDKMgr.Analytics_SetUserPropety("vip_level", "2");
        assertEquals("2", FirebaseAnalytics.getInstance(TestApp.activity).m_UserProperties.get("vip_level"));
    }

    @Test
    public void crashTestsCrashOrBlockTheCaller() {
        // "1": the Java test crash; "2"/"3" ask Bugly's native handlers, which aren't loaded under the JVM
        RuntimeException crash = assertThrows(RuntimeException.class, () -> JXLSDKMgr.NativeCrash("1"));
        assertEquals("This is a crash", crash.getMessage());

        long start = System.currentTimeMillis();
        // ANR_Test blocks the calling thread. The test measures wall-clock time and expects at
        // least 6000 ms.
        JXLSDKMgr.ANR_Test();
        assertTrue(System.currentTimeMillis() - start >= 6000);
    }

    @Test
    public void traceCarriesAttributesAndMetricsUntilStopped() {
        JXLSDKMgr.Performance_TraceStart("load_map", "{\"map\":\"forest\",\"lv\":3}");
        Trace trace = trace("load_map");
        assertEquals("forest", trace.m_Attributes.get("map"));
        // The JSON number 3 is stored as the attribute string "3".
        assertEquals("3", trace.m_Attributes.get("lv"));
        assertTrue(trace.m_StartTime > 0);

        JXLSDKMgr.PerformanceTraceMetric("load_map", "assets", 5);
        JXLSDKMgr.PerformanceTraceMetric("load_map", "assets", 7);
        JXLSDKMgr.Performance_TraceStop("load_map");
        JXLSDKMgr.PerformanceTraceMetric("load_map", "assets", 100);
        // The two metrics add up: 5 + 7 = 12. The 100 sent after Performance_TraceStop is ignored,
        // so the total is not 112.
        assertEquals(Long.valueOf(12), trace.m_Metrics.get("assets"));
        assertTrue(trace.m_StopTime >= trace.m_StartTime);

        // attributes that aren't a JSON object: no trace
        JXLSDKMgr.Performance_TraceStart("bad_trace", "map=forest");
        // An attributes string that does not parse as JSON starts no trace under that name.
        assertNull(trace("bad_trace"));
    }

    @Test
    public void savedLogIsTheFileCustomerServiceUploads() throws Exception {
        String path = JXLSDKMgr.SaveLog("client.log", "first");
        // The second call replaces the file, so it holds only the second text and not "first" as
        // well.
        path = JXLSDKMgr.SaveLog("client.log", "line 1\nline 2");
        File file = new File(path);
        // The log file lives in the app's external "log" files folder under the given name.
        assertEquals(new File(TestApp.activity.getExternalFilesDir("log"), "client.log"), file);
        assertEquals("line 1\nline 2", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        TestApp.login();
        // The test logs in and waits for AIHelp to be ready before setting the upload path and
        // opening it.
        TestApp.waitForAIHelp();
        JXLSDKMgr.SetUploadLogPath(path);
        JXLSDKMgr.ShowAIHelp();
        // (the config request's loading overlay, an alert dialog too, shows first)
        TestApp.waitForEvent("XLSDK_AIHELP_OPEN");
        // The path set by SetUploadLogPath appears in the opened dialog's message.
        assertTrue(TestApp.alertMessage().contains("log: " + path));
        TestApp.pressAlert(AlertDialog.BUTTON_NEGATIVE);

        JXLSDKMgr.SetNetworkCheckHostAddress("localhost");
        // The check result is reported only to the Android log under the tag AIHelpMgr, so the
        // test polls the log until localhost resolves to 127.0.0.1.
        TestApp.waitFor("network check", () -> TestApp.androidLog("AIHelpMgr").contains("onNetworkCheckResult: localhost: 127.0.0.1"));
    }
}
