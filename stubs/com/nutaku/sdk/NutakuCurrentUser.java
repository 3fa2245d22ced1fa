// Stand-in for the Nutaku SDK's current user (Nutaku platform sign-in is not served here): the user the
// stand-in login page signed in, kept in SharedPreferences so it survives a restart.
package com.nutaku.sdk;

import android.content.Context;
import android.content.SharedPreferences;

public class NutakuCurrentUser {
    static final long NUGT_LIFETIME_MS = 24L * 60 * 60 * 1000;
    private static SharedPreferences m_kPrefs;

    static void load(Context context) {
        m_kPrefs = context.getApplicationContext().getSharedPreferences("nutaku_sdk", Context.MODE_PRIVATE);
    }

    static SharedPreferences prefs() {
        return m_kPrefs;
    }

    static void signIn(int userId, String nugt, String nickname, int grade, String lang) {
        m_kPrefs.edit().putInt("user_id", userId).putString("nugt", nugt).putString("nickname", nickname)
                .putInt("grade", grade).putString("lang", lang).putLong("login_time", System.currentTimeMillis()).apply();
    }

    static void renew(String nugt) {
        m_kPrefs.edit().putString("nugt", nugt).putLong("login_time", System.currentTimeMillis()).apply();
    }

    // The account id made by the login page stays, so the next login is the same user.
    static void signOut() {
        if (m_kPrefs != null) {
            m_kPrefs.edit().remove("user_id").remove("nugt").remove("nickname").remove("grade").remove("lang").remove("login_time").apply();
        }
    }

    public static String getNUGT() {
        return m_kPrefs == null ? "" : m_kPrefs.getString("nugt", "");
    }

    public static int getUserId() {
        return m_kPrefs == null ? 0 : m_kPrefs.getInt("user_id", 0);
    }

    public static String getUserNickname() {
        return m_kPrefs == null ? "" : m_kPrefs.getString("nickname", "");
    }

    // The stand-in runs as the sandbox environment, where no user is a test user.
    public static boolean isTestUser() {
        return false;
    }

    public static int getUserGrade() {
        return m_kPrefs == null ? 0 : m_kPrefs.getInt("grade", 0);
    }

    public static String getUserLanguage() {
        return m_kPrefs == null ? "" : m_kPrefs.getString("lang", "");
    }

    public static boolean isValidAndFresh() {
        if (getUserId() == 0 || getNUGT().isEmpty()) {
            return false;
        }
        return System.currentTimeMillis() - m_kPrefs.getLong("login_time", 0) < NUGT_LIFETIME_MS;
    }
}
