/*
 * Reports battery level and charge state to one listener by registering a receiver for the
 * ACTION_BATTERY_CHANGED broadcast on an Activity. Init must be called on the singleton before
 * registerBatteryReceiver(true); without it, that call returns without registering. Each broadcast
 * is reduced to a state code and a fraction and passed on through onChangedCB.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryHandler {
    private static final String TAG = "BatteryHandler";

    public interface Listener {
        void onStateChanged(int batteryStat, float batteryPct);
    }

    private static volatile BatteryHandler sInstance = null;
    /**
     * Double-checked locking: the volatile field and the second check inside the lock together
     * ensure only one instance is created across threads.
     */
    public static BatteryHandler getInstance() {
        if (sInstance == null) {
            synchronized (BatteryHandler.class) {
                if (sInstance == null) {
                    sInstance = new BatteryHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Activity the receiver is registered on and unregistered from. It stays null until Init.
     */
    Activity m_kActivity = null;

    private Listener mListener = null;

    BatteryStateReceiver m_BatteryStateReceiver = null;

    public void Init(Activity _activity, Listener _listener)
    {
        m_kActivity = _activity;
        mListener = _listener;
    }
    public void onChangedCB(int batteryStat, float batteryPct) {
        if (mListener != null) {
            mListener.onStateChanged(batteryStat, batteryPct);
        }
    }

    private class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Stays -1 when the scale is 0. For example, level 45 on scale 100 gives 0.45.
            float batteryPct = -1;
            if (batteryScale != 0) {
                batteryPct = (float) batteryLevel / batteryScale;
            }

            // State codes: 0 unknown, 1 discharging, 2 charging or not charging, 3 full.
            int batteryStat = 0;
            int chargeState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (chargeState) {
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    batteryStat = 1;
                    break;
                case BatteryManager.BATTERY_STATUS_CHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    batteryStat = 2;
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    batteryStat = 3;
                    break;
            }

            // Being plugged into AC, USB or wireless overrides the status, so a full battery on a
            // charger reports 2 rather than 3.
            int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            if (plugType == BatteryManager.BATTERY_PLUGGED_AC
                    || plugType == BatteryManager.BATTERY_PLUGGED_USB
                    || plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
                batteryStat = 2;
            }

            Log.d(TAG, String.format("plugType: %d batteryStat: %d status: %d batteryPct: %f",
                    plugType, batteryStat, chargeState, batteryPct
            ));

            onChangedCB(batteryStat, batteryPct);
        }
    }

    /**
     * true registers and false unregisters. Thanks to the null checks, repeating a call in the
     * same direction does nothing.
     */
    public void registerBatteryReceiver(boolean isRegisterOrUn)
    {
        if( m_kActivity == null )
            return;

        if(isRegisterOrUn) {
            if(m_BatteryStateReceiver == null ) {
                m_BatteryStateReceiver = new BatteryHandler.BatteryStateReceiver();
                // ACTION_BATTERY_CHANGED is sticky, so registration delivers the current state
                // right away and the listener gets an initial reading.
                m_kActivity.registerReceiver(
                        m_BatteryStateReceiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                );
            }
        } else {
            if( m_BatteryStateReceiver != null ){
                m_kActivity.unregisterReceiver(m_BatteryStateReceiver);
                m_BatteryStateReceiver = null;

            }
        }

    }

}
