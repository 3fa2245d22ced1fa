// Stand-in for Google Mobile Ads' AdapterStatus: ad services aren't on these machines.
package com.google.android.gms.ads.initialization;

public class AdapterStatus {
    private final String m_kDescription;
    private final int m_nLatency;

    public AdapterStatus(String description, int latency) {
        m_kDescription = description;
        m_nLatency = latency;
    }

    public String getDescription() { return m_kDescription; }

    public int getLatency() { return m_nLatency; }
}
