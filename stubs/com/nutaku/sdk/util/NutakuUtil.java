// Stand-in for the Nutaku SDK's helpers (Nutaku platform sign-in is not served here): log, empty
// check, and logout (the signed-in user is cleared and the app's activities close).
package com.nutaku.sdk.util;

import android.app.Activity;
import android.util.Log;

import com.nutaku.sdk.NutakuAndroidSdk;

public class NutakuUtil {
    public static void sdkLog(String text) {
        Log.i("NutakuSdk", text);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static void logoutAndExit(Activity activity) {
        NutakuAndroidSdk.logout();
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
