// Stand-in for the AdMob InMobi mediation adapter's consent holder: ad networks aren't on these
// machines (stand-in ads are all served by AdMob), so the consent has nowhere to go and is only accepted.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    public static void updateGDPRConsent(JSONObject consent) {
    }
}
