// Stand-in for Play Games Services v2's LeaderboardsClient: Play services and the Play Games app aren't
// on these machines. The intent names the leaderboard's screen; scores would go to the Play Games
// servers, which aren't here, so they are only accepted.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final String m_kPackageName;

    LeaderboardsClient(String packageName) { m_kPackageName = packageName; }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage(m_kPackageName).putExtra("leaderboard_id", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
    }
}
