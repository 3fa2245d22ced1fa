/*
 * Checks the remote push path: the FCM token reaching TestApp.server under the logged-in account
 * and AppsFlyer as its uninstall token, then token rotation. It also checks incoming
 * RemoteMessages turning into notifications through FirebaseMessagReceiver. setUp launches the
 * app, grants the notification permission and clears notifications, so getNotification(0) sees
 * only the test's message. fcmToken and waitForServerToken are static because PushStartTest reuses
 * them. message builds the Bundle that an FCM delivery carries.
 */
package com.xl.push;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.xl.TestApp;
import com.xl.sdk.ibridge.FirebaseMessagReceiver;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Remote push: the FCM token reaches the XL server (mobile.push_token); a message becomes a notification. */
@RunWith(RobolectricTestRunner.class)
public class RemotePushTest {
    NotificationManager m_Notes;

    @Before
    public void setUp() throws Exception {
        TestApp.launch();
        shadowOf(TestApp.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        m_Notes = (NotificationManager) TestApp.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        m_Notes.cancelAll();
    }

    /** The token FCM holds now (the stand-in completes on the main looper). */
    static String fcmToken() throws Exception {
        Task<String> task = FirebaseMessaging.getInstance().getToken();
        // getResult is read only after the task completes, since an unfinished Task has no result
        // to give.
        TestApp.waitFor("token", task::isComplete);
        return task.getResult();
    }

    static void waitForServerToken(String aid, String token) throws Exception {
        // Polls the server's m_PushTokens entry for the account until it equals token. Passing ""
        // waits for a cleared entry; a removed entry reads null and would not match.
        TestApp.waitFor("push_token " + token, () -> token.equals(TestApp.server.m_PushTokens.get(aid)));
    }

    static RemoteMessage message(String title, String body, String... data) {
        Bundle b = new Bundle();
        b.putString("from", "1234567890");
        // The message id includes nanoTime, so each built message is distinct.
        b.putString("google.message_id", "0:" + System.nanoTime());
        // A null title or body leaves that gcm.notification key out; with both null the message
        // carries data only.
        if (title != null) b.putString("gcm.notification.title", title);
        if (body != null) b.putString("gcm.notification.body", body);
        // data is read as key and value pairs; a trailing odd key is skipped because i + 1 must
        // stay in range. For example, ("k","v","x") puts only k=v.
        for (int i = 0; i + 1 < data.length; i += 2) b.putString(data[i], data[i + 1]);
        return new RemoteMessage(b);
    }

    @Test
    public void enablePushSendsTokenWithAccountAndDisableClearsIt() throws Exception {
        // The token must reach the server only after push is enabled while logged in.
        String aid = TestApp.login();
        JXLSDKMgr.OnEnablePush();
        String token = fcmToken();
        assertFalse(token.isEmpty());
        waitForServerToken(aid, token);
        // The same token is handed to AppsFlyer as its uninstall token.
        assertEquals(token, AppsFlyerLib.getInstance().m_kUninstallToken);

        JXLSDKMgr.OnDisablePush();
        // Disabling push sets the server entry to the empty string.
        waitForServerToken(aid, "");
    }

    @Test
    public void loginSendsTokenAndRefreshedTokenFollows() throws Exception {
        // Here push is enabled before login, so the token must be sent once the account appears.
        JXLSDKMgr.OnEnablePush();
        String token = fcmToken();
        String aid = TestApp.login();
        waitForServerToken(aid, token);

        // FCM rotates the token and tells the app's messaging service
        FirebaseMessaging.getInstance().deleteToken();
        String newToken = fcmToken();
        assertNotEquals(token, newToken);
        Robolectric.buildService(FirebaseMessagReceiver.class).create().get().onNewToken(newToken);
        waitForServerToken(aid, newToken);
    }

    @Test
    public void messageBecomesNotification() {
        FirebaseMessagReceiver receiver = Robolectric.buildService(FirebaseMessagReceiver.class).create().get();
        // A title and body yield notification id 0 on channel fcm_default_channel; the campaign
        // pair rides along as data.
        receiver.onMessageReceived(message("Event", "Double drop today", "campaign", "c7"));

        Notification n = shadowOf(m_Notes).getNotification(0);
        assertNotNull(n);
        assertEquals("Event", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Double drop today", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("fcm_default_channel", n.getChannelId());
        assertNotNull(n.contentIntent);
    }

    @Test
    public void messagesNotShown() {
        FirebaseMessagReceiver receiver = Robolectric.buildService(FirebaseMessagReceiver.class).create().get();
        // data only; AppsFlyer's uninstall probe
        receiver.onMessageReceived(message(null, null, "k", "v"));
        // Even with a title and body, a message carrying af-uinstall-tracking is not shown.
        receiver.onMessageReceived(message("x", "y", "af-uinstall-tracking", "1"));
        assertEquals(0, shadowOf(m_Notes).size());
    }

    @Test
    public void messageWaitsForNotificationPermission() {
        shadowOf(TestApp.activity.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        FirebaseMessagReceiver receiver = Robolectric.buildService(FirebaseMessagReceiver.class).create().get();
        // Without the permission, the message is held and POST_NOTIFICATIONS is requested from the
        // activity.
        receiver.onMessageReceived(message("Later", "after the answer"));
        assertEquals(0, shadowOf(m_Notes).size());

        // the person is asked, then allows it
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(TestApp.activity).getLastRequestedPermission().requestedPermissions[0]);
        int requestCode = shadowOf(TestApp.activity).getLastRequestedPermission().requestCode;
        shadowOf(TestApp.activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Feeding the grant back with the same request code releases the held message as
        // notification 0.
        TestApp.activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("after the answer", shadowOf(m_Notes).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }
}
