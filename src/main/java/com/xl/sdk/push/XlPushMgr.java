/*
 * Schedules local notifications with AlarmManager and keeps each one in a private
 * SharedPreferences store. Each record is a JSON string keyed by its push ID, and the store also
 * holds a boolean push-switch entry. setPush normalizes the time, saves the record, arms a
 * PendingIntent that delivers the ALARM action to XlPushService, then sends the service a PUSH
 * intent. resetPushEvents and cancelAllPush walk the stored records to re-arm or cancel them. All
 * three startPushService overloads start the service only when the store holds at least one entry.
 * mIsAlarmIntent limits the exact-alarm permission dialog to one showing until onResume clears it.
 */
package com.xl.sdk.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.xl.sdk.XlUtil;
import com.xl.sdk.kotlinUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class XlPushMgr {

    /**
     * Set when setPush shows the exact-alarm dialog, so later calls skip it. onResume resets it to
     * false.
     */
    static boolean mIsAlarmIntent = false;

    private static final String TAG = "XlPushMgr";
    /**
     * Actions that XlPushService receives; each intent built here sets one of them.
     */
    static final String INTENT_ACTION_PUSHSWITCH = "xlPushMgr_intent_action_PUSHSWITCH";
    static final String INTENT_ACTION_PUSH = "xlPushMgr_intent_action_PUSH";
    static final String INTENT_ACTION_ALARM = "xlPushMgr_intent_action_ALARM";
    static final String INTENT_ACTION_CANCELPUSH = "xlPushMgr_intent_action_CANCELPUSH";
    static final String INTENT_ACTION_SERVICE_RESTART = "xlPushMgr_intent_action_SERVICE_RESTART";
    static final String INTENT_ACTION_SHOWEVENTS = "xlPushMgr_intent_action_SHOWEVENTS";

    static final String MSG_NOT_START_SERVICE = "No push event need send to PushService.";

    /**
     * Keys in this store are push IDs written as decimal strings, and the values are JSON objects
     * with the keys below. The exception is STORE_KEY_PUSHSWITCH, which holds a boolean.
     */
    static final String STORE_NAME = "xl_PushMgr_Prefs";
    static final String STORE_KEY_PUSHSWITCH = "pushsw";
    static final String STORE_KEY_PUSHID = "pushid";
    static final String STORE_KEY_TITLE = "title";
    static final String STORE_KEY_TEXT = "text";
    static final String STORE_KEY_TIMESTAMP = "timestamp";
    static final String STORE_KEY_DAILY = "daily";

    public static void init(Context context) {
        if (context == null) return;
        showAllSavePushData(context);
        startPushService(context);
    }

    public static void onResume() {
        XlPushMgr.mIsAlarmIntent = false;
    }

    /**
     * Starts the given intent without the stored-count check that the startPushService overloads
     * apply.
     */
    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }

    public static void startPushService(Context context) {
        if (context == null) return;

        // The count includes the push-switch entry, so a stored switch alone is enough to start
        // the service.
        if (XlPushMgr.getSavePushCount(context) > 0) {
            try {
                startService(context, new Intent(context, XlPushService.class));
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        } else {
            Log.d(TAG, MSG_NOT_START_SERVICE);
        }
    }

    public static void startPushService(Context context, Intent intent) {
        if (context == null) return;

        if (XlPushMgr.getSavePushCount(context) > 0) {
            try {
                startService(context, intent);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        } else {
            Log.d(TAG, MSG_NOT_START_SERVICE);
        }
    }

    public static void startPushService(Context context, String kIntentActionName) {
        if (context == null) return;

        if (XlPushMgr.getSavePushCount(context) > 0) {
            try {
                Intent intent = new Intent(context, XlPushService.class);
                intent.setAction(kIntentActionName);
                startService(context, intent);
            } catch (Exception e) {
                Log.e(TAG, e.getLocalizedMessage());

            }
        } else {
            Log.d(TAG, MSG_NOT_START_SERVICE);
        }

    }

    public static void stopPushService(Context context) {
        if (context == null) return;

        context.stopService(new Intent(context, XlPushService.class));
    }

    public static void setPush(Context context, int pushID, String title, String text, String yyyyMMdd, String hour, String min, boolean daily) {
        if (context == null) return;

        // Only the length is checked; non-digits fail below in parseInt.
        if (yyyyMMdd.length() != 8) {
            Log.e(TAG, "setPush Date format error. ex: 20170101");
            return;
        }

        try {
            // Fields are read as local time. For example, "20170101" with hour "9" and min "30"
            // gives 1 Jan 2017 09:30.
            int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
            int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
            int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
            int intHour = Integer.parseInt(hour);
            int intMin = Integer.parseInt(min);

            Calendar calendar = Calendar.getInstance();
            // clear() zeroes seconds and milliseconds. The month is shifted by one because
            // Calendar months start at 0. Calendar is lenient by default, so an out-of-range value
            // such as hour 25 rolls into the next day instead of failing.
            calendar.clear();
            calendar.set(year, month - 1, day, intHour, intMin);
            setPush(context, pushID, title, text, calendar.getTimeInMillis(), daily);
        } catch (NumberFormatException e) {
            // A non-numeric field is logged and nothing is stored or scheduled.
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static void setPush(Context context, int pushID, String title, String text, long pushTime, boolean daily) {
        if (context == null) return;

        // api >= 33, 設置通知需要檢查 POST_NOTIFICATIONS 權限
        if (Build.VERSION.SDK_INT >= 33) {
            // Without the permission on API 33+, nothing is stored, armed or sent to the service.
            if (!XlUtil.check_permission(context, Manifest.permission.POST_NOTIFICATIONS)) {
                Log.i(TAG, "Notification need " + Manifest.permission.POST_NOTIFICATIONS + " permission after Android OS & TargetAPI 33");
                Log.d(TAG, "Please Call EnablePush API first for " + Manifest.permission.POST_NOTIFICATIONS + " permission.");
                return;
            }
        }
        Calendar nowCalendar = Calendar.getInstance();

        // 處理每天提醒
        if (daily) {
            Calendar pushCalendar = Calendar.getInstance();
            pushCalendar.clear();
            pushCalendar.setTimeInMillis(pushTime);
            // A daily push keeps only the time of day from pushTime (plus its seconds and millis)
            // and moves it to today's date. For example, with now at 10:00, an input of 09:30
            // becomes today 09:30, which is not after now, so INTERVAL_DAY is added to give
            // tomorrow 09:30. An input of 11:00 stays at today 11:00.
            pushCalendar.set(nowCalendar.get(Calendar.YEAR), nowCalendar.get(Calendar.MONTH), nowCalendar.get(Calendar.DAY_OF_MONTH), pushCalendar.get(Calendar.HOUR_OF_DAY), pushCalendar.get(Calendar.MINUTE));
            if (pushCalendar.getTimeInMillis() <= nowCalendar.getTimeInMillis()) {
                pushTime = pushCalendar.getTimeInMillis() + AlarmManager.INTERVAL_DAY;
            } else {
                pushTime = pushCalendar.getTimeInMillis();
            }
        } else {
            // A one-off time at or before now removes any stored record for this ID and returns
            // before scheduling.
            if (pushTime <= nowCalendar.getTimeInMillis()) { // 判斷時間如果不晚於現在的時間就清除
                Log.e(TAG, String.format("pushID: %d pushTime(%s) <= nowTime(%s)", pushID, getHumanTime(pushTime), getHumanTime(nowCalendar.getTimeInMillis())));
                XlPushMgr.clearPush(context, "" + pushID);
                return;
            }
        }


        // 儲存到 Push event
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put(STORE_KEY_PUSHID, pushID);
            jsonData.put(STORE_KEY_TITLE, title);
            jsonData.put(STORE_KEY_TEXT, text);
            jsonData.put(STORE_KEY_TIMESTAMP, pushTime);
            jsonData.put(STORE_KEY_DAILY, daily);

            // Overwrites any earlier record with the same ID. The record is saved even when the
            // exact alarm below cannot be armed.
            XlPushMgr.savePush(context, "" + pushID, jsonData.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The timestamp is logged in seconds, pushTime / 1000.
        Log.d(TAG, String.format("setPush pushID: %d timestamp: %s date: %s daily:%d", pushID, "" + (pushTime / 1000L), getHumanTime(pushTime), daily ? 1 : 0));


        // 設置 pending intent
        Intent pushIntent = new Intent(context, XlPushService.class);
        pushIntent.setAction(INTENT_ACTION_ALARM);
        pushIntent.putExtra(STORE_KEY_PUSHID, pushID);
        pushIntent.putExtra(STORE_KEY_TITLE, title);
        pushIntent.putExtra(STORE_KEY_TEXT, text);
        pushIntent.putExtra(STORE_KEY_DAILY, daily);
        pushIntent.putExtra(STORE_KEY_TIMESTAMP, pushTime);

        // The request code pushID, together with the ALARM action and service component,
        // identifies one PendingIntent per ID. Extras do not take part in PendingIntent matching,
        // so FLAG_UPDATE_CURRENT replaces the extras, and calling setPush again with the same ID
        // re-arms that alarm rather than adding another. cancelPush depends on building the same
        // match.
        PendingIntent pendingIntent = PendingIntent.getService(context, pushID, pushIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (daily) {
            // Repeating inexact alarms may fire later than pushTime, and they repeat each day from
            // then on.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, pushTime, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            // On API 31+ the alarm is armed only if exact alarms are allowed. Otherwise no alarm
            // is set for this push, and the settings dialog is shown once per mIsAlarmIntent
            // cycle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // System permission required after Android 12
                if (alarmManager.canScheduleExactAlarms()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pendingIntent);
                } else {
                    Log.e(TAG, Build.VERSION.SDK_INT + " Permission " + Manifest.permission.SCHEDULE_EXACT_ALARM + " needed in api " + Build.VERSION_CODES.S);

                    if (!XlPushMgr.mIsAlarmIntent) {
                        XlPushMgr.mIsAlarmIntent = true;
                        XlUtil.showScheduleExactAlarmDialog();
                    }
                }
            } else {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, pushTime, pendingIntent);
            }
        }


        // 重新設置新的 push event
        Intent startIntent = new Intent(context, XlPushService.class);
        startIntent.setAction(INTENT_ACTION_PUSH);
        startIntent.putExtra(STORE_KEY_PUSHID, pushID);
        startIntent.putExtra(STORE_KEY_DAILY, daily);
        startIntent.putExtra(STORE_KEY_TIMESTAMP, pushTime);

        // The record saved above makes the stored count at least one, because apply updates the
        // in-memory store at once. That means this intent reaches the service.
        XlPushMgr.startPushService(context, startIntent);
    }

    /**
     * Returns true only when pushTimestamp is strictly before now. A timestamp equal to now counts
     * as not passed.
     */
    public static boolean isTimePassOrNot(long pushTimestamp) {
        boolean result = true;
        Calendar nowCalendar = Calendar.getInstance();
        long nowTime = nowCalendar.getTimeInMillis();

        // 判斷時間如果比現在的時間還要小就表示過期
        if (pushTimestamp >= nowTime) {
            result = false;
        }

        return result;
    }

    public static void resetPushEvents(Context context) {
        if (context == null) return;

        // 重新設定所有 Push Event，無法解析的直接清除
        try {
            // Iterates a snapshot taken by getAll, while cancelPush and setPush rewrite the store
            // inside the loop.
            SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            Map<String, ?> pushMap = prefs.getAll();

            String pushKey;
            JSONObject pushJsonObject;
            // Entries that parse but lack a field are skipped and kept. Entries that do not parse
            // are removed; the push switch is kept.
            for (Map.Entry<String, ?> eachData: pushMap.entrySet()) {
                if (STORE_KEY_PUSHSWITCH.equals(eachData.getKey())) continue;
                pushJsonObject = XlPushMgr.getJsonObj(eachData.getValue().toString());

                if (pushJsonObject != null) {
                    try {
                        // 先取消原來設置的通知，再重新設置
                        int pushID = pushJsonObject.getInt(XlPushMgr.STORE_KEY_PUSHID);
                        String title = pushJsonObject.getString(XlPushMgr.STORE_KEY_TITLE);
                        String text = pushJsonObject.getString(XlPushMgr.STORE_KEY_TEXT);
                        long timestamp = pushJsonObject.getLong(XlPushMgr.STORE_KEY_TIMESTAMP);
                        boolean daily = pushJsonObject.getBoolean(XlPushMgr.STORE_KEY_DAILY);
                        // cancelPush also removes the record, so setPush must follow to store it
                        // again. A daily record is moved to its next occurrence, and a one-off
                        // whose time has passed stays removed.
                        XlPushMgr.cancelPush(context, pushID);
                        XlPushMgr.setPush(context, pushID, title, text, timestamp, daily);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pushKey = eachData.getKey();
                    XlPushMgr.clearPush(context, pushKey);
                }
            }
        } catch (NullPointerException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Sends CANCELPUSH to the service before removing the record, so the stored-count check still
     * sees this record and the intent gets through. It then cancels the alarm and deletes the
     * stored entry.
     */
    public static void cancelPush(Context context, int pushID) {
        if (context == null) return;

        Log.d(TAG, "cancelPush pushID: " + pushID);
        // Cancel pendingIntent for pushID
        Intent intent = new Intent(context, XlPushService.class);
        intent.setAction(INTENT_ACTION_CANCELPUSH);
        intent.putExtra(STORE_KEY_PUSHID, pushID);

        // The alarm matches only a PendingIntent made as setPush made it: service, ALARM action, pushID.
        Intent alarmIntent = new Intent(context, XlPushService.class);
        alarmIntent.setAction(INTENT_ACTION_ALARM);
        // Built with the same component, action and request code as in setPush, so cancel() finds
        // that alarm even though no extras are set here.
        PendingIntent pendingIntent = PendingIntent.getService(context, pushID, alarmIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pendingIntent);
        startPushService(context, intent);

        clearPush(context, "" + pushID);
    }


    public static void cancelAllPush(Context context) {
        if (context == null) return;

        try {
            SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            Map<String, ?> pushMap = prefs.getAll();

            JSONObject pushJsonObject;
            for (Map.Entry<String, ?> eachData : pushMap.entrySet()) {
                // The push-switch value is a boolean and does not parse as a JSON object, so it is
                // skipped here.
                pushJsonObject = XlPushMgr.getJsonObj(eachData.getValue().toString());
                if (pushJsonObject != null) {
                    try {
                        int pushID = pushJsonObject.getInt(XlPushMgr.STORE_KEY_PUSHID);
                        XlPushMgr.cancelPush(context, pushID);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Also wipes any entries whose ID could not be read; the push switch is kept.
            clearAllPush(context);
            // The switch is restored only if it was stored as a Boolean.
            if (pushMap.get(STORE_KEY_PUSHSWITCH) instanceof Boolean) savePushSwitch(context, (Boolean) pushMap.get(STORE_KEY_PUSHSWITCH));
        } catch (NullPointerException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    public static void showAllSavePushData(Context context) {
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        try {
            Map<String, ?> pushMap = prefs.getAll();
            // getPushSwitch reports true when no switch has been saved.
            Log.d(TAG, "showAllSavePushData count: " + pushMap.size() + " enable: " + XlPushMgr.getPushSwitch(context));
            for (Map.Entry<String, ?> eachData : pushMap.entrySet()) {
                Log.d(TAG, eachData.getValue().toString());
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "showAllSavePushData count: 0 ");
        }
    }

    /**
     * Returns the number of all entries in the store, including the push switch, or 0 for a null
     * context.
     */
    public static int getSavePushCount(Context context) {
        if (context == null) return 0;

        int result = 0;
        try {
            SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
            Map<String, ?> pushMap = prefs.getAll();
            result = pushMap.size();
        } catch (NullPointerException e) {;}

        return result;
    }

    /**
     * Returns null for an empty reference or text that does not parse as a JSON object, logging
     * the parse error.
     */
    private static JSONObject getJsonObj(String kJsonString) {
        JSONObject result = null;
        if (kJsonString == "") return null;

        try {
            result = new JSONObject(kJsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    static void savePush(Context context, String key, String value) {
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates memory at once and writes to disk later, so reads right after this call
        // already see the new value.
        editor.apply();
    }

    static void clearPush(Context context, String key) {
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    static void clearAllPush(Context context) {
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    static void savePushSwitch(Context context, boolean isPushOn) {
        if (context == null) return;

        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(STORE_KEY_PUSHSWITCH, isPushOn);
        editor.apply();
    }

    public static boolean getPushSwitch(Context context) {
        if (context == null) return false;

        boolean isPushOn = false;
        SharedPreferences prefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        // Defaults to on when no switch has been saved.
        isPushOn = prefs.getBoolean(STORE_KEY_PUSHSWITCH, true);
        return isPushOn;
    }

    public static void OnPushSwitch(Activity activity, boolean isPushOn) {
        if (activity == null) return;

        Log.d(TAG, "OnPushSwitch " + isPushOn);

        // 準備要打開推播時需要先再檢查一下權限
        if (isPushOn) {
            // The permission check runs only when switching on, and before the new state is saved.
            kotlinUtil.Companion.checkPushNotificationPermission(activity);
        }

        XlPushMgr.savePushSwitch(activity, isPushOn);

        Intent intent = new Intent(activity, XlPushService.class);
        intent.setAction(INTENT_ACTION_PUSHSWITCH);
        intent.putExtra(STORE_KEY_PUSHSWITCH, isPushOn);



        // Because the switch was just saved, the store holds at least one entry and the PUSHSWITCH
        // intent is started.
        XlPushMgr.startPushService(activity, intent);

    }

    public static String getHumanTime(long timestamp) {
        Date date = new Date(timestamp);
        return getHumanTime(date);
    }

    public static String getHumanTime(Date date) {
        // Formats in the device's default time zone and locale, for example "20170101 09:30:00".
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        return df.format(date);
    }
}
