// Stand-in for the AdMob Pangle mediation adapter: ad networks aren't on these machines (stand-in ads
// are all served by AdMob). Keeps the consent the app sets.
package com.google.ads.mediation.pangle;

public class PangleMediationAdapter {
    static int s_nGDPRConsent = -1;
    static int s_nPAConsent = -1;

    public static void setGDPRConsent(int gdpr) { s_nGDPRConsent = gdpr; }

    public static void setPAConsent(int pa) { s_nPAConsent = pa; }
}
