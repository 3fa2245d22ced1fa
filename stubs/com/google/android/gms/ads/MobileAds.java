// Stand-in for Google Mobile Ads' MobileAds: ad services aren't on these machines. Initialization
// reports AdMob itself ready (every stand-in ad is served by it) on the main thread.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last request configuration in a static field so openAdInspector can list its test
 * device ids; initialize posts one "Ready" status to the main looper, with the latency measured
 * from the call.
 */
public class MobileAds {
    private static RequestConfiguration s_RequestConfiguration = new RequestConfiguration.Builder().build();

    public static String getVersion() { return "stand-in"; }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final long start = SystemClock.elapsedRealtime();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, AdapterStatus> map = new HashMap<>();
                map.put("com.google.android.gms.ads.MobileAds",
                        new AdapterStatus("Ready", (int) (SystemClock.elapsedRealtime() - start)));
                if (listener != null)
                    listener.onInitializationComplete(new InitializationStatus(map));
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        s_RequestConfiguration = configuration;
    }

    /** A plain dialog listing the test devices; closing it closes the inspector. */
    public static void openAdInspector(Context context, final OnAdInspectorClosedListener listener) {
        if (!(context instanceof Activity)) {
            listener.onAdInspectorClosed(new AdInspectorError(0, "The ad inspector needs an Activity."));
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Ad Inspector")
                .setMessage("Test devices: " + new ArrayList<>(s_RequestConfiguration.m_kTestDeviceIds))
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) { listener.onAdInspectorClosed(null); }
                })
                .show();
    }
}
