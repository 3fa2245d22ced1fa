// Stand-in for AppLovin's privacy settings: ad networks aren't on these machines (stand-in ads are all
// served by AdMob). Keeps the consent the app sets.
package com.applovin.sdk;

public class AppLovinPrivacySettings {
    static Boolean s_bHasUserConsent;
    static Boolean s_bDoNotSell;

    public static void setHasUserConsent(boolean hasUserConsent) { s_bHasUserConsent = hasUserConsent; }

    public static void setDoNotSell(boolean doNotSell) { s_bDoNotSell = doNotSell; }
}
