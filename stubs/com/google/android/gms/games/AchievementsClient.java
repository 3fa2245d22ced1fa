// Stand-in for Play Games Services v2's AchievementsClient: Play services and the Play Games app aren't
// on these machines. Unlocks and steps are kept in SharedPreferences; the intent names the screen.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final String m_kPackageName;
    private final SharedPreferences m_Prefs;

    AchievementsClient(String packageName, SharedPreferences prefs) {
        m_kPackageName = packageName;
        m_Prefs = prefs;
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage(m_kPackageName));
    }

    public void unlock(String achievementId) {
        m_Prefs.edit().putBoolean("achievement_unlocked:" + achievementId, true).commit();
    }

    public synchronized void increment(String achievementId, int numSteps) {
        int steps = m_Prefs.getInt("achievement_steps:" + achievementId, 0) + numSteps;
        m_Prefs.edit().putInt("achievement_steps:" + achievementId, steps).commit();
    }
}
