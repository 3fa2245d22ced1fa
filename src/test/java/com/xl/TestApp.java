package com.xl;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.xl.sdk.ibridge.BuglySDK;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import xlserver.GameServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the program as Android and the game do: the server stand-in, UnityPlayerActivity, a Java callback. */
public class TestApp {
    public static GameServer server;
    public static ActivityController<UnityPlayerActivity> controller;
    public static UnityPlayerActivity activity;
    public static final Events events = new Events();

    /** The game's callback: every event as "Name:args". */
    public static class Events implements JXLSDKMgr.IXLSDKCallBack {
        public final List<String> list = new CopyOnWriteArrayList<>();
        void add(String s) { list.add(s); System.out.println("event " + s); }
        public boolean has(String prefix) { for (String s : list) if (s.startsWith(prefix)) return true; return false; }
        public String find(String prefix) { for (String s : list) if (s.startsWith(prefix)) return s; return null; }
        public void GetLoginDataCB(String channel, String data) { add("Login:" + channel + ":" + data); }
        public void NetworkStateCB(int statetype, int networktype) { add("Network:" + statetype + ":" + networktype); }
        public void BatteryStateCB(int statetype, float batterytype) { add("Battery:" + statetype + ":" + batterytype); }
        public void IAPPurchaseSuccessCB(String sku, String validate) { add("IAPPurchaseSuccess:" + sku + ":" + validate); }
        public void IAPPurchaseFailCB(String data) { add("IAPPurchaseFail:" + data); }
        public void IAPConsumeSuccessCB(String data) { add("IAPConsumeSuccess:" + data); }
        public void IAPConsumeFailCB(String data) { add("IAPConsumeFail:" + data); }
        public void FBLoginedCB() { add("FBLogined"); }
        public void FBLogoutCB() { add("FBLogout"); }
        public void FBInviteDataCB(String data) { add("FBInviteData:" + data); }
        public void FirstViewFinishCB(String data, int vtype) { add("FirstViewFinish:" + data + ":" + vtype); }
        public void FloatBallHideCB() { add("FloatBallHide"); }
        public void AgeViewQuotaCB(String data, String url) { add("AgeViewQuota:" + data + ":" + url); }
        public void AgreeViewOKCB() { add("AgreeViewOK"); }
        public void StorageCloudCB(int cmd, int ecode, byte[] data, int size) { add("StorageCloud:" + cmd + ":" + ecode + ":" + (data == null ? "" : new String(data)) + ":" + size); }
        public void NotifyPauseCB() { add("NotifyPause"); }
        public void NotifyResumeCB() { add("NotifyResume"); }
        public void OnKeyUpCB(int source, int keycode, String keycltr) { add("KeyUp:" + source + ":" + keycode + ":" + keycltr); }
        public void OnKeyDownCB(int source, int keycode, String keycltr) { add("KeyDown:" + source + ":" + keycode + ":" + keycltr); }
        public void OnMotionEventCB(int source, float x, float y, float hat_x, float hat_y) { add("Motion:" + source + ":" + x + ":" + y); }
        public void OtherEventsCB(String name, String data) { add(name + ":" + data); }
    }

    /**
     * Server stand-in, then Android launches UnityPlayerActivity, then the game hands JXLSDKMgr its callback.
     * The SDK starts once per process (JXLSDKMgr.Init): later tests of the same class go on with that start.
     */
    public static UnityPlayerActivity launch() throws Exception {
        // an installed app is signed: the SDK reads its key hash (each test gets Robolectric's package state anew)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
        if (activity != null) {
            events.list.clear();
            // started intents and results go through this test's instrumentation
            ReflectionHelpers.setField(activity, "mInstrumentation",
                    ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            return activity;
        }
        server = GameServer.start();
        events.list.clear();
        // the game's crash-report hook, in Java instead of its native library
        BuglySDK.m_JavaCallBack = () -> events.add("BuglyInit");
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).create();
        activity = controller.get();
        JXLSDKMgr.Init(activity, events);
        controller.start().resume().visible();
        idle();
        return activity;
    }

    /** The view a person sees on the activity (R ids of com.xl.sdk.R). */
    public static <T extends View> T view(int id) {
        T v = activity.findViewById(id);
        assertNotNull("no view " + id, v);
        return v;
    }

    /** A person's tap on a view of the activity, then what it starts on the main looper. */
    public static void click(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (work on other threads, e.g. the server calls). */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what + "; events " + events.list, false);
    }

    public static void waitForEvent(String prefix) throws InterruptedException {
        waitFor(prefix, () -> events.has(prefix));
    }
}
