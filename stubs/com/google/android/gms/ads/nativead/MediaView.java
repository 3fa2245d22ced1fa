// Stand-in for Google Mobile Ads' MediaView: ad services aren't on these machines. Shows the native
// ad's media as a plain coloured block (no video).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void show(NativeAd ad) {
        TextView block = new TextView(getContext());
        block.setText(ad.getHeadline());
        block.setTextColor(Color.WHITE);
        block.setGravity(Gravity.CENTER);
        block.setBackgroundColor(ad.color());
        block.setMinHeight((int) (180 * getResources().getDisplayMetrics().density));
        removeAllViews();
        addView(block, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
