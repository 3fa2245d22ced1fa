// Stand-in for the AdMob InMobi mediation adapter's consent holder: ad networks aren't on these
// machines (stand-in ads are all served by AdMob). Keeps the consent the app sets.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    static JSONObject s_kConsent;

    public static void updateGDPRConsent(JSONObject consent) { s_kConsent = consent; }
}
