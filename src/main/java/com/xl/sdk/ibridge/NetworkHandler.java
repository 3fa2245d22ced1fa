/*
 * Reports the device's current network kind and a signal level to a single listener, both on
 * demand and whenever the system signals a change. Init stores the Activity and listener.
 * GetNetworkType and GetNetworkTypeString read the active network's capabilities and, for
 * cellular, the telephony data type. onRegisterNetworkReceiver hooks up two change sources: a
 * broadcast receiver for connectivity and Wi-Fi RSSI changes, and a phone-state listener for
 * cellular signal strength. Both compute a (type, level) pair and pass it through onChangedCB. The
 * phone listener caches the cellular level in m_nMobileSignalStrength, and the receiver reads it,
 * so Init must run first: while the Activity is null every method returns its default or does
 * nothing.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.reflect.Method;

public class NetworkHandler {
    private static final String TAG = "NetworkHandler";

    /**
     * Type codes returned by GetNetworkType and passed to the listener; VPN is negative, so the
     * 2..5 range check in the phone listener leaves it out of the cellular case.
     */
    public static final int NETWORK_VPN = -1;
    public static final int NETWORK_UNKNOW = 0;
    public static final int  NETWORK_WIFI = 1;
    public static final int  NETWORK_2G = 2;
    public static final int  NETWORK_3G = 3;
    public static final int  NETWORK_4G = 4;
    public static final int  NETWORK_5G = 5;

    /**
     * Set only by Init; while it is null every query returns its default and register/unregister
     * return at once.
     */
    Activity m_kActivity = null;
    private Listener mListener = null;

    /**
     * Receives a type code and a level: the Wi-Fi level for NETWORK_WIFI, the cellular level for
     * codes 2 to 5, and 0 for anything else.
     */
    public interface Listener
    {
        void onNetworkStateChanged(int nNetworkType, int nSignalStrength);
    }

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile NetworkHandler sInstance;

    /**
     * Lazily creates the one shared instance; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static NetworkHandler getInstance() {
        if (sInstance == null) {
            synchronized (NetworkHandler.class) {
                if (sInstance == null) {
                    sInstance = new NetworkHandler();
                }
            }
        }
        return sInstance;
    }
    /**
     * Must be called before any query or registration; calling it again replaces both the Activity
     * and the listener.
     */
    public void Init(Activity ac, Listener listener)
    {
        m_kActivity = ac;
        mListener = listener;
    }

    /**
     * Both the broadcast receiver and the phone listener report through here; with no listener the
     * update is dropped.
     */
    public void onChangedCB(int nNetworkType, int nSignalStrength)
    {
        if(mListener != null)
        {
            mListener.onNetworkStateChanged(nNetworkType, nSignalStrength);
        }
    }

    /**
     * Maps the active network to a type code. Order matters: Wi-Fi is tested before VPN and
     * cellular, so a network that has the Wi-Fi transport reports NETWORK_WIFI even if it also has
     * another. No capabilities, or no INTERNET capability, yields NETWORK_UNKNOW.
     */
    public int GetNetworkType()
    {
        if(m_kActivity == null)
            return NETWORK_UNKNOW;

        ConnectivityManager connectivityManager = (ConnectivityManager) m_kActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null)
            return NETWORK_UNKNOW;

        Network activeNetwork = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkInfo = connectivityManager.getNetworkCapabilities(activeNetwork);
        if(networkInfo == null ||
                !networkInfo.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            return NETWORK_UNKNOW;

        if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        {
            return NETWORK_WIFI;
        }
        else if(networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        {
            return NETWORK_VPN;
        }
        else if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        {
            // getDataNetworkType needs READ_PHONE_STATE, so without that permission a cellular
            // network is reported as NETWORK_4G instead of being looked up.
            if (m_kActivity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
                return NETWORK_4G;

            TelephonyManager telephonyManager = (TelephonyManager)m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
            int dataNetworkType = telephonyManager.getDataNetworkType();
            switch (dataNetworkType)
            {
                // IWLAN is grouped with LTE as 4G.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return NETWORK_4G;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_2G;

                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
            }
            return dataNetworkType;
        }

        return NETWORK_UNKNOW;
    }

    /**
     * Runs the same checks as GetNetworkType but returns a label. Unlike it, a missing
     * READ_PHONE_STATE gives "UNKNOW", and any cellular type not listed falls through to "UNKNOW".
     */
    public String GetNetworkTypeString()
    {
        if(m_kActivity == null)
            return "UNKNOW";

        ConnectivityManager connectivityManager = (ConnectivityManager) m_kActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null)
            return "UNKNOW";

        Network n = connectivityManager.getActiveNetwork();
        NetworkCapabilities networkInfo = connectivityManager.getNetworkCapabilities(n);
        if(networkInfo == null ||
                !networkInfo.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
            return "UNKNOW";

        if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        {
            return "WIFI";
        }
        else if(networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
        {
            return "VPN";
        }
        else if (networkInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
        {
            if (m_kActivity.checkSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED)
                return "UNKNOW";

            TelephonyManager telephonyManager = (TelephonyManager)m_kActivity.getSystemService(Context.TELEPHONY_SERVICE);
            switch (telephonyManager.getDataNetworkType())
            {
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "NR";
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    return "GPRS";
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    return "EDGE";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    return "UMTS";
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    return "CDMA";
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    return "EVDO_0";
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    return "EVDO_A";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    return "1xRTT";
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    return "HSDPA";
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    return "HSUPA";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    return "HSPA";
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return "IDEN";
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    return "EVDO_B";
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return "LTE";
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    return "EHRPD";
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    return "HSPAP";
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "GSM";
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "TD_SCDMA";
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "IWLAN";
            }
        }

        return "UNKNOW";
    }


    /**
     * Returns the Wi-Fi signal as one of 5 buckets from calculateSignalLevel, so the range is 0 to
     * 4; it returns 0 when there is no Activity or no WifiManager. The WifiManager is taken from
     * the application context.
     */
    public int GetWifiSignalLevel()
    {
        if(m_kActivity == null)
            return 0;

        WifiManager wifiManager = (WifiManager) m_kActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager == null)
            return 0;

        WifiInfo info = wifiManager.getConnectionInfo();
        int nRssi = info.getRssi();
        int level = WifiManager.calculateSignalLevel(nRssi,5);
        return level;
    }


    /**
     * Non-null while registered; onRegisterNetworkReceiver checks it to avoid registering twice,
     * and onUnregisterNetworkReceiver clears it.
     */
    NetworkStateReceiver m_NetTypeReceiver;

    /**
     * Runs on each connectivity or Wi-Fi RSSI broadcast and rebuilds the pair from current state,
     * not from the intent extras. Wi-Fi uses the live Wi-Fi level, cellular codes use the level
     * cached by the phone listener, and VPN or unknown report 0.
     */
    private class NetworkStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
          int nNetworkType = GetNetworkType();
            int nSignalStrength = 0;
            switch (nNetworkType)
            {
                case NETWORK_WIFI:
                {
                    nSignalStrength = GetWifiSignalLevel();
                }break;
                case NETWORK_2G:
                case NETWORK_3G:
                case NETWORK_4G:
                case NETWORK_5G:
                {
                    // This cached value stays 0 until the phone listener delivers its first signal
                    // update.
                    nSignalStrength = m_nMobileSignalStrength;
                }break;
            }
            onChangedCB(nNetworkType, nSignalStrength);
        }
    }

    /**
     * Last cellular level written by the phone listener and read by the broadcast receiver.
     */
    int m_nMobileSignalStrength = 0;
    /**
     * Non-null while listening; it is only created or cleared under the class lock in
     * register/unregister.
     */
    PhoneStateListener mPhoneStateListener = null;
    /**
     * Creates and attaches the signal-strength listener once; a second call while one exists does
     * nothing. Any failure is logged and swallowed.
     */
    void registerPhoneStateListener(Activity activity)
    {
        if (null == activity)
        {
            return;
        }

        try {
            Log.i(TAG, "registerPhoneStateListener");

            synchronized(NetworkHandler.class) {
                if (mPhoneStateListener == null) {
                    mPhoneStateListener = new PhoneStateListener() {
                        public void onSignalStrengthsChanged(SignalStrength signal) {
                            int strength = 0;
                            try {
                                // getLevel is found by reflection on the runtime class. If the
                                // lookup or the call throws, strength stays 0 and the update below
                                // is still sent.
                                Method declaredMethod = signal.getClass().getDeclaredMethod("getLevel", new Class[]{});
                                declaredMethod.setAccessible(true);
                                Object obj = declaredMethod.invoke(signal, new Object[]{});
                                if (obj instanceof Integer) {
                                    strength = (Integer)((Integer)obj);
                                } else if (obj != null) {
                                    // A non-Integer result is parsed from its string form; a
                                    // NumberFormatException here is caught by the same handler.
                                    strength = Integer.parseInt(((Object)obj).toString());
                                }
                            }
                            catch (Exception e) {
                                Log.i(TAG, "onSignalStrengthsChanged Exception: " + e.getLocalizedMessage());
                            }
                            try
                            {
                                // The value is cached before reporting, so the next broadcast the
                                // receiver handles uses this level too.
                                m_nMobileSignalStrength = strength;
                                int nNetworkType = GetNetworkType();
                                int nSignalStrength = 0;
                                if (nNetworkType == NETWORK_WIFI) {
                                    nSignalStrength = GetWifiSignalLevel();
                                } else if (nNetworkType >= NETWORK_2G && nNetworkType <= NETWORK_5G) {
                                    nSignalStrength = strength;
                                }
                                onChangedCB(nNetworkType, nSignalStrength);
                            }
                            catch (Exception e)
                            {
                                Log.i(TAG, "getNetworkState Exception: " + e.getLocalizedMessage());
                            }
                        }
                    };

                    TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        // Registering for LISTEN_SIGNAL_STRENGTHS is what makes
                        // onSignalStrengthsChanged fire.
                        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "registerPhoneStateListener Exception: " + e.getLocalizedMessage());
        }

    }

    /**
     * Detaches with LISTEN_NONE and clears the field, so a later register builds a fresh listener;
     * does nothing if none is attached.
     */
    void unregisterPhoneStateListener(Activity activity)
    {
        if (null == activity)
        {
            return;
        }

        try {
            Log.i(TAG, "unregisterPhoneStateListener");

            synchronized(NetworkHandler.class) {
                if (mPhoneStateListener != null) {
                    TelephonyManager telephonyManager = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);
                    if (telephonyManager != null) {
                        telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                    mPhoneStateListener = null;
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "unregisterPhoneStateListener Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Starts both change sources. The receiver is created only when none is held, and
     * registerPhoneStateListener checks for an existing listener itself, so repeated calls do not
     * register twice.
     */
    void onRegisterNetworkReceiver()
    {
        if(m_kActivity == null) return;

        if(m_NetTypeReceiver == null)
        {
            m_NetTypeReceiver = new NetworkStateReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            m_kActivity.registerReceiver(m_NetTypeReceiver, intentFilter);
        }

        registerPhoneStateListener(m_kActivity);
    }

    /**
     * Undoes onRegisterNetworkReceiver. It unregisters from m_kActivity, so that must still be the
     * Activity that was held at registration.
     */
    void onUnregisterNetworkReceiver()
    {
        if(m_kActivity == null) return;

        if(m_NetTypeReceiver != null)
        {
            m_kActivity.unregisterReceiver(m_NetTypeReceiver);
            m_NetTypeReceiver = null;
        }

        unregisterPhoneStateListener(m_kActivity);
    }
}
