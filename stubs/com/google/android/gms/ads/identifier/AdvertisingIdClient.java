// Stand-in for play-services-ads-identifier's AdvertisingIdClient: Google Play services isn't on these
// machines (the real one always throws). The id is made on first use and kept in SharedPreferences.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    public static synchronized Info getAdvertisingIdInfo(Context context)
            throws IOException, IllegalStateException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("standin_gms_adid", Context.MODE_PRIVATE);
        String id = sp.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("adid", id).commit();
        }
        return new Info(id);
    }

    public static final class Info {
        private final String m_kId;

        Info(String id) { m_kId = id; }

        public String getId() { return m_kId; }
    }
}
