/*
 * Receives install-referrer broadcasts and only logs the "referrer" extra; nothing is stored or
 * forwarded.
 */
package com.xl.sdk.ibridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallRefferrer extends BroadcastReceiver {
	final static String TAG = "InstallRefferrer";
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // Null when the broadcast has no such extra, and the log then shows "null".
        String campaignData = intent
                .getStringExtra("referrer");

        Log.i(TAG, "campaignData=" + campaignData);
        
        Log.i(TAG, "AppsFlyer INSTALL_REFERRER!");
    }
}
