package com.xl.push;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.xl.TestApp;
import com.xl.sdk.ibridge.FirebaseMessagReceiver;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/**
 * What the app picks up when it starts (one test: it needs the process before the game runs):
 * a token FCM rotated while no game ran, and the published remote config (GetQueryData(1)).
 */
@RunWith(RobolectricTestRunner.class)
public class PushStartTest {
    @Test
    public void startPicksUpRotatedTokenAndRemoteConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        FirebaseRemoteConfig.getInstance().m_Published.put("remote_banner", "summer");
        FirebaseRemoteConfig.getInstance().m_Published.put("remote_max_level", "80");
        FirebaseRemoteConfig.getInstance().m_Published.put("prediction_churn", "true");
        FirebaseRemoteConfig.getInstance().m_Published.put("prediction_spend", "false");
        FirebaseRemoteConfig.getInstance().m_Published.put("welcome_text", "hi");
        // FCM tells the app's messaging service its new token while no activity runs
        String token = RemotePushTest.fcmToken();
        Robolectric.buildService(FirebaseMessagReceiver.class).create().get().onNewToken(token);

        TestApp.launch();
        TestApp.waitFor("remote config", () -> !JXLSDKMgr.GetQueryData(1, "").isEmpty());
        JSONObject config = new JSONObject(JXLSDKMgr.GetQueryData(1, ""));
        assertEquals(2, config.length());
        assertEquals("summer", config.getString("remote_banner"));
        assertEquals("80", config.getString("remote_max_level"));
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        assertTrue(analytics.m_EventNames.contains("prediction_churn"));
        assertFalse(analytics.m_EventNames.contains("prediction_spend"));

        String aid = TestApp.login();
        RemotePushTest.waitForServerToken(aid, token);
    }
}
