// Stand-in for Audience Network's NativeAdLayout (audience-network-sdk): the ad service isn't
// reachable here. A plain container of the native ad's views.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
