// Stand-in for Audience Network's MediaView (audience-network-sdk): the ad service isn't reachable
// here. A plain view where the native ad's image would be.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
