// Stand-in for Google Mobile Ads' OnInitializationCompleteListener: ad services aren't on these machines.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
