// Stand-in for Facebook's AccessToken (facebook-core): the sign-in service isn't reachable here.
// The current token is kept in memory and on the device, and token trackers are told of changes.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class AccessToken {
    static final String PREFS = "com.facebook.AccessTokenManager";
    private static AccessToken s_Current;

    private final String m_Token;
    private final String m_UserId;

    /**
     * Takes only the token string and user id; the real facebook-core constructor also needs the
     * application id, permissions and expiry times, and rejects an empty token, which this stub
     * accepts.
     */
    public AccessToken(String token, String userId) {
        m_Token = token;
        m_UserId = userId;
    }

    public String getToken() {
        return m_Token;
    }

    public String getUserId() {
        return m_UserId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return s_Current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        final AccessToken old;
        synchronized (AccessToken.class) {
            old = s_Current;
            s_Current = token;
        }
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor e = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            if (token == null) {
                e.remove("token").remove("user_id");
            } else {
                e.putString("token", token.m_Token).putString("user_id", token.m_UserId);
            }
            e.apply();
        }
        Profile.setCurrentProfile(token == null ? null : Profile.forUser(token.m_UserId));
        if (same(old, token)) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AccessTokenTracker t : AccessTokenTracker.s_Trackers) {
                    t.onCurrentAccessTokenChanged(old, token);
                }
            }
        });
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = p.getString("token", null);
        String userId = p.getString("user_id", null);
        synchronized (AccessToken.class) {
            s_Current = token == null ? null : new AccessToken(token, userId);
        }
        Profile.setCurrentProfile(token == null ? null : Profile.forUser(userId));
    }

    private static boolean same(AccessToken a, AccessToken b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.m_Token.equals(b.m_Token);
    }
}
