// Stand-in internal (no such class in Google Mobile Ads, whose ad activity isn't on these machines):
// what the rewarded and interstitial stand-ins share. show() puts up the plain full-screen ad, a
// full-screen Dialog over the activity with the ad unit and a close button (tag "standin_ad_close"), and
// reports shown; it closes by that button, by back or by dismiss() (tests: ShadowDialog.getLatestDialog()),
// and then reports dismissed. An ad shows once. Callbacks on the main thread.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class StandInFullScreenAd {
    protected static final Handler s_Main = new Handler(Looper.getMainLooper());

    protected final String m_kAdUnitId;
    private FullScreenContentCallback m_Callback;
    private boolean m_bShown = false;

    protected StandInFullScreenAd(String adUnitId) { m_kAdUnitId = adUnitId; }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) { m_Callback = callback; }

    /** onClose runs when the ad is closed, before the dismissed report. */
    protected void show(Activity activity, String title, final Runnable onClose) {
        if (m_bShown || activity == null || activity.isFinishing()) {
            final AdError error = new AdError(m_bShown ? 1 : 3, m_bShown ? "The ad has already been shown." : "The ad can not be shown: no activity.");
            s_Main.post(() -> {
                if (m_Callback != null)
                    m_Callback.onAdFailedToShowFullScreenContent(error);
            });
            return;
        }
        m_bShown = true;
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);

        TextView text = new TextView(activity);
        text.setText(title + "\n" + m_kAdUnitId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("standin_ad_close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(d -> {
            onClose.run();
            if (m_Callback != null)
                m_Callback.onAdDismissedFullScreenContent();
        });
        dialog.show();
        s_Main.post(() -> {
            if (m_Callback != null)
                m_Callback.onAdShowedFullScreenContent();
        });
    }
}
