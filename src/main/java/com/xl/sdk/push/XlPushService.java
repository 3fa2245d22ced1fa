package com.xl.sdk.push;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

import java.util.Map;

/**
 * Carries out what XlPushMgr asks for: ALARM posts the local notification, and a start without an
 * action (app start, XlPushReceiver, XlPushAccessibilityService) or SHOWEVENTS re-arms the stored
 * pushes and shows the ones whose time passed while no alarm could fire. Each command is handled at once and the service then stops.
 */
public class XlPushService extends Service {
    private static final String TAG = "XlPushService";
    static final String CHANNEL_ID = "xl_local_push";
    static final String CHANNEL_NAME = "Local Notification";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String kAction = (intent == null) ? null : intent.getAction();
        Log.d(TAG, "onStartCommand action: " + kAction);

        if (kAction == null || XlPushMgr.INTENT_ACTION_SHOWEVENTS.equals(kAction)) {
            showEvents();
        } else if (XlPushMgr.INTENT_ACTION_ALARM.equals(kAction)) {
            onAlarm(intent);
        }
        // PUSH, CANCELPUSH and PUSHSWITCH: XlPushMgr has already set or cancelled the alarm and
        // saved the switch (which notifyPush reads), so nothing is left to do here.

        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * A one-time push is removed from the store once it fired; a daily one keeps its entry with
     * the next day's time, since its alarm repeats by itself.
     */
    void onAlarm(Intent intent) {
        int pushID = intent.getIntExtra(XlPushMgr.STORE_KEY_PUSHID, 0);
        String title = intent.getStringExtra(XlPushMgr.STORE_KEY_TITLE);
        String text = intent.getStringExtra(XlPushMgr.STORE_KEY_TEXT);
        boolean daily = intent.getBooleanExtra(XlPushMgr.STORE_KEY_DAILY, false);
        long timestamp = intent.getLongExtra(XlPushMgr.STORE_KEY_TIMESTAMP, 0);
        Log.d(TAG, String.format("alarm pushID: %d daily: %b", pushID, daily));

        // A push cleared after its alarm was set (LocalPushClear) is no longer stored: not shown.
        JSONObject jsonData = getStoredPush(this, pushID);
        if (jsonData == null) {
            Log.d(TAG, "pushID " + pushID + " is not stored any more.");
            cancelAlarm(this, pushID);
            return;
        }

        notifyPush(pushID, title, text);

        if (daily) {
            long nextTime = timestamp;
            while (nextTime <= System.currentTimeMillis())
                nextTime += AlarmManager.INTERVAL_DAY;
            try {
                jsonData.put(XlPushMgr.STORE_KEY_TIMESTAMP, nextTime);
                XlPushMgr.savePush(this, "" + pushID, jsonData.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            XlPushMgr.clearPush(this, "" + pushID);
        }
    }

    /**
     * Stored pushes whose time has passed are shown now (their alarm was lost, e.g. by a reboot);
     * one-time ones are then dropped, daily ones moved on. Every push still ahead is set again,
     * as alarms do not outlive a reboot.
     */
    void showEvents() {
        SharedPreferences prefs = getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> eachData : prefs.getAll().entrySet()) {
            // The push switch lives in the same store and is not a push.
            if (XlPushMgr.STORE_KEY_PUSHSWITCH.equals(eachData.getKey()))
                continue;
            try {
                JSONObject json = new JSONObject(eachData.getValue().toString());
                int pushID = json.getInt(XlPushMgr.STORE_KEY_PUSHID);
                String title = json.getString(XlPushMgr.STORE_KEY_TITLE);
                String text = json.getString(XlPushMgr.STORE_KEY_TEXT);
                long timestamp = json.getLong(XlPushMgr.STORE_KEY_TIMESTAMP);
                boolean daily = json.getBoolean(XlPushMgr.STORE_KEY_DAILY);

                if (XlPushMgr.isTimePassOrNot(timestamp)) {
                    notifyPush(pushID, title, text);
                    if (!daily) {
                        cancelAlarm(this, pushID);
                        XlPushMgr.clearPush(this, "" + pushID);
                        continue;
                    }
                }
                // setPush moves a daily push to its next time and sets the alarm again.
                XlPushMgr.setPush(this, pushID, title, text, timestamp, daily);
            } catch (Exception e) {
                Log.e(TAG, "bad push entry " + eachData.getKey() + ": " + e);
            }
        }
    }

    /**
     * Cancels the alarm XlPushMgr.setPush set: same component, action and request code.
     */
    static void cancelAlarm(Context context, int pushID) {
        Intent alarmIntent = new Intent(context, XlPushService.class);
        alarmIntent.setAction(XlPushMgr.INTENT_ACTION_ALARM);
        PendingIntent pendingIntent = PendingIntent.getService(context, pushID, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            Log.d(TAG, "alarm canceled pushID: " + pushID);
        }
    }

    static JSONObject getStoredPush(Context context, int pushID) {
        SharedPreferences prefs = context.getSharedPreferences(XlPushMgr.STORE_NAME, Context.MODE_PRIVATE);
        String kValue = prefs.getString("" + pushID, null);
        if (kValue == null)
            return null;
        try {
            return new JSONObject(kValue);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Not shown while push is switched off, nor while the game is in front (known only when
     * XlPushAccessibilityService runs). Tapping the notification opens the game.
     */
    void notifyPush(int pushID, String title, String text) {
        if (!XlPushMgr.getPushSwitch(this)) {
            Log.d(TAG, "push switch is off, pushID " + pushID + " not shown.");
            return;
        }
        if (XlPushAccessibilityService.isForeground(getPackageName())) {
            Log.d(TAG, "app in foreground, pushID " + pushID + " not shown.");
            return;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentTitle(title == null ? "" : title);
        builder.setContentText(text == null ? "" : text);
        builder.setTicker(title);
        builder.setAutoCancel(true);
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        builder.setWhen(System.currentTimeMillis());

        int nResId = getResources().getIdentifier("ic_push_small", "drawable", getPackageName());
        builder.setSmallIcon(nResId != 0 ? nResId : getApplicationInfo().icon);

        nResId = getResources().getIdentifier("ic_launcher", "mipmap", getPackageName());
        if (nResId == 0) nResId = getResources().getIdentifier("app_icon", "mipmap", getPackageName());
        if (nResId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), nResId);
            if (bitmap != null) builder.setLargeIcon(bitmap);
        }

        nResId = getResources().getIdentifier("xlpush_small_icon_color", "string", getPackageName());
        if (nResId != 0) {
            try {
                builder.setColor(Color.parseColor(getResources().getString(nResId)));
            } catch (Exception e) {
                // an invalid colour keeps the default
            }
        }

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(this, pushID, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

        manager.notify(pushID, builder.build());
        Log.d(TAG, String.format("notify pushID: %d title: %s", pushID, title));
    }
}
