package com.xl.pay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.XlReBuy;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** An account with refunded (voided) orders must buy them again (XlReBuy) before it can play. */
@RunWith(RobolectricTestRunner.class)
public class ReBuyTest {
    @After
    public void unpaid() {
        BillingClient.s_bTestPaid = false;
    }

    @Test
    public void reBuyVoidedOrder() throws Exception {
        TestApp.launch();
        String uid = Pay.newPlayer();
        TestApp.server.m_VoidOrders.put("GPA.3301-void", new String[]{"gem_large", uid});

        // the next auto login is refused with -11036; OK on the dialog opens the re-buy screen
        TestApp.events.list.clear();
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitFor("the -11036 dialog", () -> String.valueOf(TestApp.alertMessage()).startsWith("(-11036)"));
        assertEquals("(-11036) You have unfinished purchases. (11036)", TestApp.alertMessage());
        assertFalse(TestApp.events.has("Login:"));
        TestApp.pressAlert(DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(TestApp.activity).getNextStartedActivity();
        assertEquals(XlReBuy.class.getName(), started.getComponent().getClassName());

        // the screen lists the account's voided orders (mobile.order_void_list)
        ActivityController<XlReBuy> screen = Robolectric.buildActivity(XlReBuy.class, started).setup();
        XlReBuy reBuy = screen.get();
        RecyclerView list = reBuy.findViewById(R.id.xl_rebuy_list);
        TestApp.waitFor("the order list", () -> list.getChildCount() == 1);
        assertEquals("Unfinished orders: 1", ((TextView) reBuy.findViewById(R.id.xl_rebuy_nums)).getText().toString());
        assertEquals("GPA.3301-void", ((TextView) list.getChildAt(0).findViewById(R.id.item_order_id)).getText().toString());
        assertEquals("gem_large", ((TextView) list.getChildAt(0).findViewById(R.id.item_name)).getText().toString());
        assertEquals(uid, TestApp.param(TestApp.request("method=mobile.order_void_list"), "aid"));

        // a tap on the row buys the product again: closing Play's screen unpaid leaves all as it was
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        list.getChildAt(0).performClick();
        TestApp.idle();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(reBuy.isFinishing());

        // paid: the server takes the purchase in place of the voided order, and the list is empty
        BillingClient.s_bTestPaid = true;
        list.getChildAt(0).performClick();
        Pay.purchaseScreen(screen);
        TestApp.waitFor("the screen to close", reBuy::isFinishing);
        String check = TestApp.request("method=mobile.pay_check_return");
        assertEquals("GPA.3301-void", TestApp.param(check, "orderId_org"));
        assertEquals("gem_large", TestApp.param(check, "productId"));
        assertTrue(TestApp.server.m_VoidOrders.isEmpty());

        // now the account logs in; the re-bought product was consumed, and the game's own purchases reach it
        JXLSDKMgr.OnAutoLogin(1);
        TestApp.waitForEvent("Login:" + uid);
        BillingClient.s_bTestPaid = false;
        assertTrue(JXLSDKMgr.IAP_OrderStart("gem_large", "order-7", 0));
        TestApp.waitForEvent("IAPPurchaseFail:");
        assertEquals("IAPPurchaseFail:-1005:User cancelled", TestApp.events.find("IAPPurchaseFail:"));
    }
}
