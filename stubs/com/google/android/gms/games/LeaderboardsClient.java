// Stand-in for Play Games Services v2's LeaderboardsClient: Play services and the Play Games app aren't
// on these machines. The player's best score per leaderboard is kept in SharedPreferences.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final String m_kPackageName;
    private final SharedPreferences m_Prefs;

    LeaderboardsClient(String packageName, SharedPreferences prefs) {
        m_kPackageName = packageName;
        m_Prefs = prefs;
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage(m_kPackageName).putExtra("leaderboard_id", leaderboardId));
    }

    public synchronized void submitScore(String leaderboardId, long score) {
        if (score > m_Prefs.getLong("leaderboard_best:" + leaderboardId, Long.MIN_VALUE))
            m_Prefs.edit().putLong("leaderboard_best:" + leaderboardId, score).commit();
    }
}
