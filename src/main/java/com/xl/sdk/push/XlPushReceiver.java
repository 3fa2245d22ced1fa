/*
 * Logs each received broadcast action, and for exact-alarm-permission state changes also logs the
 * intent's data string. Below API 26 it asks XlPushMgr to start the push service, which happens
 * only if push data is stored; on API 26 and above it only logs.
 */
package com.xl.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class XlPushReceiver extends BroadcastReceiver {
    private static final String TAG = "XlPushReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with a null context, intent or action are ignored.
        if ((context != null) && (intent != null) && (intent.getAction() != null)) {
            String kIntentAction = intent.getAction();
            Log.d(TAG, "onReceive action: " + kIntentAction);
            if ("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equals(kIntentAction)) {
                Log.d(TAG, "ScheduleExactAlarm Permission: " + intent.getDataString());
            }
            if (Build.VERSION.SDK_INT < 26){
                XlPushMgr.startPushService(context);
            } else {
                Log.d(TAG, "API >= 26. App Not allowed to start service Intent in background");
            }

        }
    }
}
