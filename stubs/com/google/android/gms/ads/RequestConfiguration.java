// Stand-in for Google Mobile Ads' RequestConfiguration: ad services aren't on these machines.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the test device ids; the builder copies the list it is given.
 */
public class RequestConfiguration {
    final List<String> m_kTestDeviceIds;

    private RequestConfiguration(List<String> ids) { m_kTestDeviceIds = ids; }

    public static class Builder {
        private List<String> m_kTestDeviceIds = new ArrayList<>();

        public Builder setTestDeviceIds(List<String> testDeviceIds) { m_kTestDeviceIds = new ArrayList<>(testDeviceIds); return this; }

        public RequestConfiguration build() { return new RequestConfiguration(m_kTestDeviceIds); }
    }
}
