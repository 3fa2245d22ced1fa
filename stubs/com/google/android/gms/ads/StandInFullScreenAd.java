// Stand-in internal (no such class in Google Mobile Ads, whose ad activity isn't on these machines):
// the plain full-screen ad that rewarded and interstitial stand-ins show, a full-screen Dialog over the
// activity with the ad unit and a close button (tag "standin_ad_close"). It closes by that button, by
// back or by dismiss() (tests: ShadowDialog.getLatestDialog()), and then runs onClose once.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StandInFullScreenAd {
    public static Dialog show(Activity activity, String title, String adUnitId, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.DKGRAY);

        TextView text = new TextView(activity);
        text.setText(title + "\n" + adUnitId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        layout.addView(text);

        Button close = new Button(activity);
        close.setText("Close");
        close.setTag("standin_ad_close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dialog.dismiss(); }
        });
        layout.addView(close);

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) { onClose.run(); }
        });
        dialog.show();
        return dialog;
    }
}
