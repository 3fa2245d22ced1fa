/*
 * Checks how a game event goes from JXLSDKMgr to the log server upload, read back through
 * TestApp.waitUploaded and uploaded, and to Firebase Analytics, Facebook's AppEventsLogger and
 * AppsFlyer, whose recorded events the helpers search. setUp turns logging on and clears each
 * tracker's record, so a test sees only its own events. The optional last argument of
 * printGameEventLog is a colon list of targets. In the cases here, 0 selects the upload and 1 to 3
 * select the trackers: "1:2:3" reaches all three, and "2:1" reaches Firebase and Facebook. An
 * event with no list is uploaded.
 */
package com.xl.push;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.*;

/** Event logs: XlHttpLog uploads to the log URL (server m_LogLines) and the fan-out to Firebase / Facebook / AppsFlyer. */
@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    /**
     * The Firebase Analytics instance for the launched activity. It is fetched fresh in each
     * setUp.
     */
    FirebaseAnalytics m_Firebase;

    @Before
    public void setUp() throws Exception {
        TestApp.launch();
        // Logging is switched on explicitly, so each test starts with it enabled whatever the
        // previous test left.
        JXLSDKMgr.EventLog_SetEnable(1);
        m_Firebase = FirebaseAnalytics.getInstance(TestApp.activity);
        m_Firebase.m_EventNames.clear();
        m_Firebase.m_EventParams.clear();
        AppEventsLogger.EVENTS.clear();
        // All four records are cleared before each test, so a lookup by name cannot match an
        // earlier test's event.
        AppsFlyerLib.getInstance().m_Events.clear();
    }

    Bundle firebase(String name) {
        // Event names and their parameter Bundles sit in two lists at the same index. The first
        // event with the name is used, and a missing name fails with the whole name list in the
        // message.
        int i = m_Firebase.m_EventNames.indexOf(name);
        assertTrue("firebase " + name + " in " + m_Firebase.m_EventNames, i >= 0);
        return m_Firebase.m_EventParams.get(i);
    }

    static AppEventsLogger.Event facebook(String name) {
        // The scan holds the list's lock. The first event with the name is returned, or null if it
        // was never logged.
        synchronized (AppEventsLogger.EVENTS) {
            for (AppEventsLogger.Event e : AppEventsLogger.EVENTS) if (e.name.equals(name)) return e;
        }
        return null;
    }

    static Map<String, Object> appsFlyer(String name) {
        synchronized (AppsFlyerLib.getInstance().m_Events) {
            for (AppsFlyerLib.LoggedEvent e : AppsFlyerLib.getInstance().m_Events)
                if (e.name.equals(name)) return e.values == null ? new java.util.HashMap<>() : e.values;
        }
        return null;
    }

    @Test
    public void gameEventsReachLogServerAndTrackers() throws Exception {
        String aid = TestApp.login();
        JXLSDKMgr.printGameEventLog(301, "{\"stage\":\"3\"}");
        JXLSDKMgr.printGameEventLog("boss_kill", "{\"boss\":\"dragon\"}");
        // "1:2:3" leaves out 0, so shop_open reaches only the trackers and is never uploaded.
        JXLSDKMgr.printGameEventLog("shop_open", "{\"tab\":\"gems\"}", "1:2:3");
        JXLSDKMgr.printGameEventLog(302, "{\"gold\":5}", "0:1:2:3");

        // waitUploaded blocks until the event with this id reaches the log server and returns its
        // JSON, with the game data as the "remark" string and the account, app and session filled
        // in.
        JSONObject e301 = TestApp.waitUploaded(301);
        assertEquals("{\"stage\":\"3\"}", e301.getString("remark"));
        assertEquals(aid, e301.getString("accountid"));
        assertEquals(JXLSDKMgr.GetAppid(), e301.getString("appid"));
        assertEquals("android", e301.getString("platform"));
        assertEquals(JXLSDKMgr.GetSessionID(), e301.getString("sessionid"));
        assertEquals("{\"boss\":\"dragon\"}", TestApp.waitUploaded("boss_kill").getString("remark"));
        JSONObject e302 = TestApp.waitUploaded(302);
        // count rises with each uploaded event. If 301 has count n, boss_kill has n + 1 and 302
        // has n + 2. shop_open adds nothing because it was not uploaded.
        assertEquals(e301.getInt("count") + 2, e302.getInt("count"));   // boss_kill between, shop_open not logged

        assertEquals(5, facebook("302").params.getInt("gold"));
        // The number 5 in the JSON stays a number for the trackers: an int in Facebook's params
        // and in AppsFlyer's map.
        assertEquals(5, appsFlyer("302").get("gold"));
        assertEquals("gems", firebase("shop_open").getString("tab"));
        assertEquals("gems", facebook("shop_open").params.getString("tab"));
        assertEquals("gems", appsFlyer("shop_open").get("tab"));
        assertTrue(TestApp.uploaded("shop_open").isEmpty());
    }

    @Test
    public void gameStepEventsCarryTheirIdsAndValues() throws Exception {
        String aid = TestApp.login();
        JXLSDKMgr.EventLog_TapToStart();
        JXLSDKMgr.EventLog_ClickEnterWorld("s12");
        JXLSDKMgr.EventLog_CreateCharacterSucceed("elf", "7");
        JXLSDKMgr.EventLog_levelup(12);
        JXLSDKMgr.EventLog_SpentCredits(30, "gem", "sword");

        // EventLog_TapToStart uploads as id 3 with an empty "{}" remark. Firebase records it both
        // by name and as "xga_" + id.
        assertEquals("{}", TestApp.waitUploaded(3).getString("remark"));
        assertNotNull(facebook("tap_to_start"));
        assertNotNull(appsFlyer("tap_to_start"));
        assertTrue(m_Firebase.m_EventNames.contains("tap_to_start"));
        assertTrue(m_Firebase.m_EventNames.contains("xga_3"));
        // Entering the world is id 18. The server id goes into the remark and, under the same key,
        // to Firebase as "xga_18" and to Facebook as "18".
        assertEquals("s12", new JSONObject(TestApp.waitUploaded(18).getString("remark")).getString("serverid"));
        assertEquals("s12", firebase("xga_18").getString("serverid"));
        assertEquals("s12", facebook("18").params.getString("serverid"));
        // Character creation is id 21. The upload names the fields racetype and headPortrait, but
        // the trackers get the race as RaceID, with a fb_mobile_ or af_ prefix on the event name.
        JSONObject race = new JSONObject(TestApp.waitUploaded(21).getString("remark"));
        assertEquals("elf", race.getString("racetype"));
        assertEquals("7", race.getString("headPortrait"));
        assertEquals("elf", firebase("character_make_ok").getString("RaceID"));
        assertEquals("elf", facebook("fb_mobile_character_make_ok").params.getString("RaceID"));
        assertEquals("elf", appsFlyer("af_character_make_ok").get("RaceID"));
        // The level, passed as int 12, reaches each tracker as the string "12" under that
        // tracker's own event and key names.
        assertEquals("12", firebase(FirebaseAnalytics.Event.LEVEL_UP).getString("level"));
        assertEquals("12", facebook("fb_mobile_level_achieved").params.getString("fb_level"));
        assertEquals("12", appsFlyer("af_level_achieved").get("af_level"));
        // AppsFlyer's level event also carries the logged-in account id as af_param_1.
        assertEquals(aid, appsFlyer("af_level_achieved").get("af_param_1"));
        // The spent amount reaches Firebase's standard event as a long under the standard VALUE
        // key.
        assertEquals(30L, firebase(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY).getLong(FirebaseAnalytics.Param.VALUE));
        assertNotNull(facebook("fb_mobile_spent_credits"));
        assertNotNull(appsFlyer("af_spent_credits"));
    }

    @Test
    public void patchEndReportsTheTimeSinceStart() throws Exception {
        JXLSDKMgr.EventLog_patch_start("main");
        // 1100 ms passes between start and end, so "during" reaches at least 1 even if it is
        // counted in whole seconds.
        Thread.sleep(1100);
        JXLSDKMgr.EventLog_patch_error("main", "a.bundle", "crc");
        JXLSDKMgr.EventLog_patch_end("main", "40", "2048");

        // The patch steps upload as ids 101 (start), 102 (error) and 109 (end). Each has its own
        // remark fields.
        assertEquals("main", new JSONObject(TestApp.waitUploaded(101).getString("remark")).getString("flow"));
        assertEquals("crc", new JSONObject(TestApp.waitUploaded(102).getString("remark")).getString("type"));
        JSONObject end = new JSONObject(TestApp.waitUploaded(109).getString("remark"));
        assertEquals("40", end.getString("count"));
        assertEquals("2048", end.getString("size"));
        assertTrue(end.toString(), end.getLong("during") >= 1);
        assertNotNull(facebook("patch_start"));
        assertNotNull(appsFlyer("patch_end"));
        assertTrue(m_Firebase.m_EventNames.contains("patch_end"));
    }

    @Test
    public void disabledLogDropsEventsUntilEnabled() throws Exception {
        JXLSDKMgr.EventLog_SetEnable(0);
        // This event is sent while logging is off.
        JXLSDKMgr.printGameEventLog(401, "{\"n\":1}");
        JXLSDKMgr.EventLog_SetEnable(1);
        JXLSDKMgr.printGameEventLog(402, "{\"n\":2}");
        // The test waits for 402 first, so 401 has had the same time to arrive. An empty result
        // then shows it was dropped, not delayed by the switch.
        TestApp.waitUploaded(402);
        assertTrue(TestApp.uploaded(401).isEmpty());
    }

    @Test
    public void dataTheCodeRefusesOrTrims() throws Exception {
        // not JSON: no target gets it; empty: "{}"; unknown target "9": ignored; booleans are not copied to the trackers
        JXLSDKMgr.printGameEventLog(501, "not json", "0:1:2:3");
        JXLSDKMgr.printGameEventLog(502, "", "0:9");
        JXLSDKMgr.printGameEventLog("e503", "{\"a\":1,\"b\":true}", "2:1");

        // An empty data string uploads as "{}". The unknown target 9 is skipped without stopping
        // target 0.
        assertEquals("{}", TestApp.waitUploaded(502).getString("remark"));
        // Data that is not JSON reaches no target, not even the ones listed in "0:1:2:3".
        assertTrue(TestApp.uploaded(501).isEmpty());
        assertNull(facebook("501"));
        assertFalse(m_Firebase.m_EventNames.contains("501"));
        // Of {"a":1,"b":true}, only the number a is copied to Firebase and Facebook. The boolean b
        // is dropped.
        assertEquals(java.util.Collections.singleton("a"), new java.util.HashSet<>(firebase("e503").keySet()));
        assertEquals(java.util.Collections.singleton("a"), new java.util.HashSet<>(facebook("e503").params.keySet()));
    }
}
