// Stand-in for Google Mobile Ads' InitializationStatus: ad services aren't on these machines.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> m_kMap;

    public InitializationStatus(Map<String, AdapterStatus> map) { m_kMap = map; }

    public Map<String, AdapterStatus> getAdapterStatusMap() { return m_kMap; }
}
