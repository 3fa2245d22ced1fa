/*
 * Starts Bugly crash reporting once from an Activity, using an app ID read from string resources.
 * Callers can then attach user and channel data or trigger test crashes. m_MainAC is set only when
 * startup succeeds, and every later method returns early while it is null. After startup, either
 * the Java callback or the native CInit is notified.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.xl.sdk.XlUtil;

public class BuglySDK {
    private static final String TAG = "BuglySDK";

    /**
     * Codes accepted by TestCrash.
     */
    public static int TEST_JAVA_CRASH = 1;
    public static int TEST_NATIVE_CRASH = 2;
    public static int TEST_ANR_CRASH = 3;

    private static Activity m_MainAC;
    private static String m_kAppID = "";

    public static void Init(Activity instance)
    {
        // m_MainAC doubles as the initialized flag, so later calls are ignored. A call that
        // returns early below leaves it null, so Init can be tried again.
        if( m_MainAC == null )
        {
            m_kAppID = XlUtil.GetStringResourceByName(instance, "bugly_appid");
            // IDs shorter than 9 characters, including an empty one, count as not configured, and
            // crash reporting stays off.
            if( m_kAppID.isEmpty() || m_kAppID.length()<9 ){
                return;
            }

            // 接入渠道方式
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(instance);
            strategy.setDeviceID(XlUtil.getDeviceID(instance));
            strategy.setAppChannel(JXLSDKMgr.getChannel());

            // The false argument turns off Bugly's debug mode.
            CrashReport.initCrashReport(instance.getApplicationContext(), m_kAppID, false, strategy);
            m_MainAC = instance;
            Log.d(TAG,"BuglySDK Enable! " + CrashReport.getBuglyVersion(m_MainAC));

            // A Java callback, when one is set, is called instead of the native CInit.
            if( m_JavaCallBack  == null ) {
                CInit();
            }
            else
            {
                m_JavaCallBack.InitCB();
            }
        }
    }

    public interface IBuglySDKCallBack {
        void InitCB();
    }

    public static IBuglySDKCallBack m_JavaCallBack = null;

    /**
     * Stores the callback before Init so that Init can call it. If Bugly is already running, the
     * callback is stored but not called.
     */
    public static void Init(Activity instance, IBuglySDKCallBack _InitCB)
    {
        m_JavaCallBack = _InitCB;
        Init(instance);
    }

    public static native void CInit();

    //登录成功调用
    public static void SetGameStart(String accountID, String serverID, String characterID)
    {
        if( m_MainAC == null )
            return;

        // The account ID becomes the report's user ID, and all three IDs are also attached as
        // key-value data.
        CrashReport.setUserId(accountID);

        CrashReport.putUserData(m_MainAC, "AccountID", accountID);
        CrashReport.putUserData(m_MainAC, "ServerID", serverID);
        CrashReport.putUserData(m_MainAC, "CharacterID", characterID);

    }
    public static void SetLog(String kKey,String kVal)
    {
        if( m_MainAC == null )
            return;

        CrashReport.putUserData(m_MainAC, kKey, kVal);

    }
    public static void SetChannel( String channel)
    {
        if( m_MainAC == null )
            return;
        CrashReport.setAppChannel(m_MainAC,channel);
    }


    /**
     * Deliberately crashes the app with the chosen kind of failure. Codes other than the three
     * constants do nothing.
     */
    public static void TestCrash(int testCrashType)
    {
        if( m_MainAC == null )
            return;

        if( testCrashType == TEST_JAVA_CRASH ) {
            // Java Crash
            CrashReport.testJavaCrash();
        } else if( testCrashType == TEST_NATIVE_CRASH ) {
            // Native Crash
            CrashReport.testNativeCrash();
        } else if( testCrashType == TEST_ANR_CRASH ) {
            // ANR Crash
            CrashReport.testANRCrash();
        }
    }
}
