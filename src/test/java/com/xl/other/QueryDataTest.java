/*
 * Drives JXLSDKMgr.GetQueryData through a launched TestApp, one integer key per query, and checks
 * the string each key answers. The keys cover country flags, exact-alarm permission, clipboard
 * copy and paste, echo, the signed-in user's id, the KYC activity and its results, the age-check
 * overlay and a call that holds its caller. Every test launches first, and the user-id and KYC
 * checks also need a login. Between KYC results the recorded events are cleared, so each find sees
 * only the latest answer.
 */
package com.xl.other;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.xl.TestApp.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** GetQueryData keys -1, 3, 4, 6/7, 997, 998, 999, 1000. */
@RunWith(RobolectricTestRunner.class)
public class QueryDataTest {

    @Test
    public void euExactAlarmClipboardAndEcho() throws Exception {
        TestApp.launch();
        // 3: SIM country first, then the network's
        TelephonyManager tm = (TelephonyManager) TestApp.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Traced: SIM "fr" answers "1". With SIM "us" and network "de", the SIM wins and the
        // answer is "0". Once the SIM country is empty, the network's "de" decides and the answer
        // is "1" again.
        shadowOf(tm).setSimCountryIso("fr");
        assertEquals("1", JXLSDKMgr.GetQueryData(3, ""));
        shadowOf(tm).setNetworkCountryIso("de");
        shadowOf(tm).setSimCountryIso("us");
        assertEquals("0", JXLSDKMgr.GetQueryData(3, ""));
        shadowOf(tm).setSimCountryIso("");
        assertEquals("1", JXLSDKMgr.GetQueryData(3, ""));

        // 4: may the app set exact alarms
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // The answer follows the shadow alarm manager's flag: "0" when exact alarms are refused,
        // "1" when they are allowed.
        assertEquals("0", JXLSDKMgr.GetQueryData(4, ""));
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertEquals("1", JXLSDKMgr.GetQueryData(4, ""));

        // 6 copies, 7 pastes
        assertEquals("1", JXLSDKMgr.GetQueryData(6, "gift code 42"));
        // Key 6 is checked through the system clipboard itself, and key 7 must then return that
        // same text from it.
        ClipboardManager cm = (ClipboardManager) TestApp.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift code 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("gift code 42", JXLSDKMgr.GetQueryData(7, ""));

        // 999 echoes; an unknown key answers ""
        assertEquals("ping", JXLSDKMgr.GetQueryData(999, "ping"));
        // Key 5 isn't handled, so the empty string comes back even for a non-empty argument.
        assertEquals("", JXLSDKMgr.GetQueryData(5, "x"));
    }

    @Test
    public void userIdAndKycApp() throws Exception {
        TestApp.launch();
        String id = TestApp.login();
        assertTrue(TestApp.server.m_Accounts.containsKey(id));
        assertEquals(id, JXLSDKMgr.GetQueryData(1000, ""));

        // 998: the KYC app is started for a result with the account
        JXLSDKMgr.GetQueryData(998, "");
        // The KYC launch goes through startActivityForResult, so the shadow's record holds the
        // component, request code 11253 and the JSON "data" extra whose "aid" is the logged-in id.
        ShadowActivity.IntentForResult started = shadowOf(TestApp.activity).getNextStartedActivityForResult();
        assertEquals("com.xl.kycapp", started.intent.getComponent().getPackageName());
        assertEquals("com.xl.kycapp.KYCActivity", started.intent.getComponent().getClassName());
        assertEquals(11253, started.requestCode);
        assertEquals(id, new JSONObject(started.intent.getStringExtra("data")).getString("aid"));

        // its answers: verified, failed, cancelled
        TestApp.result(started.intent, Activity.RESULT_OK, new Intent().putExtra("status", 1).putExtra("data", "verified:" + id));
        // Status 1 puts the returned data after the event name, status 0 gives the name with
        // nothing after the colon, and a cancelled result raises no event.
        assertEquals("XLSDK_KYC:verified:" + id, events.find("XLSDK_KYC"));
        events.list.clear();
        TestApp.result(started.intent, Activity.RESULT_OK, new Intent().putExtra("status", 0));
        assertEquals("XLSDK_KYC:", events.find("XLSDK_KYC"));
        events.list.clear();
        TestApp.result(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(events.has("XLSDK_KYC"));
    }

    @Test
    public void ageViewTestShowsTheOverlay() throws Exception {
        TestApp.launch();
        JXLSDKMgr.GetQueryData(997, "");
        TestApp.idle();
        assertTrue(TestApp.view(R.id.xl_ac_agecheck).isShown());
        TestApp.click(R.id.xl_ac_close);
        assertNull(TestApp.activity.findViewById(R.id.xl_ac_agecheck));
    }

    @Test
    public void anrTestBlocksTheCallingThread() throws Exception {
        TestApp.launch();
        long t = System.currentTimeMillis();
        // Key -1 answers "" only after holding the calling thread, and the elapsed wall time must
        // reach 6000 ms.
        assertEquals("", JXLSDKMgr.GetQueryData(-1, ""));
        assertTrue(System.currentTimeMillis() - t >= 6000);
    }
}
