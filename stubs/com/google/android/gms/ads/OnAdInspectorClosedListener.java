// Stand-in for Google Mobile Ads' OnAdInspectorClosedListener: ad services aren't on these machines.
package com.google.android.gms.ads;

public interface OnAdInspectorClosedListener {
    void onAdInspectorClosed(AdInspectorError error);
}
