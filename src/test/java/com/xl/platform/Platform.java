package com.xl.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import xlserver.GameServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app with one platform switched on, and plays the browser's part for the pages the code opens. */
final class Platform {
    /** Android starts the app built with the integer resource `flag` = 1; ZCore's config list (prefs CONFIGS) names the server stand-in. */
    static void launch(String flag) throws Exception {
        if (TestApp.activity == null) {
            ShadowPlatformResources.s_kEnabled = flag;
            RuntimeEnvironment.getApplication().getSharedPreferences("ZCoreSDK_Prefs", Context.MODE_PRIVATE).edit()
                    .putString("CONFIGS", new JSONArray().put(GameServer.BASE + "/conf/config").toString()).commit();
        }
        TestApp.launch();
        shadowOf(TestApp.activity).clearNextStartedActivities();
    }

    /** Android hands the return link to the running activity (onNewIntent), which then resumes. */
    static void returnLink(String link) {
        TestApp.controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link))).resume();
        TestApp.idle();
    }

    /** The JSON body of the last request to this path of the game backend. */
    static JSONObject body(String path) throws Exception {
        String r = TestApp.request(path);
        assertNotNull("no request " + path, r);
        return new JSONObject(r.substring(r.indexOf('{')));
    }

    /** IAP_OrderStart: the game server refuses it (-11073: error dialog, onIAPPurchaseFail) until the person pays on the platform's page, then onIAPPurchaseSuccess. */
    static void payUnpaidThenPaid(String productId, String payload) throws Exception {
        assertTrue(JXLSDKMgr.IAP_OrderStart(productId, payload, 0));
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:{\"status\":\"-11073\"}", TestApp.events.find("IAPPurchaseFail:"));
        assertEquals("(-11073) " + TestApp.activity.getString(R.string.x_rescode_err_11073), TestApp.waitForAlert());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertFalse(TestApp.events.has("IAPPurchaseSuccess:"));

        GameServer.s_bTestPaid = true;  // the person pays on the payment page
        assertTrue(JXLSDKMgr.IAP_OrderStart(productId, payload, 0));
        TestApp.waitForEvent("IAPPurchaseSuccess:");
        GameServer.s_bTestPaid = false;
        assertTrue(TestApp.events.find("IAPPurchaseSuccess:").endsWith(":" + payload));
    }
}
