/*
 * Tests the Xsolla payment calls, the wallet web pages and the Wemix calls of JXLSDKMgr. Each Init
 * call decides where events go: without a callback they reach the game's callback recorded in
 * TestApp.events, and with one they go to that callback. Xsolla payments start Pay Station for a
 * result, which payStation runs; the store path first makes an order from the SKU and the player
 * token. Wallet pages take the server and character from OnCallGameStart and answer through the
 * page bridge. The tear-down clears the paid flag and any open page.
 */
package com.xl.pay;

import android.webkit.WebView;

import com.xl.TestApp;
import com.xl.sdk.R;
import com.xl.sdk.ibridge.JXLSDKMgr;
import com.xsolla.android.payments.PayStationActivity;
import com.xsolla.android.payments.XPayments;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Xsolla (Pay Station and Store stand-ins), wallet pages and Wemix. */
@RunWith(RobolectricTestRunner.class)
public class XsollaWalletTest {
    @After
    public void closeLeftPage() {
        XPayments.testPaid = false;
        TestApp.closePage();
    }

    /** Pay Station, which the SDK started for result, runs and its result comes back to the game's activity. */
    private static ShadowActivity.IntentForResult payStation() {
        // Peeks at the recorded for-result start rather than taking it, so the caller can check
        // its request code and extras. It then runs the Pay Station screen so its result goes back
        // to the game's activity.
        ShadowActivity.IntentForResult started = shadowOf(TestApp.activity).peekNextStartedActivityForResult();
        TestApp.runScreen(PayStationActivity.class);
        return started;
    }

    @Test
    public void xsolla() throws Exception {
        TestApp.launch();
        // without a callback of its own, Xsolla's events reach the game's callback
        JXLSDKMgr.XSolla_Init(71234, "merchant-9", "api-key");
        JXLSDKMgr.XSolla_Payment(true, "ps-token-1");
        ShadowActivity.IntentForResult started = payStation();
        assertEquals(777, started.requestCode);
        assertEquals("ps-token-1", started.intent.getStringExtra("xsolla_token"));
        assertTrue(started.intent.getBooleanExtra("xsolla_sandbox", false));
        // Unpaid, the run ends cancelled and the failure event reaches the game's callback.
        assertEquals("XLSDK_XSOLLA_PAYMENT_FAIL:CANCELLED", TestApp.events.find("XLSDK_XSOLLA_"));

        // with its own callback, paid
        StringBuilder xsolla = new StringBuilder();
        JXLSDKMgr.XSolla_Init(71234, "merchant-9", "api-key", (event, message) -> xsolla.append(event).append(':').append(message).append('\n'));
        XPayments.testPaid = true;
        JXLSDKMgr.XSolla_Payment(false, "ps-token-2");
        payStation();
        // Paid, the own callback receives exactly one finish line: the event name followed by
        // digits.
        assertTrue(xsolla.toString(), xsolla.toString().matches("XLSDK_XSOLLA_PAYMENT_FINISH:\\d+\n"));

        // a store item: the store makes an order for the SKU with the player's token, then Pay Station takes it
        xsolla.setLength(0);
        JXLSDKMgr.XSolla_StorePayment(true, "user-jwt-5", "gem_pack");
        TestApp.idle();
        assertTrue(TestApp.androidLog("XStore").stream().anyMatch(m -> m.contains(" x gem_pack (sandbox)")));
        started = payStation();
        // The order token Pay Station receives begins with the first XSolla_Init argument, 71234,
        // followed by a dash.
        assertTrue(started.intent.getStringExtra("xsolla_token").startsWith("71234-"));
        assertTrue(xsolla.toString(), xsolla.toString().startsWith("XLSDK_XSOLLA_PAYMENT_FINISH:"));

        // without a player token the store refuses the order
        xsolla.setLength(0);
        // An empty player token fails before Pay Station starts, so payStation is not called here.
        JXLSDKMgr.XSolla_StorePayment(true, "", "gem_pack");
        TestApp.idle();
        assertEquals("XLSDK_XSOLLA_PAYMENT_FAIL:Unauthorized: no user token\n", xsolla.toString());
    }

    @Test
    public void walletPages() throws Exception {
        TestApp.launch();
        String uid = TestApp.login();
        JXLSDKMgr.OnCallGameStart(uid, "c7", "s2", "hero");
        TestApp.idle();

        JXLSDKMgr.WalletConnect("1111", "0xc0ffee");
        TestApp.idle();
        WebView web = TestApp.view(R.id.x_WebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The connect URL is built from the base, appid 1001, os, server s2 and character c7 from
        // OnCallGameStart, then the chain id and contract passed here.
        assertEquals(com.xl.TestApp.server.BASE + "/wallet/info?appid=1001&os=android&server=s2&charid=c7&chainid=1111&contract=0xc0ffee", url);
        TestApp.bridge(web, "getWalletLoginData", "{\"address\":\"0xabc1\"}");
        assertEquals("XLSDK_WALLET_CONNECT:{\"address\":\"0xabc1\"}", TestApp.events.find("XLSDK_WALLET_"));
        // The connect page is closed first so the next view lookup finds the transfer page.
        TestApp.closePage();

        JXLSDKMgr.WalletTransfer("1111", "0xabc1", "0xc0ffee", "5", "WEMIX", "0", "0xhash");
        TestApp.idle();
        web = TestApp.view(R.id.x_WebView);
        url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(com.xl.TestApp.server.BASE + "/wallet/transfer?appid=1001&os=android&server=s2&charid=c7&chainid=1111&contract=0xc0ffee"));
        // Transfer adds the second argument as wallet_addr, the fourth as token_qty and the fifth
        // as coin_type, after the same prefix as connect.
        assertTrue(url, url.contains("&wallet_addr=0xabc1&token_qty=5&coin_type=WEMIX"));
        TestApp.bridge(web, "getWalletTransferData", "{\"txhash\":\"0x77\"}");
        assertEquals("XLSDK_WALLET_TRANSFER:{\"txhash\":\"0x77\"}", TestApp.events.find("XLSDK_WALLET_TRANSFER"));
    }

    @Test
    public void wemix() throws Exception {
        TestApp.launch();
        // without a callback of its own, Wemix answers through the game's callback
        JXLSDKMgr.Wemix_Init("client-1");
        JXLSDKMgr.Wemix_Login();
        TestApp.waitForEvent("XLSDK_WEMIX_LOGIN:");
        assertEquals("XLSDK_WEMIX_INIT:{\"result\":1,\"clientid\":\"client-1\"}", TestApp.events.find("XLSDK_WEMIX_INIT:"));
        String address = new JSONObject(TestApp.events.find("XLSDK_WEMIX_LOGIN:").substring("XLSDK_WEMIX_LOGIN:".length())).getString("address");

        StringBuilder wemix = new StringBuilder();
        JXLSDKMgr.Wemix_Init("client-1", (event, message) -> wemix.append(event).append(':').append(message).append('\n'));
        JXLSDKMgr.Wemix_SignTx("0xfriend", address, "250", "0x", "1", "21000");
        JXLSDKMgr.Wemix_Balance("0xc0ffee", "0xfriend", "ud-1");
        JXLSDKMgr.Wemix_QueryNFTs(address, "0xc0ffee", "ud-2");
        TestApp.idle();
        // Four lines arrive for three calls, so the signing, balance and NFT answers are read at
        // indexes 1 to 3.
        String[] lines = wemix.toString().split("\n");
        assertEquals(4, lines.length);
        assertTrue(lines[1], lines[1].startsWith("XLSDK_WEMIX_SIGNTX:{\"result\":1,\"txhash\":\"0x"));
        JSONObject balance = new JSONObject(lines[2].substring("XLSDK_WEMIX_BALANCE:".length()));
        // Traced: 250 signed over to 0xfriend shows as that address's balance of 250, and the
        // userdata ud-1 comes back unchanged.
        assertEquals("250", balance.getString("balance"));
        assertEquals("ud-1", balance.getString("userdata"));
        assertTrue(lines[3], lines[3].startsWith("XLSDK_WEMIX_NFTS:") && lines[3].contains("\"nfts\":[]"));

        // an amount that isn't a whole number books nothing and fails
        wemix.setLength(0);
        // An amount of 1.5 fails with result 0, and the balance query that follows still reads
        // 250.
        JXLSDKMgr.Wemix_SignTx("0xfriend", address, "1.5", "0x", "2", "21000");
        JXLSDKMgr.Wemix_Balance("0xc0ffee", "0xfriend", "ud-3");
        TestApp.idle();
        lines = wemix.toString().split("\n");
        assertTrue(lines[0], lines[0].startsWith("XLSDK_WEMIX_SIGNTX:{\"result\":0"));
        assertEquals("250", new JSONObject(lines[1].substring("XLSDK_WEMIX_BALANCE:".length())).getString("balance"));
    }
}
