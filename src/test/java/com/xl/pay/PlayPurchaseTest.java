package com.xl.pay;

import com.android.billingclient.api.BillingClient;
import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** Google Play purchase through JXLSDKMgr, the billing stand-in and mobile.pay_check. */
@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseTest {
    @After
    public void unpaid() {
        BillingClient.s_bTestPaid = false;
    }

    @Test
    public void buyConsumable() throws Exception {
        TestApp.launch();
        String uid = TestApp.login();

        // the store list: the products of the login's iap_list as the store details them
        TestApp.waitFor("store list", () -> !JXLSDKMgr.GetIAPStoreList().isEmpty());
        JSONArray list = new JSONArray(JXLSDKMgr.GetIAPStoreList());
        JSONObject item = new JSONObject(list.getString(0));
        assertEquals("gem_small", item.getString("productId"));
        assertEquals("inapp", item.getString("type"));
        assertEquals("USD", item.getString("price_currency_code"));
        JXLSDKMgr.EventLog_purchase_showlist("shop");
        JXLSDKMgr.EventLog_purchase_checkout(0.99f, "gem_small", "USD");

        // the store has no subscription of that id
        assertTrue(JXLSDKMgr.IAP_OrderStart("gem_small", "order-0", 1));
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:gem_small no product", TestApp.events.find("IAPPurchaseFail:"));

        // not paid: the purchase screen is closed without paying
        TestApp.events.list.clear();
        assertTrue(JXLSDKMgr.IAP_OrderStart("gem_small", "order-1", 0));
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:-1005:User cancelled", TestApp.events.find("IAPPurchaseFail:"));
        assertEquals("-1005:User cancelled", TestApp.alertMessage());

        // paid: success to the game, the receipt to mobile.pay_check, then the purchase is consumed
        BillingClient.s_bTestPaid = true;
        assertTrue(JXLSDKMgr.IAP_OrderStart("gem_small", "order-2", 0));
        Pay.purchaseScreen();
        TestApp.waitForEvent("IAPConsumeSuccess:");
        assertTrue(TestApp.events.has("IAPPurchaseSuccess::order-2"));
        assertEquals("IAPConsumeSuccess:{\"payload\":\"order-2\"}", TestApp.events.find("IAPConsumeSuccess:"));
        String check = TestApp.request("method=mobile.pay_check");
        assertTrue(check, check.startsWith("POST "));
        assertEquals(uid, TestApp.param(check, "id"));
        assertEquals("gem_small", TestApp.param(check, "productId"));
        assertEquals("order-2", TestApp.param(check, "payload"));
        // purchase event logs: list shown, checkout, order start, cancel, paid, delivered, consumed
        for (int id : new int[]{900, 901, 902, 903, 904, 905, 907})
            TestApp.waitUploaded(id);
    }

    @Test
    public void subscribe() throws Exception {
        TestApp.launch();
        TestApp.login();
        TestApp.waitFor("store list", () -> JXLSDKMgr.GetIAPStoreList().contains("vip_sub"));

        // a paid subscription is checked by the server, then acknowledged
        BillingClient.s_bTestPaid = true;
        assertTrue(JXLSDKMgr.IAP_OrderStart("vip_sub", "sub-1", 1));
        Pay.purchaseScreen();
        TestApp.waitForEvent("IAPConsumeSuccess:");
        assertEquals("IAPConsumeSuccess:{\"payload\":\"sub-1\"}", TestApp.events.find("IAPConsumeSuccess:"));
        assertEquals("vip_sub", TestApp.param(TestApp.request("method=mobile.pay_check"), "productId"));

        // the next time the game comes to the front Play lists the subscription the player holds
        TestApp.controller.pause();
        TestApp.controller.resume();
        TestApp.waitFor("subscription", () -> JXLSDKMgr.IAP_GetSubscribe().contains("vip_sub"));
        JSONObject sub = new JSONObject(new JSONArray(JXLSDKMgr.IAP_GetSubscribe()).getString(0));
        assertEquals("subs", sub.getString("type"));
        assertEquals("P1M", sub.getString("subscriptionPeriod"));
        JSONObject receipt = new JSONObject(new JSONArray(JXLSDKMgr.IAP_GetSubscribeReceipt()).getString(0));
        assertEquals("vip_sub", receipt.getString("productId"));
        assertEquals("sub-1", receipt.getString("obfuscatedProfileId"));
        assertTrue(receipt.getBoolean("acknowledged"));
    }

    @Test
    public void refusedPurchaseIsFinishedOrRetried() throws Exception {
        TestApp.launch();
        JXLSDKMgr.OnLogout(1);
        TestApp.idle();

        // bought before signing in: the server knows no such account and refuses both
        BillingClient.s_bTestPaid = true;
        for (String[] order : new String[][]{{"gem_small", "order-3"}, {"gem_large", "order-4"}}) {
            TestApp.events.list.clear();
            assertTrue(JXLSDKMgr.IAP_OrderStart(order[0], order[1], 0));
            Pay.purchaseScreen();
            TestApp.waitForEvent("IAPConsumeFail:");
            String fail = TestApp.events.find("IAPConsumeFail:");
            assertTrue(fail, fail.startsWith("IAPConsumeFail:IAP pay_check fail: {\"payload\":\"" + order[1] + "\"") && fail.contains("-11021"));
        }
        TestApp.waitUploaded(908);

        // Play keeps an unconsumed purchase: the same product can't be bought again
        TestApp.events.list.clear();
        JXLSDKMgr.IAP_OrderStart("gem_large", "order-5", 0);
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:The user already owns this item", TestApp.events.find("IAPPurchaseFail:"));

        // the game finishes one order itself
        JXLSDKMgr.IAP_OrderFinish("gem_small", "order-3");
        TestApp.waitForEvent("IAPConsumeSuccess:");
        assertEquals("IAPConsumeSuccess:{\"payload\":\"order-3\"}", TestApp.events.find("IAPConsumeSuccess:"));

        // once signed in, the retry sends the other one again: now granted and consumed
        String uid = TestApp.login();
        TestApp.events.list.clear();
        JXLSDKMgr.IAP_OrderRetry();
        TestApp.waitForEvent("IAPConsumeSuccess:");
        assertEquals("IAPConsumeSuccess:{\"payload\":\"order-4\"}", TestApp.events.find("IAPConsumeSuccess:"));
        assertEquals(1, TestApp.events.list.stream().filter(e -> e.startsWith("IAPPurchaseSuccess:")).count());
        String check = TestApp.request("method=mobile.pay_check");
        assertEquals(uid, TestApp.param(check, "id"));
        assertEquals("order-4", TestApp.param(check, "payload"));
    }
}
