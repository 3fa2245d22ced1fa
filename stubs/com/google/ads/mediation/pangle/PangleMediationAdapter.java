// Stand-in for the AdMob Pangle mediation adapter: ad networks aren't on these machines (stand-in ads
// are all served by AdMob), so the consent has nowhere to go and is only accepted.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    public static void setGDPRConsent(int gdpr) {
    }

    public static void setPAConsent(int pa) {
    }
}
