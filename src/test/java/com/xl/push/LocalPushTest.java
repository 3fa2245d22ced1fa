/*
 * Schedules local pushes through JXLSDKMgr.LocalPushAdd under Robolectric and follows them through
 * AlarmManager, the alarm's PendingIntent, XlPushService and NotificationManager. setUp grants the
 * notification permission, allows exact alarms, switches push on and clears every push. It then
 * cancels notifications and drains the started-service queue, so each test sees only what it
 * causes. alarm finds a scheduled alarm by the pushid extra on an XlPushService intent, and fire
 * triggers it and runs each started service by hand. at builds the local wall-clock times that the
 * assertions compare against.
 */
package com.xl.push;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xl.sdk.push.XlPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Local push: LocalPushAdd → alarm → XlPushService → notification; clear, clear all, the push switch. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {
    /**
     * Fetched fresh in each setUp; the tests inspect the shadows of these two services.
     */
    AlarmManager m_Alarms;
    NotificationManager m_Notes;

    @Before
    public void setUp() throws Exception {
        TestApp.launch();
        shadowOf(TestApp.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        m_Alarms = (AlarmManager) TestApp.activity.getSystemService(Context.ALARM_SERVICE);
        m_Notes = (NotificationManager) TestApp.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        JXLSDKMgr.OnEnablePush();
        JXLSDKMgr.LocalPushClearAll();
        TestApp.idle();
        // Drops any notification left from setup, so getNotification(id) later sees only what the
        // test posted.
        m_Notes.cancelAll();
        // The result is thrown away: this call only empties Robolectric's started-service queue.
        startedServices();
    }

    /** The alarm set for a push id (null when none). */
    ShadowAlarmManager.ScheduledAlarm alarm(int pushID) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(m_Alarms).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Alarms for other components or other ids are skipped. An intent without the extra
            // reads as -1, which matches no id used here.
            if (i.getComponent().getClassName().equals(XlPushService.class.getName()) && i.getIntExtra("pushid", -1) == pushID)
                return a;
        }
        return null;
    }

    List<Intent> startedServices() {
        List<Intent> list = new ArrayList<>();
        // getNextStartedService hands out each started intent once and then null, so this loop
        // drains the queue and a second call returns an empty list.
        for (Intent i; (i = shadowOf(TestApp.activity.getApplication()).getNextStartedService()) != null; ) list.add(i);
        return list;
    }

    /** Android fires the alarm: its PendingIntent starts XlPushService, which runs the command. */
    void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Firing only sends the PendingIntent, which Robolectric records as a started service. The
        // service must still be built and given a start command here, with start id 1, for the
        // notification to appear.
        shadowOf(m_Alarms).fireAlarm(alarm);
        for (Intent i : startedServices())
            Robolectric.buildService(XlPushService.class, i).create().startCommand(0, 1);
    }

    /**
     * Local time days from now at hour:min, with seconds and milliseconds zeroed. For example,
     * at(1, 9, 30) is tomorrow at 09:30:00.000; adding to DAY_OF_MONTH rolls over month ends.
     */
    static long at(int days, int hour, int min) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, min);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void pushAddedByDateFiresNotification() {
        // The date goes as yyyyMMdd and the hour and minute go as separate text. The SDK must
        // combine them into tomorrow 09:30 local time, which the trigger time is compared with.
        String tomorrow = new SimpleDateFormat("yyyyMMdd").format(at(1, 0, 0));
        JXLSDKMgr.LocalPushAdd(7, "Energy full", "Come back and play", tomorrow, "9", "30", false);

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(7);
        assertNotNull(alarm);
        assertEquals(at(1, 9, 30), alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // No notification may exist before the alarm fires.
        assertNull(shadowOf(m_Notes).getNotification(7));

        fire(alarm);
        Notification n = shadowOf(m_Notes).getNotification(7);
        assertNotNull(n);
        assertEquals("Energy full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and play", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.contentIntent);
    }

    @Test
    public void pushAddedByEpochSecondsRepeatsDaily() {
        long time = at(-1, 20, 15);   // yesterday 20:15: daily keeps the hour and minute
        // This overload takes epoch seconds as text, hence time / 1000.
        JXLSDKMgr.LocalPushAdd(11, "Daily", "Bonus ready", "" + time / 1000, true);

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(11);
        assertNotNull(alarm);
        // The next trigger is today 20:15 if that is still ahead, otherwise tomorrow 20:15. At
        // 21:00, for example, it is tomorrow, so a past start is moved forward by whole days, not
        // dropped.
        long next = at(0, 20, 15) > System.currentTimeMillis() ? at(0, 20, 15) : at(1, 20, 15);
        assertEquals(next, alarm.triggerAtTime);
        // Daily pushes must repeat at AlarmManager.INTERVAL_DAY.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        fire(alarm);
        assertEquals("Bonus ready", shadowOf(m_Notes).getNotification(11).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void clearCancelsOneAlarmAndClearAllTheRest() {
        // One hour ahead, in seconds, so every push here lies in the future and gets scheduled.
        long inOneHour = System.currentTimeMillis() / 1000 + 3600;
        JXLSDKMgr.LocalPushAdd(21, "A", "a", "" + inOneHour, false);
        JXLSDKMgr.LocalPushAdd(22, "B", "b", "" + inOneHour, false);
        // 23 repeats, so clear all is shown to cancel repeating alarms as well.
        JXLSDKMgr.LocalPushAdd(23, "C", "c", "" + inOneHour, true);
        assertNotNull(alarm(21));

        // Clearing one id must leave the other ids scheduled.
        JXLSDKMgr.LocalPushClear(21);
        assertNull(alarm(21));
        assertNotNull(alarm(22));

        JXLSDKMgr.LocalPushClearAll();
        assertNull(alarm(22));
        assertNull(alarm(23));
    }

    @Test
    public void switchOffKeepsNotificationsAwayAndSurvivesClearAll() {
        JXLSDKMgr.LocalPushAdd(31, "Off", "not shown", "" + (System.currentTimeMillis() / 1000 + 3600), false);
        // The push is scheduled while push is on and switched off afterwards, so its alarm exists
        // but firing it must post nothing.
        JXLSDKMgr.OnDisablePush();
        assertFalse(JXLSDKMgr.IsPushEnable());

        fire(alarm(31));
        assertNull(shadowOf(m_Notes).getNotification(31));

        // Clear all removes pushes but leaves the switch off; only OnEnablePush turns it back on.
        JXLSDKMgr.LocalPushClearAll();
        assertFalse(JXLSDKMgr.IsPushEnable());

        JXLSDKMgr.OnEnablePush();
        assertTrue(JXLSDKMgr.IsPushEnable());
    }

    @Test
    public void pushesTheCodeRefuses() {
        // a one-shot time already past, a date not of the form yyyyMMdd, no notification permission
        JXLSDKMgr.LocalPushAdd(41, "Past", "p", "" + (System.currentTimeMillis() / 1000 - 60), false);
        JXLSDKMgr.LocalPushAdd(42, "Bad date", "d", "2030011", "9", "30", false);
        // A non-numeric hour is refused as well.
        JXLSDKMgr.LocalPushAdd(43, "Bad hour", "h", "20300110", "nine", "30", false);
        shadowOf(TestApp.activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        JXLSDKMgr.LocalPushAdd(44, "No permission", "n", "" + (System.currentTimeMillis() / 1000 + 3600), false);
        // None of the four calls may leave an alarm or start the service.
        assertTrue(shadowOf(m_Alarms).getScheduledAlarms().isEmpty());
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void exactAlarmNotAllowedAsksOnce() {
        // With exact alarms not allowed, the push is not scheduled and a dialog asks the person.
        // Pressing the negative button posts XLSDK_EXACT_ALARM_DIALOG:0.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        long inOneHour = System.currentTimeMillis() / 1000 + 3600;
        JXLSDKMgr.LocalPushAdd(51, "Exact", "e", "" + inOneHour, false);
        TestApp.idle();
        assertNull(alarm(51));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TestApp.pressAlert(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(TestApp.events.has("XLSDK_EXACT_ALARM_DIALOG:0"));

        // asked again only after the game came back to the front
        ShadowAlertDialog.reset();
        // While the game stays in front, a second push shows no dialog; the pause and resume below
        // make the next push ask again.
        JXLSDKMgr.LocalPushAdd(52, "Exact", "e", "" + inOneHour, false);
        TestApp.idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        TestApp.controller.pause().resume();
        JXLSDKMgr.LocalPushAdd(53, "Exact", "e", "" + inOneHour, false);
        TestApp.idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
