package com.xl.pay;

import android.os.Handler;
import android.os.Looper;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.robolectric.android.controller.ActivityController;

/** What the payment tests share: a new player, Play's purchase screen. */
class Pay {
    /** A new guest: the player signs out and the game's auto login makes a new account; gives its id. */
    static String newPlayer() throws InterruptedException {
        JXLSDKMgr.OnLogout(1);
        return TestApp.login();
    }

    /**
     * Play's purchase screen after IAP_OrderStart: the product query answers and the screen opens over
     * the game (pause); when it closes the game resumes and re-reads the purchases it owns.
     */
    static void purchaseScreen() {
        purchaseScreen(TestApp.controller);
    }

    static void purchaseScreen(ActivityController<?> buyer) {
        // posted now, this runs right after the store's answer to the purchase's product query, which opens the screen
        new Handler(Looper.getMainLooper()).post(() -> {
            buyer.pause();
            buyer.resume();
        });
        TestApp.idle();
    }
}
