package com.xl;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;

import com.xl.sdk.R;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.AIHelp;
import com.xl.sdk.ibridge.BuglySDK;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import xlserver.GameServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the program as Android and the game do: the server stand-in, UnityPlayerActivity, a Java callback. */
public class TestApp {
    public static GameServer server;
    public static ActivityController<UnityPlayerActivity> controller;
    public static UnityPlayerActivity activity;
    public static final Events events = new Events();
    private static WindowManagerGlobal s_WindowManager;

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
            // Robolectric makes these anew for each test, while the started app keeps the first ones:
            // started intents and results go through this test's instrumentation (shadowOf(activity) reads it),
            ReflectionHelpers.setField(activity, "mInstrumentation",
                    ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            // the app's windows stay in the first window manager (a dialog made once, e.g. the loading spinner, could not show again),
            ReflectionHelpers.setStaticField(WindowManagerGlobal.class, "sDefaultWindowManager", s_WindowManager);
            // and, as in one process, services and activities Android starts later run in the started app's application
            RuntimeEnvironment.application = activity.getApplication();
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
        s_WindowManager = WindowManagerGlobal.getInstance();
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

    /** A server account made beforehand (as on another device). */
    public static GameServer.Account account(String name, String password) throws Exception {
        launch();
        GameServer.Account a = new GameServer.Account();
        a.id = String.valueOf(900000 + server.m_Accounts.size());
        a.name = name;
        a.password = password;
        a.token = "t" + a.id;
        server.m_Accounts.put(a.id, a);
        return a;
    }

    /** Logged in as the game does at start: auto login (the saved account again, or a new guest); gives the user id. */
    public static String login() throws InterruptedException {
        events.list.clear();
        JXLSDKMgr.OnAutoLogin(1);
        waitForEvent("Login:");
        return JXLSDKMgr.GetUserID();
    }

    /** Waits for the start of AIHelp (customer service), which the SDK sets up off the main thread. */
    public static void waitForAIHelp() throws InterruptedException {
        waitFor("AIHelp init", () -> ReflectionHelpers.<Boolean>getStaticField(AIHelp.class, "m_bInit"));
    }

    /** A finger on a view that reacts to touches: down, then up at the same place. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    public static void tap(int id) {
        tap(view(id));
    }

    /** A person types into a field. */
    public static void type(int id, String text) {
        EditText e = view(id);
        e.setText(text);
    }

    /** The message of the alert dialog showing now, or null (also while only a request's progress dialog, without a message, shows). */
    public static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence msg = d != null && d.isShowing() ? shadowOf(d).getMessage() : null;
        return msg == null || msg.length() == 0 ? null : msg.toString();
    }

    /** Waits for an alert dialog with a message (e.g. a server error's); gives the message. */
    public static String waitForAlert() throws InterruptedException {
        waitFor("a dialog", () -> alertMessage() != null);
        return alertMessage();
    }

    /** A tap on a button (DialogInterface.BUTTON_*) of the latest alert dialog. */
    public static void pressAlert(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", d);
        d.getButton(which).performClick();
        idle();
    }

    /** The views of a type under root, in order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        return out;
    }

    /** The first view of a type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> all = findAll(root, type);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The SDK's in-app web page (XlWebViewImp), once it is open. */
    public static WebView webView() throws InterruptedException {
        waitFor("web view", () -> activity.findViewById(R.id.x_WebView) != null);
        return view(R.id.x_WebView);
    }

    /** The URL the SDK's in-app web page was asked to load. */
    public static String pageUrl() throws InterruptedException {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    /** Closes the SDK's in-app web page a test left open (no event, as for a page the game closes). */
    public static void closePage() {
        if (XlWebViewFragment.getInstance() != null) {
            XlWebViewFragment.getInstance().finish();
            idle();
        }
    }

    /** The close button of the SDK's in-app web page (the last view over the page). */
    public static ImageButton closeButton() {
        ViewGroup frame = view(R.id.x_RelativeLayout);
        return (ImageButton) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** What the page's script does: window.xlgame.<method>(arg) (no argument when arg is null); gives what it returns. */
    public static Object bridge(WebView web, String method, String arg) throws Exception {
        Object xlgame = shadowOf(web).getJavascriptInterface("xlgame");
        Method m = xlgame.getClass().getMethod(method, arg == null ? new Class<?>[0] : new Class<?>[]{String.class});
        m.setAccessible(true);
        Object ret = arg == null ? m.invoke(xlgame) : m.invoke(xlgame, arg);
        idle();
        return ret;
    }

    /** The page moves on to url (a link, location.href, a redirect): the web view asks its client first. */
    @SuppressWarnings("deprecation")
    public static boolean navigate(WebView web, String url) {
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        idle();
        return handled;
    }

    /** The page the app opened in the browser (the latest activity started, a VIEW intent). */
    public static Uri openedPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    /** The browser loads a page of the server stand-in; the page answers with a redirect (to the app's return link). */
    public static String browserRedirect(Uri page) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(page.toString()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        String link = c.getHeaderField("Location");
        c.disconnect();
        return link;
    }

    /**
     * The outside screen the app started last, for result (a stand-in activity), runs with the started intent,
     * and Android hands its result back to the app's activity; gives that result.
     */
    public static Intent runScreen(Class<? extends Activity> screen) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("not started: " + screen.getName(), started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, started.intent).create().get();
        Intent data = shadowOf(a).getResultIntent();
        result(started.intent, shadowOf(a).getResultCode(), data);
        return data;
    }

    /** The activity the app started for result (its started intent) finishes: Android hands its result back to the app's activity. */
    public static void result(Intent started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started, resultCode, data);
        idle();
    }

    /**
     * Google's sign-in screen, which the app started for result: the person picks the device's account (the
     * stand-in's result is the sign-in intent itself) or backs out; gives what was started.
     */
    public static ShadowActivity.IntentForResult googleScreen(boolean pick) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("Google sign-in not started", started);
        result(started.intent, pick ? Activity.RESULT_OK : Activity.RESULT_CANCELED, pick ? started.intent : null);
        return started;
    }

    /** The requests the server stand-in got so far, as "METHOD URI [BODY]" (a copy: it goes on receiving). */
    public static List<String> requests() {
        return new ArrayList<>(server.m_Requests);
    }

    /** The last request whose line holds part, or null. */
    public static String request(String part) {
        String found = null;
        for (String r : requests())
            if (r.contains(part)) found = r;
        return found;
    }

    /** The fields of a request line (query and form body) or of a URL, %-decoded (a later one of a name wins, as at the server). */
    public static Map<String, String> fields(String request) {
        assertNotNull("no such request", request);
        Map<String, String> map = new HashMap<>();
        for (String pair : request.split("[ ?&]")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), Uri.decode(pair.substring(i + 1)));
        }
        return map;
    }

    public static String param(String request, String name) {
        return fields(request).get(name);
    }

    /** The events the log server got with this eventID (the SDK uploads JSON arrays of events). */
    public static List<JSONObject> uploaded(Object eventId) {
        List<JSONObject> list = new ArrayList<>();
        try {
            for (String line : new ArrayList<>(server.m_LogLines)) {
                JSONArray batch = new JSONArray(line);
                for (int i = 0; i < batch.length(); i++)
                    if (String.valueOf(batch.getJSONObject(i).get("eventID")).equals(String.valueOf(eventId)))
                        list.add(batch.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    /** Waits for the upload of this eventID; gives the first one. */
    public static JSONObject waitUploaded(Object eventId) throws InterruptedException {
        waitFor("log event " + eventId, () -> !uploaded(eventId).isEmpty());
        return uploaded(eventId).get(0);
    }

    /** The messages Android's log got under this tag (this test). */
    public static List<String> androidLog(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }
}
