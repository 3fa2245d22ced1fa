// Stand-in for Play Games Services v2's AchievementsClient: Play services and the Play Games app aren't
// on these machines. The intent names the achievements screen; unlocks and steps would go to the Play
// Games servers, which aren't here, so they are only accepted.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final String m_kPackageName;

    AchievementsClient(String packageName) { m_kPackageName = packageName; }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS").setPackage(m_kPackageName));
    }

    public void unlock(String achievementId) {
    }

    public void increment(String achievementId, int numSteps) {
    }
}
