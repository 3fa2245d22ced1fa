// Stand-in for AppLovin's SDK entry point: ad networks aren't on these machines. The mediation
// debugger is a plain dialog showing the privacy settings the app set.
package com.applovin.sdk;

import android.app.AlertDialog;
import android.content.Context;

public class AppLovinSdk {
    private final Context m_Context;

    private AppLovinSdk(Context context) { m_Context = context; }

    public static AppLovinSdk getInstance(Context context) { return new AppLovinSdk(context); }

    public void showMediationDebugger() {
        new AlertDialog.Builder(m_Context)
                .setTitle("AppLovin Mediation Debugger")
                .setMessage("Has user consent: " + AppLovinPrivacySettings.s_bHasUserConsent
                        + "\nDo not sell: " + AppLovinPrivacySettings.s_bDoNotSell)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
