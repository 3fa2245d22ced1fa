package com.xl.pay;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlWebViewFragment;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Web payment, age view, agree view and pay rule: the SDK's own payment screens. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {
    @After
    public void closeLeftPage() {
        TestApp.closePage();
    }

    @Test
    public void webPayment() throws Exception {
        TestApp.launch();
        String uid = Pay.newPlayer();
        // the order key comes from the pay_prepare step (a new player is not asked for an age tier)
        JXLSDKMgr.OnShowAgeView("xpay", "gem_small", "12", "wp-1");
        TestApp.waitForEvent("AgeViewQuota:");
        String key = TestApp.events.find("AgeViewQuota:").split(":")[2];

        // the payment page opens in the SDK web view
        assertTrue(JXLSDKMgr.Web_OrderStart("Small gems", "gem_small", "wp-1"));
        TestApp.idle();
        WebView web = TestApp.view(R.id.x_WebView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("method=mobile.redir"));
        assertEquals("payment", TestApp.param(url, "target"));
        assertEquals(uid, TestApp.param(url, "aid"));
        assertEquals(key, TestApp.param(url, "order_key"));
        assertEquals("gem_small", TestApp.param(url, "productid"));
        assertEquals("wp-1", TestApp.param(url, "payload"));

        // the player pays: the page hands the receipt to the bridge and closes
        String receipt = new JSONObject().put("orderId", "WO-77").put("order_key", key).put("productId", "gem_small")
                .put("payload", "wp-1").put("payment", "xpay").toString();
        TestApp.bridge(web, "getOrderData", receipt);
        assertEquals("IAPPurchaseSuccess:" + receipt + ":wp-1", TestApp.events.find("IAPPurchaseSuccess:"));
        assertEquals("IAPConsumeSuccess:wp-1", TestApp.events.find("IAPConsumeSuccess:"));
        assertNull(XlWebViewFragment.getInstance());
        TestApp.waitUploaded(904);

        // the game asks the server to check the web order
        JXLSDKMgr.Web_OrderVerify();
        TestApp.waitFor("pay_check", () -> TestApp.request("method=mobile.pay_check") != null);
        String check = TestApp.request("method=mobile.pay_check");
        assertTrue(check, check.startsWith("POST "));
        assertEquals(uid, TestApp.param(check, "id"));
        assertEquals("xpay", TestApp.param(check, "payment"));
        assertEquals("WO-77", TestApp.param(check, "orderId"));
        assertEquals(key, TestApp.param(check, "order_key"));
        assertEquals("wp-1", TestApp.param(check, "payload"));

        // an order left unfinished: the retry gets it from the server (mobile.pay_unfinish) and reports it
        TestApp.events.list.clear();
        JXLSDKMgr.Web_OrderRetry();
        TestApp.waitForEvent("IAPConsumeSuccess:");
        assertEquals(uid, TestApp.param(TestApp.request("method=mobile.pay_unfinish"), "aid"));
        assertEquals("IAPConsumeSuccess:wp-1", TestApp.events.find("IAPConsumeSuccess:"));
        assertTrue(TestApp.events.find("IAPPurchaseSuccess:").contains("\"order_key\":\"" + key + "\""));
    }

    @Test
    public void webPaymentRefused() throws Exception {
        TestApp.launch();
        TestApp.login();
        JXLSDKMgr.Web_OrderStart("Small gems", "gem_small", "wp-2");
        TestApp.idle();
        TestApp.bridge(TestApp.webView(), "getOrderError", "{\"errmsg\":\"Card declined\"}");
        assertEquals("IAPPurchaseFail:{\"errmsg\":\"Card declined\"}", TestApp.events.find("IAPPurchaseFail:"));
        assertEquals("Card declined", TestApp.alertMessage());
        assertFalse(TestApp.events.has("IAPPurchaseSuccess:"));
        TestApp.waitUploaded(903);
    }

    @Test
    public void ageView() throws Exception {
        TestApp.launch();
        String uid = Pay.newPlayer();
        // a new player pays without the age question; from then on the server asks for it
        JXLSDKMgr.OnShowAgeView("xpay", "gem_large", "30", "ap-1");
        TestApp.waitForEvent("AgeViewQuota:-1:");
        assertEquals("", TestApp.param(TestApp.request("method=mobile.pay_prepare"), "ppv1"));

        // the age view: three tiers; the second asks the server for that tier's quota
        TestApp.events.list.clear();
        JXLSDKMgr.OnShowAgeView("xpay", "gem_large", "30", "ap-2");
        TestApp.idle();
        TestApp.click(R.id.xl_ac_agelv2_btn);
        TestApp.waitForEvent("AgeViewQuota:");
        String[] quota = TestApp.events.find("AgeViewQuota:").split(":");
        assertEquals("10000", quota[1]);
        assertTrue(TestApp.server.m_Orders.containsKey(quota[2]));
        String prepare = TestApp.request("method=mobile.pay_prepare");
        assertEquals("2", TestApp.param(prepare, "ppv1"));
        assertEquals(uid, TestApp.param(prepare, "id"));
        assertEquals("gem_large", TestApp.param(prepare, "productId"));
        assertEquals("xpay", TestApp.param(prepare, "payment"));
        assertEquals("30", TestApp.param(prepare, "level"));
        assertEquals("ap-2", TestApp.param(prepare, "payload"));
        assertNull("age view hidden", TestApp.activity.findViewById(R.id.xl_ac_agelv2_btn));

        // closing it asks nothing
        TestApp.events.list.clear();
        JXLSDKMgr.OnShowAgeView("xpay", "gem_large", "30", "ap-3");
        TestApp.idle();
        TestApp.click(R.id.xl_ac_close);
        assertNull(TestApp.activity.findViewById(R.id.xl_ac_agelv1_btn));
        assertFalse(TestApp.events.has("AgeViewQuota:"));
    }

    @Test
    public void agreeViewAndPayRule() throws Exception {
        TestApp.launch();
        TestApp.login();
        JXLSDKMgr.OnShowAgreeView();
        TestApp.idle();
        Button ok = TestApp.view(R.id.xl_av_ok);
        assertFalse(ok.isEnabled());
        // both terms ticked through "all" enable OK; unticking one disables it and clears "all"
        TestApp.click(R.id.xl_av_allcheck);
        assertTrue(ok.isEnabled());
        TestApp.click(R.id.xl_av_term);
        assertFalse(ok.isEnabled());
        assertFalse(((CheckBox) TestApp.view(R.id.xl_av_allcheck)).isChecked());
        TestApp.click(R.id.xl_av_term);
        assertTrue(ok.isEnabled());
        // the terms text opens the license page
        TestApp.click(R.id.xl_av_term_show);
        assertEquals("license", TestApp.param(TestApp.pageUrl(), "target"));
        TestApp.closePage();

        TestApp.click(R.id.xl_av_ok);
        assertTrue(TestApp.events.has("AgreeViewOK"));
        assertNull(TestApp.activity.findViewById(R.id.xl_av_ok));

        JXLSDKMgr.OnShowPayRuleView();
        TestApp.idle();
        String url = TestApp.pageUrl();
        assertTrue(url, url.contains("method=mobile.redir"));
        assertEquals("payrule", TestApp.param(url, "target"));
        assertEquals(JXLSDKMgr.GetUserID(), TestApp.param(url, "aid"));
    }
}
