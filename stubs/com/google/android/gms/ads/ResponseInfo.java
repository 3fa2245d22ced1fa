// Stand-in for Google Mobile Ads' ResponseInfo: ad services aren't on these machines. Every stand-in ad
// is served by AdMob itself, so the adapter is the AdMob one.
package com.google.android.gms.ads;

import java.util.UUID;

public class ResponseInfo {
    private final String m_kResponseId = UUID.randomUUID().toString();
    private final String m_kAdUnitId;

    public ResponseInfo(String adUnitId) { m_kAdUnitId = adUnitId; }

    public String getMediationAdapterClassName() { return "com.google.ads.mediation.admob.AdMobAdapter"; }

    @Override
    public String toString() {
        return "{ \"Response ID\": \"" + m_kResponseId + "\", \"Ad Unit ID\": \"" + m_kAdUnitId
                + "\", \"Mediation Adapter Class Name\": \"" + getMediationAdapterClassName() + "\" }";
    }
}
